/*
 * Holds the Fleet UI's shared palette, layout sizes, spacing steps and transition durations as
 * static constants, plus pure lookups that turn a tone, an item tone or a weapon name into one of
 * those colors or a short code. Every lookup returns one of the shared Color instances rather than
 * a new one, and LibGDX Color is mutable, so callers that tint or fade a color should copy it
 * first or they change it for every screen. The class cannot be instantiated.
 */
package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.graphics.Color;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.ItemTone;

/** LibGDX color and layout tokens for the Fleet UI. */
public final class FleetTokens {

    // ---- surfaces ----
    public static final Color GROUND    = new Color(0x090C12FF);
    /**
     * Each hex literal is packed RGBA8888 for LibGDX's Color(int) constructor, so the final byte
     * is alpha and FF means fully opaque.
     */
    public static final Color WELL      = new Color(0x06080DFF);
    public static final Color RAISE     = new Color(0x0F141EFF);
    public static final Color HOVER     = new Color(0x171E2CFF);
    public static final Color PRESS     = new Color(0x1F283AFF);

    // ---- lines ----
    public static final Color LINE        = new Color(0x1E293BFF);
    public static final Color LINE_SOFT   = new Color(0x151D2AFF);
    public static final Color LINE_STRONG = new Color(0x2B3950FF);

    // ---- ink ----
    public static final Color INK   = new Color(0xF1F5F9FF);
    public static final Color INK_2 = new Color(0x94A3B8FF);
    public static final Color INK_3 = new Color(0x64748BFF);

    // ---- amber ----
    public static final Color AMBER       = new Color(0xF0B45AFF);
    public static final Color AMBER_HOVER = new Color(0xF7C252FF);
    public static final Color AMBER_PRESS = new Color(0xD99B26FF);
    public static final Color AMBER_INK   = new Color(0x160F04FF);
    public static final Color AMBER_WASH  = new Color(0x2B200EFF);
    public static final Color AMBER_LINE  = new Color(0x785822FF);
    /**
     * Unlike the other amber tokens this one has a partial alpha byte, 0x55 of 0xFF or about a
     * third, so it tints whatever is drawn beneath instead of covering it.
     */
    public static final Color SELECTION   = new Color(0xF0B45A55);
    public static final Color ROW_HOVER   = new Color(0x141B28FF);
    public static final Color BORDER_HOVER = new Color(0x3B4C66FF);

    // ---- semantic signals ----
    public static final Color OK   = new Color(0x28D08AFF);
    public static final Color OK_WASH = new Color(0x0D261DFF);
    public static final Color WARN = new Color(0xF59E0BFF);
    public static final Color WARN_WASH = new Color(0x2B1C0AFF);
    public static final Color BAD  = new Color(0xF25757FF);
    public static final Color BAD_WASH = new Color(0x2D1215FF);
    public static final Color INFO = new Color(0x47A8F5FF);
    public static final Color INFO_WASH = new Color(0x0E1F33FF);
    public static final Color AV_DEFAULT = new Color(0x26303BFF);
    public static final Color AV_KIEM  = new Color(0xC9A46BFF);
    public static final Color AV_QUAT  = new Color(0xE3C76EFF);
    public static final Color AV_TIEU  = new Color(0x8FB6D9FF);
    public static final Color AV_KUNAI = new Color(0xB49AD6FF);
    public static final Color AV_CUNG  = new Color(0x8FCF9FFF);
    public static final Color AV_DAO   = new Color(0xD98F86FF);
    public static final Color AV_TEXT = new Color(0x0D1116CC);

    // ---- meters & monitor gradient ----
    public static final Color METER_BG  = new Color(0x1B232CFF);
    public static final Color MON_TOP    = new Color(0x18222CFF);
    public static final Color MON_MID    = new Color(0x121922FF);
    public static final Color MON_BOTTOM = new Color(0x0B1015FF);
    /**
     * The very low alpha byte makes each scanline a faint white overlay on the monitor gradient
     * rather than a visible stripe.
     */
    public static final Color MON_SCANLINE = new Color(0xFFFFFF06);
    public static final Color MON_FPS_BG = new Color(0x0D1116B3);

    // ---- schedule strip segments ----
    public static final Color SCHED_S1_BG = new Color(0x26483BFF);
    public static final Color SCHED_S1_FG = new Color(0x8FE3BEFF);
    public static final Color SCHED_S2_BG = new Color(0x3D3118FF);
    public static final Color SCHED_S2_FG = new Color(0xF5CA6EFF);
    public static final Color SCHED_S3_BG = new Color(0x1C3148FF);
    public static final Color SCHED_S3_FG = new Color(0x92C8FFFF);

    // ---- modal backdrop ----
    public static final Color BACKDROP = new Color(0x0A0D11D9);
    public static final Color SHADOW   = new Color(0x0000008C);

    public static final Color WHITE = new Color(1f, 1f, 1f, 1f);
    public static final Color TRANSPARENT = new Color(0f, 0f, 0f, 0f);

    // ---- layout dimensions (px) ----
    public static final float SIDEBAR_W = 232f;
    public static final float SIDEBAR_W_RAIL = 56f;
    public static final float SIDEBAR_W_FLOAT = 236f;
    public static final float HEADER_H = 60f;
    public static final float BODY_PAD_X = 28f;
    public static final float BODY_PAD_Y = 22f;
    public static final float ASIDE_W_POOL = 340f;
    public static final float ASIDE_W_PROFILES = 380f;
    public static final float ASIDE_W_RAIL = 44f;
    public static final float ASIDE_W_FLOAT = 356f;

    /** Width of the edge hover trigger strip (px). */
    public static final float FLOAT_TRIGGER_EDGE_W = 14f;

    public static final float RADIUS_CHIP   = 3f;
    public static final float RADIUS_CTL    = 4f;
    public static final float RADIUS_CARD   = 6f;
    public static final float RADIUS_DIALOG = 8f;

    // ---- spacing scale (px) ----
    public static final float SPACE_1 = 4f;
    public static final float SPACE_2 = 6f;
    public static final float SPACE_3 = 8f;
    public static final float SPACE_4 = 12f;
    public static final float SPACE_5 = 16f;
    public static final float SPACE_6 = 24f;

    // ---- transition durations (sec) ----
    public static final float ROUTE_TRANSITION_SEC = 0.12f;
    public static final float HERO_TRANSITION_SEC = 0.36f;
    public static final float DIALOG_TRANSITION_SEC = 0.16f;

    /** Map a {@link FleetTone} to a presentation color. */
    public static Color toneColor(FleetTone t) {
        // A null tone gets INK_3, while any tone outside the four listed falls to LINE_STRONG, so
        // unknown tones read as neutral rather than as a signal.
        if (t == null) return INK_3;
        switch (t) {
            case OK: return OK;
            case WARN: return WARN;
            case DANGER: return BAD;
            case INFO: return INFO;
            default: return LINE_STRONG;
        }
    }

    /** Color suitable for foreground text on a row whose tone would be too bright as a filled background. */
    public static Color toneTextColor(FleetTone t) {
        if (t == null) return INK_3;
        switch (t) {
            case OK: return OK;
            case WARN: return WARN;
            case DANGER: return BAD;
            case INFO: return INFO;
            // Matches toneColor for the four signal tones; only the fallback differs, INK_3 here
            // instead of LINE_STRONG.
            default: return INK_3;
        }
    }

    public static Color toneWash(FleetTone t) {
        // Null and unlisted tones share RAISE, so an untoned row gets the plain raised surface
        // color.
        if (t == null) return RAISE;
        switch (t) {
            case OK: return OK_WASH;
            case WARN: return WARN_WASH;
            case DANGER: return BAD_WASH;
            case INFO: return INFO_WASH;
            default: return RAISE;
        }
    }

    // Distinct avatar background hue per weapon family so operator identity
    // (name + weapon icon) reads at glance. Bucketed by weapon-name substring.
    public static Color avatarColor(String weapon) {
        // Buckets are checked in order and the first match wins, so a name containing both "Kiếm"
        // and "Đao" gets AV_KIEM. Accented, ASCII and two-letter prefix forms are all accepted,
        // which lets avatarCode's output map back to the same hue: avatarCode("Kiếm gỗ") gives
        // "KI", and avatarColor("KI") matches startsWith("KI"). Matching is case-sensitive, so
        // "KIEM" hits only the prefix test and "Kiem" matches nothing and gets AV_DEFAULT.
        if (weapon == null || weapon.isEmpty() || "\u2014".equals(weapon)) return AV_DEFAULT;
        if (weapon.contains("Kiếm") || weapon.contains("kiem") || weapon.startsWith("KI")) return AV_KIEM;
        if (weapon.contains("Quạt") || weapon.contains("quat") || weapon.startsWith("QU")) return AV_QUAT;
        if (weapon.contains("Tiêu") || weapon.contains("tieu") || weapon.startsWith("TI")) return AV_TIEU;
        if (weapon.contains("Kunai") || weapon.contains("kunai") || weapon.startsWith("KU")) return AV_KUNAI;
        if (weapon.contains("Cung") || weapon.contains("cung") || weapon.startsWith("CU")) return AV_CUNG;
        if (weapon.contains("Đao") || weapon.contains("dao") || weapon.startsWith("ĐA")) return AV_DAO;
        return AV_DEFAULT;
    }

    public static String avatarCode(String weapon) {
        // Uses the same bucket order as avatarColor but only the name tests, not the prefix tests,
        // so an existing code such as "KI" falls through to the generic rule below and still comes
        // back as "KI".
        if (weapon == null || weapon.isEmpty() || "\u2014".equals(weapon)) return "\u2014";
        if (weapon.contains("Kiếm") || weapon.contains("kiem")) return "KI";
        if (weapon.contains("Quạt") || weapon.contains("quat")) return "QU";
        if (weapon.contains("Tiêu") || weapon.contains("tieu")) return "TI";
        if (weapon.contains("Kunai") || weapon.contains("kunai")) return "KU";
        if (weapon.contains("Cung") || weapon.contains("cung")) return "CU";
        if (weapon.contains("Đao") || weapon.contains("dao")) return "ĐA";
        // Any other non-empty name yields its first one or two characters upper-cased: "Bow" gives
        // "BO" and "x" gives "X"; such codes get AV_DEFAULT from avatarColor unless they happen to
        // start with one of its prefixes.
        int len = Math.min(2, weapon.length());
        return weapon.substring(0, len).toUpperCase();
    }

    // ---- item-stats ----
    public static Color itemToneColor(ItemTone tone) {
        // GOOD uses the info blue and RARE the amber accent; null and unlisted tones get INK_3.
        if (tone == null) return INK_3;
        switch (tone) {
            case GOOD: return INFO;
            case RARE: return AMBER;
            case NORMAL: return INK_2;
            default: return INK_3;
        }
    }
    public static Color itemToneWash(ItemTone tone) {
        // Wash, border and text color form a set per item tone; null and unlisted tones drop to
        // WELL here and LINE_SOFT in itemToneBorder, the same pair used for null.
        if (tone == null) return WELL;
        switch (tone) {
            case GOOD: return INFO_WASH;
            case RARE: return AMBER_WASH;
            case NORMAL: return RAISE;
            default: return WELL;
        }
    }
    public static Color itemToneBorder(ItemTone tone) {
        if (tone == null) return LINE_SOFT;
        switch (tone) {
            case GOOD: return INFO;
            case RARE: return AMBER_LINE;
            case NORMAL: return LINE_STRONG;
            default: return LINE_SOFT;
        }
    }

    /**
     * Private constructor, so the class is only a holder of static members.
     */
    private FleetTokens() {}
}
