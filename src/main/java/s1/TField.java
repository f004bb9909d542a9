package s1;

/**
 * A text input field. The screen that owns it hands it the typed key codes while it has the
 * focus ({@link #keyPress}), calls {@link #d()} once a frame for the caret, and draws it with
 * {@link #paintFlat}. {@link #cmdClear} deletes the last character.
 */
public class TField implements IActionListener {
    /** The device has a full (qwerty) keyboard; sent to the server at login. */
    public static boolean isQwerty = "qwerty".equals(System.getProperty("freej2me.keyboard"));

    private static final int ACTION_CLEAR = 1;
    private static final int KEY_BACKSPACE = 8;
    private static final int KEY_DELETE = 127;

    public Command1 cmdClear;
    public int height;
    public boolean isFocus;
    /** The field's label, which its screen shows beside it or inside it while it is empty. */
    public String j;
    public int width;
    public int x;
    public int y;

    private final StringBuilder text = new StringBuilder();
    private int maxLength = 500;
    /** Frames since the last change, for the caret blink. */
    private int caretTick;

    /** The kind of text taken: callers use 1 for a price, 2 for a password, 3 for a user name. */
    private int inputType;

    public TField() {
        cmdClear = new Command1(mResources.removeLabel, this, ACTION_CLEAR, null);
    }

    /** Gives the field the focus, so the typed keys go into it. */
    public void activate() {
        isFocus = true;
        // The caret starts out visible when the field gains the focus.
        caretTick = 0;
    }

    /** One frame: the caret blinks. */
    public void d() {
        caretTick++;
    }

    public String getText() {
        return text.toString();
    }

    /** A typed key: backspace and delete remove the last character, a printable one is added. */
    public void keyPress(int keyCode) {
        if (keyCode == KEY_BACKSPACE || keyCode == KEY_DELETE) {
            clearLast();
        } else if (keyCode >= 32 && keyCode < KEY_DELETE && text.length() < maxLength
                && (inputType != 1 || (keyCode >= '0' && keyCode <= '9'))
                && (inputType != 3 || keyCode != ' ')) {
            // Only printable ASCII from 32 to 126 is taken, up to maxLength. A price takes digits
            // only, and a user name takes no spaces.
            text.append((char) keyCode);
        }
        // Any key, even one that was refused, restarts the caret blink.
        caretTick = 0;
    }

    /**
     * Draws the field at its place: filled with {@code fill}, an edge {@code border} pixels wide in
     * {@code edge}, the text (dots for a password) and, while focused, a blinking caret.
     */
    public void paintFlat(mGraphics g, int edge, int fill, int border) {
        g.setColor(edge);
        g.fillRect(x, y, width, height);
        g.setColor(fill);
        // The inner fill leaves border pixels of edge colour on every side.
        g.fillRect(x + border, y + border, width - 2 * border, height - 2 * border);
        // A password shows one star for each character.
        String shown = inputType == 2 ? "*".repeat(text.length()) : text.toString();
        mFont font = mFont.tahoma_7_white;
        // Leaves 4 px of padding on each side inside the border.
        int room = width - 2 * border - 8;
        // A text longer than the field shows its end, where the typing is.
        while (shown.length() > 0 && font.getWidth(shown) > room) {
            // Drops leading characters until the rest fits. The result can end up empty if a
            // single character is wider than room.
            shown = shown.substring(1);
        }
        int tx = x + border + 4;
        int ty = y + (height - font.getHeight()) / 2;
        font.drawString(g, shown, tx, ty, 0);
        // The caret is on for 6 frames out of every 10, counted from the last change.
        if (isFocus && caretTick % 10 < 6) {
            g.setColor(0xFFFFFF);
            g.fillRect(tx + font.getWidth(shown) + 1, ty, 1, font.getHeight());
        }
    }

    public void setInputType(int value) {
        inputType = value;
    }

    public void setMaxLength(int value) {
        maxLength = value;
        // Lowering the limit cuts the existing text down to it.
        if (text.length() > maxLength) {
            text.setLength(maxLength);
        }
    }

    public void setText(String value) {
        text.setLength(0);
        if (value != null) {
            // Longer text keeps only its first maxLength characters, and null leaves the field
            // empty.
            text.append(value.length() > maxLength ? value.substring(0, maxLength) : value);
        }
        caretTick = 0;
    }

    @Override
    public void perform(int id, Object data) {
        if (id == ACTION_CLEAR) {
            clearLast();
        }
    }

    private void clearLast() {
        // Empty text is left as it is.
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
    }
}
