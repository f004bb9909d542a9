package s1;

public final class Task {

    /**
     * The arrays are stored as passed, not copied.
     */
    public Task(byte taskIndex, String title, String detail, String taskSubNames[], short taskCounts[], short taskCount) {
        index   = taskIndex;
        rawTitle   = title;
        // Title and detail use different fonts but the same 155 px width; rawTitle keeps the
        // unwrapped title.
        names    = mFont.tahoma_7b_white.splitFontArray(title, 155);
        details = mFont.tahoma_7.splitFontArray(detail, 155);
        subNames = taskSubNames;
        counts  = taskCounts;
        count   = taskCount;
    }

    // Task index in the player's quest list.
    public int  index;

    // Title and detail wrapped to 155 px.
    public String names[];
    public String details[];
    public String[] subNames;
    public short   counts[];
    public short   count;
    // Title as received, before wrapping.
    public String rawTitle;
}
