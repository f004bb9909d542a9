package s1;

import java.util.Calendar;

/** Small shared helpers of the game code. */
public final class Res {

    private Res() {
    }

    public static int abs(int v) {
        // Integer.MIN_VALUE has no positive int and stays negative.
        return v < 0 ? -v : v;
    }

    /** A calendar at the current local time. */
    public static Calendar calendar() {
        return Calendar.getInstance();
    }

    /** Undoes any translation and opens the clip to the whole screen. */
    public static void resetTrans(mGraphics g) {
        // Moving by minus the current offsets brings the origin back to (0, 0).
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
