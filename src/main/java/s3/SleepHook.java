package s3;

/**
 * The per-iteration frame-loop sleep the game threads call.
 */
public interface SleepHook {
	/**
	 * Called once per frame-loop iteration with the engine's nominal sleep in
	 * millis.
	 */
	void sleep(long millis) throws InterruptedException;
}
