package s2.xyz.torravia.ui.list;

/**
 * The shared display-row colour palette of the list windows (quest briefings,
 * chat lines, ...). The colour policy stays per window.
 */
public enum RowStyle {
    WHITE, BOLD_YELLOW, BOLD_WHITE, YELLOW, BOLD_RED, RED, GREY, BOLD_BLUE, BLUE, GREEN;

    /**
     * Maps a chat line colour digit {@code '0'..'9'} to a display style, or
     * {@code null} for any other character.
     */
    public static RowStyle ofChatCode(char digit) {
        // Any character below '0' goes negative and any above '9' goes past the table, so both
        // return null.
        int i = digit - '0';
        return i >= 0 && i < BY_CHAT_CODE.length ? BY_CHAT_CODE[i] : null;
    }

    // indexed by colour digit
    private static final RowStyle[] BY_CHAT_CODE = new RowStyle[] {
        WHITE,        // 0
        BOLD_YELLOW,  // 1
        BOLD_WHITE,   // 2
        YELLOW,       // 3
        BOLD_RED,     // 4
        RED,          // 5
        GREY,         // 6
        BOLD_BLUE,    // 7
        BLUE,         // 8
        GREEN         // 9
    };
}
