package s1;

/**
 * A speech bubble shown over a character ({@code Char.chatPopup}) for a few seconds, longer for a
 * longer text. {@link #currentPopup} is the one bubble that waits for the player (an NPC's words):
 * while it is up the HUD buttons hide, and fire or a click closes it.
 */
public class ChatPopup {
    public static ChatPopup currentPopup;

    private static final int WIDTH = 150;

    private final String[] lines;
    /** Game tick after which the bubble is gone. */
    private final int until;

    public ChatPopup(String text) {
        // Wrapped 10 pixels narrower than the bubble; paint adds those 10 back as padding.
        lines = mFont.tahoma_7.splitFontArray(text == null ? "" : text, WIDTH - 10);
        // Lasts 75 ticks plus 2 per character: a 20-character text stays 115 ticks, and a null
        // text stays 75.
        until = GameCanvas.gameTick + 75 + (text == null ? 0 : text.length()) * 2;
    }

    /** Whether the bubble's time is over. */
    boolean expired() {
        return GameCanvas.gameTick > until;
    }

    /** Draws the bubble with its tail at ({@code x}, {@code y}), in the current translation. */
    void paint(mGraphics g, int x, int y) {
        int lineH = mFont.tahoma_7.getHeight();
        int w = 10;
        // The width fits the widest line plus 10, and is at least 10 for an empty text.
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, mFont.tahoma_7.getWidth(lines[i]) + 10);
        }
        int h = lines.length * lineH + 6;
        int left = x - w / 2;
        int top = y - h - 4;
        g.setColor(0x404040);
        // A dark rectangle one pixel larger on each side, drawn first, forms the border under the
        // white body.
        g.fillRect(left - 1, top - 1, w + 2, h + 2);
        g.setColor(0xFFFFFF);
        g.fillRect(left, top, w, h);
        // The tail is a 4 by 3 stub under the body, centred on x.
        g.fillRect(x - 2, top + h, 4, 3);
        for (int i = 0; i < lines.length; i++) {
            mFont.tahoma_7.drawString(g, lines[i], x, top + 3 + i * lineH, 2);
        }
    }
}
