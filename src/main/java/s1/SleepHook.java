/*
 * Lets a caller swap out a loop's sleep step; SessionSleepHook implements it.
 */
package s1;

public interface SleepHook {
    void sleep(long ms) throws InterruptedException;
}
