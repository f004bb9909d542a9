package s2.xyz.torravia.ui.perf;

/**
 * The GL timer-query calls GpuTimer drives, behind an interface so its logic can run against a
 * fake backend. Production: LwjglGpuTimerBackend.
 */
public interface GpuTimerBackend {
    int genQuery();

    void begin(int query);

    void end();

    /**
     * Whether the result of the query can be read without waiting.
     */
    boolean available(int query);

    /**
     * Elapsed GPU time of a finished query, in nanoseconds.
     */
    long resultNanos(int query);

    void delete(int query);
}
