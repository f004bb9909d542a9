/*
 * Holds one task's index, raw title, sub-task names and counts, with the title and description
 * pre-split into lines of width 155 in two fonts.
 */
package s2;

public final class Task {
	public int index;
	public short[] counts;
	public String[] names;
	public String[] details;
	public String[] subNames;
	public short count;
	public String rawTitle;

	public Task(byte index, String title, String desc, String[] subNames, short[] counts, short count) {
		this.index = index;
		this.rawTitle = title;
		this.names = mFont.tahoma_7b_white.splitFontArray(title, 155);
		this.details = mFont.tahoma_7.splitFontArray(desc, 155);
		this.subNames = subNames;
		this.counts = counts;
		this.count = count;
	}
}
