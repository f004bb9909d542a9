package s1;

/**
 * Short information lines about the own character shown on the game screen: one at a time in a
 * band at the top of the view, each for its time, in the order they came.
 */
public class InfoMe {
    /** Ticks a line stays per unit of its time; a line of time 20 stays 80 ticks (3.2 s). */
    private static final int TICKS_PER_UNIT = 4;
    private static final int MAX_QUEUED = 8;

    private static final MyVector queue = new MyVector();
    /** Game tick at which the line shown now is done; 0 while none is shown. */
    private static int shownUntil;

    public static void addInfo(String text) {
        addInfo(text, 20, mFont.tahoma_7_white);
    }

    /** Queues {@code text} in {@code font} for {@code time} units. */
    public static void addInfo(String text, int time, mFont font) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // A line equal to the last one queued is not repeated.
        if (queue.size() > 0 && text.equals(((Object[]) queue.lastElement())[0])) {
            return;
        }
        queue.addElement(new Object[] {text, Integer.valueOf(time), font});
        // Overflow drops the oldest lines, the one on screen included; the next line then inherits
        // its remaining time, as shownUntil is not reset.
        while (queue.size() > MAX_QUEUED) {
            queue.removeElementAt(0);
        }
    }

    /** Draws the line shown now; moves on to the next when its time is over. */
    static void paint(mGraphics g) {
        if (queue.size() == 0) {
            shownUntil = 0;
            return;
        }
        Object[] line = (Object[]) queue.firstElement();
        // The timer starts at a line's first paint, not when it was queued; a finished line is
        // dropped with nothing drawn that frame.
        if (shownUntil == 0) {
            shownUntil = GameCanvas.gameTick + ((Integer) line[1]).intValue() * TICKS_PER_UNIT;
        } else if (GameCanvas.gameTick > shownUntil) {
            queue.removeElementAt(0);
            shownUntil = 0;
            return;
        }
        String text = (String) line[0];
        mFont font = (mFont) line[2];
        int h = font.getHeight() + 4;
        int y = GameScr.gH / 6;
        g.setColor(0x000000);
        g.fillRect(GameScr.gW2 - font.getWidth(text) / 2 - 6, y, font.getWidth(text) + 12, h);
        font.drawStringBorder(g, text, GameScr.gW2, y + 2, 2, mFont.tahoma_7);
    }
}
