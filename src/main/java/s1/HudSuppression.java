package s1;

/**
 * Which in-game HUD items are hidden during painting. Each paint site asks {@link #skip}
 * with its slot id and clip rectangle.
 */
public final class HudSuppression {

    /**
     * Slot ids index off[], so each must stay below COUNT.
     */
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
    public static final int SKILL1 = 12;
    public static final int SKILL2 = 13;
    public static final int SKILL3 = 14;
    public static final int SKILL4 = 15;
    public static final int MINIMAP = 16;
    public static final int BAR_HP = 17;
    public static final int BAR_MP = 18;
    public static final int BAR_EXP = 19;
    public static final int MENU = 20;
    public static final int TOPBAR = 21;
    public static final int INFOME = 22;
    /** Number of HUD slots. */
    public static final int COUNT = 23;

    /**
     * True when the info-me slot is hidden and the info-me panel is being painted.
     */
    public static boolean infoMeSuppressed() {
        return off[INFOME] && GameScr.isPaintInfoMe;
    }

    /** Per-slot hide flags. */
    public static final boolean[] off = new boolean[COUNT];

    /** Optional painter that draws replacement art for a slot; may be null. */
    public static HudArtPainter painter;

    /**
     * Hide check for one HUD element.
     *
     * @return whether the caller should skip painting it
     */
    public static boolean skip(int slot, mGraphics g, int x, int y, int w, int h) {
        // A painter that draws a replacement hides the original even when its off flag is clear. A
        // slot outside 0..COUNT-1 throws at off[slot].
        if (painter != null && painter.paint(slot, g, x, y, w, h)) {
            return true;
        }
        return off[slot];
    }

    private HudSuppression() {
    }
}
