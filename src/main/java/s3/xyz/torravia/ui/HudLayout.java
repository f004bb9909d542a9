package s3.xyz.torravia.ui;

import java.util.Arrays;

/**
 * Screen rect for every HUD slot, read by the overlay. Pure data: no Gdx types.
 * Coordinates are y-down, top-left origin.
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
    /**
     * SKILL1 to SKILL3 are SKILL0 + 1 to + 3 with no constants of their own; CooldownRings reads
     * the skill slots by index 0 to 4.
     */
    public static final int SKILL4 = 15;
    public static final int MINIMAP = 16;
    public static final int BAR_HP = 17;
    public static final int BAR_MP = 18;
    public static final int BAR_EXP = 19;
    public static final int MENU = 20;
    public static final int TOPBAR = 21;
    public static final int INFOME = 22;
    public static final int COUNT = 23;

    /** Slot name per index, for {@link #describe()}. */
    public static final String[] NAMES = {
            "btn-attack", "btn-jump", "btn-jump-left", "btn-jump-right", "btn-left", "btn-right", "btn-chat",
            "btn-potion-hp", "btn-potion-mp", "btn-target", "analog",
            "slot-skill-0", "slot-skill-1", "slot-skill-2", "slot-skill-3", "slot-skill-4",
            "frame-minimap", "bar-hp", "bar-mp", "bar-exp", "btn-menu", "topbar", "panel-infome"
    };

    static {
        // NAMES must have one entry per slot, in index order; adding a slot without a name fails
        // on class load.
        if (NAMES.length != COUNT) throw new AssertionError("HudLayout names out of step");
    }

    /** Where the art is drawn. */
    public static final int[] x = new int[COUNT];
    public static final int[] y = new int[COUNT];
    public static final int[] w = new int[COUNT];
    public static final int[] h = new int[COUNT];

    /**
     * Where the finger is accepted. {@link #set} initialises it to the drawn rect;
     * {@link #setTouch} overrides it.
     */
    public static final int[] tx = new int[COUNT];
    public static final int[] ty = new int[COUNT];
    public static final int[] tw = new int[COUNT];
    public static final int[] th = new int[COUNT];

    /** False when the slot is hidden. */
    public static final boolean[] visible = new boolean[COUNT];

    /** Whether the slot is held right now, as computed by {@link #updatePressed}. */
    public static final boolean[] pressed = new boolean[COUNT];

    private HudLayout() {}

    /**
     * Set one slot: {@code x,y,w,h} are the art, and the touch rect is initialised to the same rect.
     */
    public static void set(int slot, int x, int y, int w, int h, boolean visible) {
        HudLayout.x[slot] = x; HudLayout.y[slot] = y; HudLayout.w[slot] = w; HudLayout.h[slot] = h;
        HudLayout.visible[slot] = visible;
        // Any touch override must be set after set(), which resets it to the art rect.
        setTouch(slot, x, y, w, h);
    }

    /** Where the finger is accepted; see {@link #tx}. */
    public static void setTouch(int slot, int x, int y, int w, int h) {
        tx[slot] = x; ty[slot] = y; tw[slot] = w; th[slot] = h;
    }

    public static void hideAll() {
        Arrays.fill(visible, false);
        // Hidden slots can't stay held, so pressed is cleared with visibility.
        Arrays.fill(pressed, false);
    }

    /**
     * Mark each visible slot held when the pointer is down inside its touch rect or, with no pointer
     * down, when a tap landed inside it.
     */
    public static void updatePressed(boolean touchDown, int touchX, int touchY,
                                     boolean actionDown, int actionX, int actionY) {
        // A live pointer wins; the tap position is only tested when no pointer is down.
        for (int slot = 0; slot < COUNT; slot++)
            pressed[slot] = visible[slot] && (touchDown
                    ? touchHit(slot, touchX, touchY)
                    : actionDown && touchHit(slot, actionX, actionY));
    }

    private static boolean touchHit(int slot, int x, int y) {
        // A zero or negative touch size never hits. Edges are inclusive, so a 10-wide rect at x=0
        // accepts 0 through 10.
        return tw[slot] > 0 && th[slot] > 0
                && x >= tx[slot] && x <= tx[slot] + tw[slot]
                && y >= ty[slot] && y <= ty[slot] + th[slot];
    }

    /** One line per slot: name, position, size, visibility and held state. */
    public static String describe() {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < COUNT; slot++)
            out.append(NAMES[slot]).append(' ').append(x[slot]).append(',').append(y[slot])
                    .append(' ').append(w[slot]).append('x').append(h[slot])
                    .append(visible[slot] ? " on" : " off")
                    .append(pressed[slot] ? " held" : "")
                    .append('\n');
        return out.toString();
    }
}
