package xyz.torravia.multi.ui.fleet.widgets;

/** The on-screen rect of the hero portrait for click hit-testing. The portrait painter
 *  {@link #mark(float, float, float, float)}s it each frame, and input reads it back via {@link #copyTo}.
 *  */
public final class HeroScreenRect {

    private float x, y, w, h;
    private boolean shown;

    /** Forget the rect (no live portrait this frame). */
    void clear() {
        // Only the flag is reset; the stale coordinates stay but copyTo will not expose them.
        shown = false;
    }

    /** Record this frame's on-screen rect. */
    public void mark(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        shown = true;
    }

    /** Copies the rect into {@code out} as {@code [x, y, w, h]}; returns {@code false} and leaves
     *  {@code out} untouched if no rect is marked. */
    public boolean copyTo(float[] out) {
        // Callers must pass an array of at least four floats; it is written only when a rect was
        // marked.
        if (!shown) {
            return false;
        }
        out[0] = x;
        out[1] = y;
        out[2] = w;
        out[3] = h;
        return true;
    }
}
