package s3.xyz.torravia.ui.perf;

/**
 * The GL calls a timer query needs, behind an interface so the bookkeeping can be
 * tested without a GL context. The production implementation calls LWJGL's GL15C
 * reflectively.
 */
public interface GpuTimerBackend {
    int genQuery();
    void begin(int query);
    void end();

    /** Whether the driver has finished the query. */
    boolean available(int query);

    /** The finished query's duration, in nanoseconds. Only valid once {@link #available}. */
    long resultNanos(int query);

    /**
     * Called on queries that may still be pending, when the oldest is dropped and on dispose.
     */
    void delete(int query);
}
