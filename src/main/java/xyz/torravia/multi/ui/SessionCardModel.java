/*
 * Turns one InstanceRowModel into a fixed set of display values for a session row. The lifecycle
 * state is copied from the row. The factory method of derives the bar ratios, the HP and MP text,
 * the title and subtitle strings, the note and the primary action from that state and the row's
 * SessionStatus. Nothing is computed after construction: views such as SessionRail only read the
 * public fields, and SessionSummary counts cards by their state.
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/**
 * Pure presentation model for one session row. Reuses {@link InstanceRowModel.State}
 * as the lifecycle source of truth; this class only shapes text, fill
 * ratios, primary-action choice, and Vietnamese labels for views.
 */
public final class SessionCardModel {

    /**
     * Threshold for the raw hp/maxHp quotient, below which lowHp is set. For example, hp 20 of
     * maxHp 100 gives 0.2, which is low; 25 of 100 gives exactly 0.25, which is not.
     */
    public static final float LOW_HP_RATIO = 0.25f;

    /**
     * Action a tap should take. OPEN is chosen only for CLOSED. VIEWING goes to the active card in
     * any other state. REJOIN goes to an inactive DISCONNECTED card, and SWITCH to an inactive
     * INGAME or LOGIN card.
     */
    public enum Primary { SWITCH, VIEWING, REJOIN, OPEN }

    public final int slot;
    public final InstanceRowModel.State state;
    /**
     * True only when the row is active and the state is not CLOSED, so an empty slot never reports
     * as the one being viewed.
     */
    public final boolean active;
    public final boolean lowHp;

    public final String title;            // large, e.g. character name or "Phiên 2"
    public final String statusLabel;      // mid, e.g. "Trong game"
    public final String railSubtitle;     // small text under title in rail
    public final String cardSubtitle;     // small text under title in main list
    public final String note;             // empty-state explainer; "" when not needed

    /**
     * Set only for INGAME with maxHp above zero. When false, both ratios are 0 and both texts are
     * empty.
     */
    public final boolean hasBars;
    /**
     * Clamped to the range 0 to 1 by ratio, so views can multiply a bar width by it directly.
     */
    public final float hpRatio;
    public final float mpRatio;
    public final String hpText;
    public final String mpText;

    public final Primary primary;
    public final String primaryLabel;

    /**
     * False only for CLOSED cards.
     */
    public final boolean canClose;

    /** Internal: whether the status carries a character name. */
    final boolean hasCharacterName;

    private SessionCardModel(int slot, InstanceRowModel.State state, boolean active, boolean lowHp,
                             String title, String statusLabel, String railSubtitle,
                             String cardSubtitle, String note, boolean hasBars,
                             float hpRatio, float mpRatio, String hpText, String mpText,
                             Primary primary, String primaryLabel, boolean canClose,
                             boolean hasCharacterName) {
        this.slot = slot;
        this.state = state;
        this.active = active;
        this.lowHp = lowHp;
        this.title = title;
        this.statusLabel = statusLabel;
        this.railSubtitle = railSubtitle;
        this.cardSubtitle = cardSubtitle;
        this.note = note;
        this.hasBars = hasBars;
        this.hpRatio = hpRatio;
        this.mpRatio = mpRatio;
        this.hpText = hpText;
        this.mpText = mpText;
        this.primary = primary;
        this.primaryLabel = primaryLabel;
        this.canClose = canClose;
        this.hasCharacterName = hasCharacterName;
    }

    public static SessionCardModel of(InstanceRowModel row) {
        SessionStatus status = row.status;
        int slot = row.slot;
        InstanceRowModel.State state = row.state;
        // The CLOSED check overrides row.active. This is why the CLOSED branch below can ignore
        // active and always pick OPEN.
        boolean active = state != InstanceRowModel.State.CLOSED && row.active;

        // Bars render only in game and only once a max HP is known.
        boolean hasBars = (state == InstanceRowModel.State.INGAME) && status.maxHp() > 0;
        // Only maxHp is checked by hasBars, so the max <= 0 guard in ratio matters for MP. With
        // maxMp 0, mpRatio is 0 while mpText still reads "0/0".
        float hpRatio = hasBars ? ratio(status.hp(), status.maxHp()) : 0f;
        float mpRatio = hasBars ? ratio(status.mp(), status.maxMp()) : 0f;
        // Uses the unclamped quotient instead of hpRatio; maxHp is known to be positive here, so
        // there is no division by zero. An hp above maxHp gives a quotient over 1 and is never
        // low.
        boolean lowHp = hasBars && ((float) status.hp() / (float) status.maxHp()) < LOW_HP_RATIO;
        String hpText = hasBars ? status.hp() + "/" + status.maxHp() : "";
        String mpText = hasBars ? status.mp() + "/" + status.maxMp() : "";

        // The title and the login subtitle differ only when the account name is empty. In that
        // case each falls back to its own fixed label; otherwise both read the account name.
        String accountTitle = status.accountName().isEmpty()
                ? "Màn đăng nhập"
                : "Tài khoản " + status.accountName();
        String loginSubtitle = status.accountName().isEmpty()
                ? "Chưa đăng nhập"
                : "Tài khoản " + status.accountName();

        String title;
        String statusLabel;
        String railSubtitle;
        String cardSubtitle;
        String note;
        Primary primary;
        String primaryLabel;

        switch (state) {
            case INGAME:
                title = status.characterName().isEmpty() ? sessionName(slot) : status.characterName();
                statusLabel = "Trong game";
                // When HP is low, the rail subtitle replaces the map name with a rounded HP
                // percentage. For example, hp 20 of 100 gives hpRatio 0.2 and shows 20%. The card
                // subtitle always keeps the level, the map and the FPS.
                railSubtitle = lowHp
                        ? "Lv " + status.level() + " · Máu thấp " + Math.round(hpRatio * 100f) + "%"
                        : levelAndMap(status);
                cardSubtitle = levelAndMap(status) + " · " + status.fps() + " FPS";
                note = "";
                primary = active ? Primary.VIEWING : Primary.SWITCH;
                primaryLabel = active ? "Đang xem" : "Chuyển tới";
                break;
            case LOGIN:
                title = accountTitle;
                statusLabel = "Đang đăng nhập";
                railSubtitle = "Đang đăng nhập";
                cardSubtitle = loginSubtitle;
                note = "Phiên đã mở, đang ở màn đăng nhập hoặc chọn nhân vật.";
                primary = active ? Primary.VIEWING : Primary.SWITCH;
                primaryLabel = active ? "Đang xem" : "Chuyển tới";
                break;
            case DISCONNECTED:
                // With no character name, the title falls back to accountTitle, which in turn
                // falls back to the login-screen label when the account name is empty too.
                title = status.characterName().isEmpty() ? accountTitle : status.characterName();
                statusLabel = "Mất kết nối";
                railSubtitle = "Mất kết nối · chạm để vào lại";
                cardSubtitle = loginSubtitle;
                note = "Mất kết nối với máy chủ. Vào lại phiên để đăng nhập tiếp; các phiên khác không bị ảnh hưởng.";
                primary = active ? Primary.VIEWING : Primary.REJOIN;
                primaryLabel = active ? "Đang xem" : "Vào lại phiên";
                break;
            case CLOSED:
            // Any state not listed above shares the CLOSED branch, so it renders as an empty slot
            // whose action is OPEN.
            default:
                title = sessionName(slot) + " trống";
                statusLabel = "Trống";
                railSubtitle = "Chạm để mở phiên";
                cardSubtitle = "Mở để đăng nhập thêm một tài khoản khác";
                note = "";
                primary = Primary.OPEN;
                primaryLabel = "Mở phiên";
                break;
        }

        // hasCharacterName depends only on the status, so it can be true even for a CLOSED card
        // whose status still holds a name.
        return new SessionCardModel(
                slot, state, active, lowHp,
                title, statusLabel, railSubtitle, cardSubtitle, note,
                hasBars, hpRatio, mpRatio, hpText, mpText,
                primary, primaryLabel,
                state != InstanceRowModel.State.CLOSED,
                !status.characterName().isEmpty());
    }

    private static String levelAndMap(SessionStatus status) {
        String level = "Lv " + status.level();
        // For example, level 12 with an empty map name gives "Lv 12", and with map name "X" gives
        // "Lv 12 · X".
        return status.mapName().isEmpty() ? level : level + " · " + status.mapName();
    }

    private static String sessionName(int slot) {
        return "Phiên " + slot;
    }

    /**
     * Returns 0 for a non-positive max and otherwise clamps the quotient. For example, 150 over
     * 100 gives 1, and -5 over 100 gives 0.
     */
    private static float ratio(int value, int max) {
        if (max <= 0) return 0f;
        return Math.max(0f, Math.min(1f, (float) value / (float) max));
    }

}
