/*
 * Holds a scroll step's outcome: selection index and state flags.
 */
package s2;

public final class ScrollResult {
	public boolean isDowning;
	public int selected = -1;
	public boolean isFinish = false;
}
