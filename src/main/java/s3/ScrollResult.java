/*
 * Public mutable holder for a scroll outcome; selected starts at -1.
 */
package s3;

public final class ScrollResult {
    public boolean isDowning;
    public int selected = -1;
    public boolean isFinish = false;
}
