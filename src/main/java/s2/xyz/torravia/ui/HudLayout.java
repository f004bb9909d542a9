package s2.xyz.torravia.ui;

import java.util.Arrays;

/**
 * Pixel rectangles (top-left origin, design-resolution pixels) for every HUD element, indexed by the
 * constants below, together with each element's touch zone, visibility and held state.
 *
 * <p>{@code y} is the top edge and {@code x} the left edge. The touch zone ({@code tx/ty/tw/th}) starts
 * out equal to the sprite bounds and can be moved on its own with {@link #setTouch}.
 */
public final class HudLayout {

    // Indices match the order of NAMES.
    public static final int ATTACK = 0;
    public static final int JUMP = 1;
    public static final int JUMP_LEFT = 2;
    public static final int JUMP_RIGHT = 3;
    public static final int LEFT = 4;
    public static final int RIGHT = 5;
    public static final int CHAT = 6;
    public static final int POTION_HP = 7;
    public static final int POTION_MP = 8;
    public static final int TARGET = 9;
    public static final int ANALOG = 10;
    /**
     * SKILL0..SKILL4 must stay contiguous; code that walks the skill slots by offset from SKILL0
     * relies on it.
     */
    public static final int SKILL0 = 11; // SKILL0..SKILL4 = indices 11-15
    public static final int SKILL4 = 15;
    public static final int MINIMAP = 16;
    public static final int BAR_HP = 17;
    public static final int BAR_MP = 18;
    public static final int BAR_EXP = 19;
    public static final int MENU = 20;
    public static final int TOPBAR = 21;
    public static final int INFOME = 22;

    /**
     * Must equal NAMES.length and be one more than the highest index; the static check below
     * enforces the length.
     */
    public static final int COUNT = 23;

    public static final String[] NAMES = {
            "btn-attack", "btn-jump", "btn-jump-left", "btn-jump-right", "btn-left", "btn-right",
            "btn-chat", "btn-potion-hp", "btn-potion-mp", "btn-target", "analog",
            "slot-skill-0", "slot-skill-1", "slot-skill-2", "slot-skill-3", "slot-skill-4",
            "frame-minimap", "bar-hp", "bar-mp", "bar-exp", "btn-menu", "topbar", "panel-infome",
    };

    /** Sprite bounds. */
    public final static int[] x = new int[COUNT], y = new int[COUNT], w = new int[COUNT], h = new int[COUNT];
    /** Touch zones: what {@link #touchHit} tests against. */
    public final static int[] tx = new int[COUNT], ty = new int[COUNT], tw = new int[COUNT], th = new int[COUNT];
    public final static boolean[] visible = new boolean[COUNT];
    /** Recomputed by {@link #updatePressed}; read by the debug view. */
    public final static boolean[] pressed = new boolean[COUNT];

    static {
        // Every index needs a name; catch the two tables drifting apart at class load.
        if (NAMES.length != COUNT) throw new AssertionError("HudLayout names out of step");
    }

    private HudLayout() {
    }

    /**
     * Set sprite bounds, visibility and a touch zone equal to the bounds. {@code y} is the top edge in
     * top-left design pixels.
     */
    public static void set(int i, int x, int y, int w, int h, boolean visible) {
        // Writes through to the shared static arrays; i must be in 0..COUNT-1 or an
        // ArrayIndexOutOfBoundsException is thrown.
        HudLayout.x[i] = x;
        HudLayout.y[i] = y;
        HudLayout.w[i] = w;
        HudLayout.h[i] = h;
        HudLayout.visible[i] = visible;
        // This resets any earlier setTouch, so a custom touch zone has to be applied after set.
        setTouch(i, x, y, w, h);
    }

    public static void setTouch(int i, int x, int y, int w, int h) {
        tx[i] = x;
        ty[i] = y;
        tw[i] = w;
        th[i] = h;
    }

    /** Mark every element hidden and released. */
    public static void hideAll() {
        // Bounds and touch zones are kept, so an element shown again with only visible set reuses
        // its old rectangle.
        Arrays.fill(visible, false);
        Arrays.fill(pressed, false);
    }

    /**
     * Recompute which visible elements are held:
     * <ul>
     *   <li>{@code pointerDown}: a pointer is down at {@code px,py}; an element is held if it contains it.</li>
     *   <li>otherwise, {@code tapped}: a tap landed at {@code rx,ry}; an element is held if it contains it.</li>
     * </ul>
     */
    public static void updatePressed(boolean pointerDown, int px, int py, boolean tapped, int rx, int ry) {
        for (int i = 0; i < COUNT; i++) {
            // A down pointer takes precedence over a tap, so the tap point is ignored while any
            // pointer is down. Hidden elements are never held.
            pressed[i] = visible[i] && (pointerDown ? touchHit(i, px, py) : tapped && touchHit(i, rx, ry));
        }
    }

    /** Is the design-resolution pixel ({@code px},{@code py}) inside element {@code i}'s touch zone? */
    private static boolean touchHit(int i, int px, int py) {
        // Edges are inclusive, so a zone 10 wide at x 0 accepts px 0 through 10. A zero or
        // negative width or height never matches.
        return tw[i] > 0 && th[i] > 0
                && px >= tx[i] && px <= tx[i] + tw[i]
                && py >= ty[i] && py <= ty[i] + th[i];
    }

    /** Human-readable dump of every element's bounds and state. */
    public static String describe() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < COUNT; i++) {
            sb.append(NAMES[i]).append(' ').append(x[i]).append(',').append(y[i]).append(' ')
                    .append(w[i]).append('x').append(h[i])
                    .append(visible[i] ? " on" : " off")
                    .append(pressed[i] ? " held" : "")
                    .append('\n');
        }
        return sb.toString();
    }
}
