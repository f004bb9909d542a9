/*
 * Holds one task's display data: the title and the detail are stored already wrapped into lines of
 * width 155 in two fonts, the raw title is kept beside them, and the byte index is widened to int.
 */
package s3;

public final class Task {
    public int index;
    public short[] counts;
    public String[] names;
    public String[] details;
    public String[] subNames;
    public short count;
    public String rawTitle;

    public Task(byte taskIndex, String title, String detail, String[] subNames, short[] counts, short count) {
        this.index = taskIndex;
        this.rawTitle = title;
        this.names = mFont.tahoma_7b_white.splitFontArray(title, 155);
        this.details = mFont.tahoma_7.splitFontArray(detail, 155);
        this.subNames = subNames;
        this.counts = counts;
        this.count = count;
    }
}
