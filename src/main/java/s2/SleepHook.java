package s2;

/**
 * Waits between game-loop iterations.
 */
public interface SleepHook {

	/**
	 * In SessionSleepHook the time is in milliseconds, and a wakeup can end the wait early.
	 */
	void sleep(long sleepTime) throws InterruptedException;
}
