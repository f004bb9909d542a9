package s1.xyz.torravia.ui.perf;

/**
 * The raw timer-query operations {@link GpuTimer} drives. An interface rather than direct
 * GL calls so the bookkeeping is testable with a fake; {@link LwjglGpuTimerBackend} is the
 * real implementation.
 */
public interface GpuTimerBackend {

    /** Generates one query object. */
    int genQuery();

    /** Opens the query (elapsed-time target). */
    void begin(int query);

    /** Closes the currently open elapsed-time query. */
    void end();

    /** True once the query's result can be read without stalling. */
    boolean available(int query);

    /** The elapsed GPU time in nanoseconds; only valid once {@link #available}. */
    long resultNanos(int query);

    /** Deletes the query object. */
    void delete(int query);
}
