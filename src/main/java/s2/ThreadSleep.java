package s2;

/**
 * Helper for sleeping threads.
 */
public class ThreadSleep {
    /**
     * Every exception, including interruption, is swallowed, so the interrupt status stays
     * cleared.
     */
    public static void sleep(long t) {
        try {
            Thread.sleep(t);
        } catch (Exception ex) {}
    }
}
