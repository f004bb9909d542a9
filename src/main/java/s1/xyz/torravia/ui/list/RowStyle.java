package s1.xyz.torravia.ui.list;

/**
 * Row color styling. Chat code digits 0..9 map to the styles in declaration order.
 */
public enum RowStyle {
    WHITE,        // code 0 / plain default
    BOLD_YELLOW,  // code 1
    BOLD_WHITE,   // code 2
    YELLOW,       // code 3
    BOLD_RED,     // code 4
    RED,          // code 5
    GREY,         // code 6
    BOLD_BLUE,    // code 7
    BLUE,         // code 8
    GREEN;        // code 9

    /**
     * Order must match the code digits 0..9; reordering the enum does not change this table.
     */
    private static final RowStyle[] BY_CHAT_CODE = {
            WHITE, BOLD_YELLOW, BOLD_WHITE, YELLOW, BOLD_RED,
            RED, GREY, BOLD_BLUE, BLUE, GREEN
    };

    /** Style of the code digit, or null for digits outside 0..9. */
    public static RowStyle ofChatCode(char digit) {
        // Any char below '0' goes negative and any above '9' goes past 9, so both return null.
        int i = digit - '0';
        return (i < 0 || i >= BY_CHAT_CODE.length) ? null : BY_CHAT_CODE[i];
    }
}
