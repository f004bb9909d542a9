/*
 * Pauses the calling thread for n milliseconds, swallowing any exception, including interruption.
 */
package s1;

public class ThreadSleep {

    public static void sleep(long n) {

        try {
            Thread.sleep(n);
        } catch (Exception e) {
        }

    }
}
