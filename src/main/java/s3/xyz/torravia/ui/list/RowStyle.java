package s3.xyz.torravia.ui.list;

/** Fixed palette tokens for list rows — callers pick one per row rather than
 *  threading raw colors through the layout. */
public enum RowStyle {
    WHITE,
    BOLD_YELLOW,
    BOLD_WHITE,
    YELLOW,
    BOLD_RED,
    RED,
    GREY,
    BOLD_BLUE,
    BLUE,
    GREEN;

    // indexed by the digit of the {@code c0}..{@code c9} chat color codes
    private static final RowStyle[] BY_CHAT_CODE = {
            WHITE, BOLD_YELLOW, BOLD_WHITE, YELLOW, BOLD_RED,
            RED, GREY, BOLD_BLUE, BLUE, GREEN,
    };

    /** The style for a {@code c}+digit chat color code, or {@code null} for
     *  any other character after the marker. */
    public static RowStyle ofChatCode(char digit) {
        // Any char outside '0'..'9', including letters above '9', lands out of range and returns
        // null.
        int i = digit - '0';
        return i >= 0 && i < BY_CHAT_CODE.length ? BY_CHAT_CODE[i] : null;
    }
}
