/*
 * Scope handle that, on its first close only, reinstates the previously active context through
 * TraceContext.restore; any later close does nothing.
 */
package xyz.torravia.multi.telemetry;

public final class TraceScope implements AutoCloseable {
	private final TraceContext current;
	private final TraceContext previous;
	private boolean closed;

	TraceScope(TraceContext current, TraceContext previous) {
		this.current = current;
		this.previous = previous;
	}

	public TraceContext context() {
		return current;
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		TraceContext.restore(previous);
	}
}
