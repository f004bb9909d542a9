package s1.xyz.torravia.ui;

import java.util.Arrays;

/**
 * Shared table of HUD element geometry: a visual rect, a separate touch hit-rect, and visible/pressed
 * flags for each of the {@link #COUNT} elements named in {@link #NAMES}.
 */
public final class HudLayout {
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
    public static final int SKILL0 = 11;
    public static final int SKILL4 = 15;
    public static final int MINIMAP = 16;
    public static final int BAR_HP = 17;
    public static final int BAR_MP = 18;
    public static final int BAR_EXP = 19;
    public static final int MENU = 20;
    public static final int TOPBAR = 21;
    public static final int INFOME = 22;
    public static final int COUNT = 23;

    public static final String[] NAMES = {
            "btn-attack", "btn-jump", "btn-jump-left", "btn-jump-right", "btn-left",
            "btn-right", "btn-chat", "btn-potion-hp", "btn-potion-mp", "btn-target", "analog",
            "slot-skill-0", "slot-skill-1", "slot-skill-2", "slot-skill-3", "slot-skill-4",
            "frame-minimap", "bar-hp", "bar-mp", "bar-exp", "btn-menu", "topbar", "panel-infome"
    };

    /** Panel rect: top-left origin in panel coordinates, y down. */
    public static final int[] x = new int[COUNT];
    public static final int[] y = new int[COUNT];
    public static final int[] w = new int[COUNT];
    public static final int[] h = new int[COUNT];

    /** Touch hit-rect, still panel top-left/y-down, may differ from the visual rect. A zero width or
     *  height means the element has no hit-rect. */
    public static final int[] tx = new int[COUNT];
    public static final int[] ty = new int[COUNT];
    public static final int[] tw = new int[COUNT];
    public static final int[] th = new int[COUNT];

    /** Whether each element is currently shown. */
    public static final boolean[] visible = new boolean[COUNT];
    /** Whether each element is currently pressed, as computed by {@link #updatePressed}. */
    public static final boolean[] pressed = new boolean[COUNT];

    static {
        // NAMES is indexed by the same ids as the geometry arrays, so a mismatch fails at class
        // load rather than in describe().
        if (NAMES.length != COUNT) {
            throw new AssertionError("HudLayout names out of step");
        }
    }

    private HudLayout() {
    }

    /**
     * Callers must pass an id in 0..COUNT-1; anything else throws ArrayIndexOutOfBoundsException.
     */
    public static void set(int id, int rx, int ry, int rw, int rh, boolean shown) {
        x[id] = rx;
        y[id] = ry;
        w[id] = rw;
        h[id] = rh;
        visible[id] = shown;
        // The hit-rect defaults to the visual rect until setTouch overrides it.
        setTouch(id, rx, ry, rw, rh);
    }

    /** Touch hit-rect, separate from {@link #set}: a button's tap area can be offset from or differ in
     *  size from its visual rect. */
    public static void setTouch(int id, int rx, int ry, int rw, int rh) {
        tx[id] = rx;
        ty[id] = ry;
        tw[id] = rw;
        th[id] = rh;
    }

    public static void hideAll() {
        Arrays.fill(visible, false);
        // Pressed is cleared too, because an element that is not visible can never count as
        // pressed.
        Arrays.fill(pressed, false);
    }

    /**
     * Computes {@link #pressed} for the current frame: while the pointer is down, a visible element is
     * pressed if {@code (px,py)} hits its touch rect; otherwise it is pressed if a tap happened and the
     * tap point {@code (tappedX,tappedY)} hits it.
     */
    public static void updatePressed(boolean touchDown, int px, int py,
                                     boolean tapped, int tappedX, int tappedY) {
        for (int i = 0; i < COUNT; i++) {
            // While the pointer is down, the tap point is ignored; a tap counts only on frames
            // with no touch held.
            pressed[i] = visible[i] && (touchDown ? touchHit(i, px, py)
                    : tapped && touchHit(i, tappedX, tappedY));
        }
    }

    /** True if {@code (px,py)} falls inside this element's touch hit-rect ({@link #tx}/{@link #ty}/
     *  {@link #tw}/{@link #th}); an empty hit-rect never hits. */
    private static boolean touchHit(int i, int px, int py) {
        return tw[i] > 0 && th[i] > 0
                && px >= tx[i] && px <= tx[i] + tw[i]
                && py >= ty[i] && py <= ty[i] + th[i];
    }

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
