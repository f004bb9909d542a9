/*
 * Pauses the calling thread for t milliseconds, ignoring any exception that Thread.sleep throws.
 */
package s1;

public class ThreadUtil {
        public static void ThreadCatch(long t) {
                try {Thread.sleep(t);} catch (Exception l) {}}
}
