/*
 * Sleeps the current thread ms milliseconds, swallowing any thrown exception.
 */
package s2;

public class ThreadUtil {
  public static void ThreadCatch(long ms) {
    try {
      Thread.sleep(ms);
    } catch (Exception exception) {}
  }
}
