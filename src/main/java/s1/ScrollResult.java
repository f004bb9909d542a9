/*
 * Mutable holder for a scroll outcome: direction, selected index, finished.
 */
package s1;

public final class ScrollResult {
    public boolean isDowning;
    public int selected = -1;
    public boolean isFinish = false;
}
