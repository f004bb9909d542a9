/*
 * Pauses the calling thread; interruption or a negative duration is silently ignored.
 */
package s3;

/**
 * Thread.sleep that ignores interruption.
 */
public class ThreadUtil {

    public static void ThreadCatch(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }
}
