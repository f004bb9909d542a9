/*
 * Sleeps the current thread for the given milliseconds, ignoring any exception.
 */
package s3;

public class ThreadSleep {
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		}catch(Exception e) {
			
		}
	}
}
