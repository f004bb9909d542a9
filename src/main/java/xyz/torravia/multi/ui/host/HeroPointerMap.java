package xyz.torravia.multi.ui.host;

/**
 * Maps window coordinates inside the Hero screen rectangle to a pixel of the fixed Hero canvas, and that
 * pixel to the game's own window coordinates, where the canvas is scaled uniformly and centered.
 */
public final class HeroPointerMap {
    private HeroPointerMap() {
    }

    public static int canvasPixel(float screen_pointer, float rect_screen_start, float rect_screen_size, int canvas_size) {
        // Example: pointer 150 in a rect starting at 100, 200 wide, canvas 400 gives floor(50 /
        // 200 * 400) = 100.
        int pixel = (int) Math.floor((screen_pointer - rect_screen_start) / rect_screen_size * canvas_size);
        // Clamps to [0, canvas_size - 1], so a point on or past an edge maps to the border pixel.
        return pixel < 0 ? 0 : Math.min(pixel, canvas_size - 1);
    }

    public static int gameWindowX(int canvas_x, int canvas_w, int canvas_h, int window_w, int window_h) {
        float scale = scale(canvas_w, canvas_h, window_w, window_h);
        float offset = (window_w - canvas_w * scale) / 2f;
        return inside(offset + canvas_x * scale, scale);
    }

    public static int gameWindowY(int canvas_y, int canvas_w, int canvas_h, int window_w, int window_h) {
        float scale = scale(canvas_w, canvas_h, window_w, window_h);
        float offset = (window_h - canvas_h * scale) / 2f;
        return inside(offset + canvas_y * scale, scale);
    }

    /** Picks a whole window coordinate inside the scaled pixel span {@code [start, start + scale)}. */
    private static int inside(float start, float scale) {
        float end = start + scale;
        // Aims for the span centre, then pulls the result back inside [start, end) when rounding
        // lands outside; canvas pixel 10 at scale 2 and offset 0 gives span [20, 22) and result
        // 21.
        int value = Math.round(start + scale / 2f);
        if (value < start) value = (int) Math.ceil(start);
        if (value >= end) value = (int) Math.ceil(end) - 1;
        return value;
    }

    private static float scale(int canvas_w, int canvas_h, int window_w, int window_h) {
        // Uniform fit: the smaller ratio wins and the other axis gets centered bars; canvas
        // 400x300 in window 800x800 gives scale 2, X offset 0, Y offset 100.
        return Math.min((float) window_w / canvas_w, (float) window_h / canvas_h);
    }
}
