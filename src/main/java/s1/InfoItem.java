package s1;

/**
 * One line of HUD info text with its font and speed.
 */
public final class InfoItem {

    /** Source of per-instance creation order numbers. */
    private static long nextSeq = 1;
    public final long seq;

    /** Display string. */
    public String s;

    /** Font used to draw the text. */
    mFont f;

    public int speed;

    public InfoItem(String text, mFont font, int speed) {
        this.f = font;
        this.s = text;
        this.speed = speed;
        // Every constructor takes the next number, so seq gives creation order.
        this.seq = nextSeq++;
    }

    public InfoItem(String text) {
        // Default style: white tahoma 7, speed 20
        this.f = mFont.tahoma_7_white;
        this.s = text;
        this.speed = 20;
        this.seq = nextSeq++;
    }

    /**
     * Leaves s and f null and speed 0.
     */
    public InfoItem() {
        this.seq = nextSeq++;
    }
}
