package xyz.torravia.multi.ui.fleet.shell;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.GroupSection;
import xyz.torravia.multi.ui.fleet.model.NavGroup;
import xyz.torravia.multi.ui.fleet.model.NavPool;
import xyz.torravia.multi.ui.fleet.model.OverviewModel;
import xyz.torravia.multi.ui.fleet.model.PoolCard;
import xyz.torravia.multi.ui.fleet.model.ShellModel;
import xyz.torravia.multi.ui.fleet.model.SidebarMode;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

/**
 * Left sidebar: brand row, mode pill, navigation items, pool list and a two-line
 * diagnostics footer with ZIP/TRC buttons. Depending on {@link SidebarMode} it is drawn
 * as a full pinned panel (232 px), a 56 px icon rail, or a floating overlay (236 px).
 */
public final class SidebarRenderer {
    /**
     * Badge strings for counts 0..16 are taken from this table so no new String is built each
     * frame; a count past the last index shows as "9+" instead.
     */
    private static final String[] SMALL_INTS = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"};

    /** Footer diagnostics-button labels. */
    private static final String BTN_ZIP = "ZIP";
    private static final String BTN_TRC = "TRC";

    /** Transient footer line-2 override + expiry epoch-ms. */
    private static volatile String statusOverrideLine2;
    private static volatile long statusOverrideUntilMs;
    /** Set when the footer needs a repaint; cleared by {@link #pollFooterDirty()}. */
    private static volatile boolean footerDirty;

    // Cached ellipsized footer lines, keyed by raw text and width.
    private static String cachedRaw1, cachedFit1;
    private static String cachedRaw2, cachedFit2;
    private static float cachedW1 = -1f, cachedW2 = -1f;

    private SidebarRenderer() {}

    /** Renders the sidebar with the log view not selected. */
    public static void render(FleetCanvas c, ShellModel shell, OverviewModel overview) {
        render(c, shell, overview, false);
    }

    /** Renders the sidebar for the current mode. Theater shells and FLOATING mode draw nothing
     * here (the floating panel is drawn by {@link #renderFloatingModal}); RAIL mode draws the
     * icon strip. {@code onLogs} marks the log view as the active nav entry. */
    public static void render(FleetCanvas c, ShellModel shell, OverviewModel overview, boolean onLogs) {
        // Theater shells hide the sidebar entirely, in every mode.
        if (shell != null && shell.theater) return;
        SidebarMode mode = c.leftSidebarMode();
        if (mode == SidebarMode.FLOATING) return; // no visible left sidebar
        if (mode == SidebarMode.RAIL) { renderRail(c, shell, overview, onLogs); return; }
        renderFull(c, shell, overview, onLogs, 232f, false);
    }

    /** FLOATING overlay: the full sidebar drawn over the content with a shadow strip on its
     * right, only while the floating panel is open. */
    public static void renderFloatingModal(FleetCanvas c, ShellModel shell, OverviewModel overview, boolean onLogs) {
        if (shell != null && shell.theater) return;
        if (!c.isLeftFloatOpen()) return;
        float w = 236f;
        float h = c.height();
        // Shadow under the modal.
        c.fillRect(w, 0, 16f, h, FleetTokens.SHADOW);
        renderFull(c, shell, overview, onLogs, w, true);
        // Right edge accent (amber hairline).
        c.vLine(w - 1f, 0f, h, FleetTokens.AMBER_LINE);
    }

    /**
     * RAIL mode: 56 px icon-only strip with mode pill, nav icons, short pool labels and
     * ZIP/TRC footer buttons.
     */
    private static void renderRail(FleetCanvas c, ShellModel shell, OverviewModel overview, boolean onLogs) {
        float w = 56f;
        float h = c.height();
        c.fillRect(0, 0, w, h, FleetTokens.WELL);
        c.vLine(w - 1f, 0, h, FleetTokens.LINE);

        // Brand mark (small amber diamond).
        drawDiamond(c, 19f, 10f, 18f, FleetTokens.AMBER);

        // Mode pill at top.
        drawModePill(c, 6f, 32f, w - 12f, 18f, SidebarMode.RAIL);

        FleetRoute route = shell != null ? shell.route : FleetRoute.OVERVIEW;
        String selectedPoolId = shell != null ? shell.selectedPoolId : null;
        boolean hasPools = shell != null && shell.groups != null && !shell.groups.isEmpty();
        boolean showOnboardingItem = route == FleetRoute.ONBOARDING || !hasPools;
        // A selected pool whose id starts with "SOLO:" highlights the roster entry rather than any
        // pool row.
        boolean soloSelected = route == FleetRoute.POOL && selectedPoolId != null
                && selectedPoolId.startsWith("SOLO:");
        boolean onOnboarding = !onLogs && route == FleetRoute.ONBOARDING;
        // Overview is active only when no pool is selected, even if the route is OVERVIEW.
        boolean onOverview  = !onLogs && route == FleetRoute.OVERVIEW && selectedPoolId == null;
        boolean onRoster    = !onLogs && (route == FleetRoute.ROSTER || soloSelected);
        boolean onAccounts  = !onLogs && route == FleetRoute.ACCOUNTS;
        boolean onProfiles  = !onLogs && route == FleetRoute.PROFILES;
        boolean onRescue    = !onLogs && route == FleetRoute.RESCUE;
        int accBadge = shell != null ? shell.accountIssueCount : 0;
        int rescueBadge = shell != null ? shell.rescueCount : 0;

        float y = 58f;
        // NAV: the onboarding item shows while on onboarding or while no pools exist.
        // Rail items mirror the full sidebar nav order; alerted items paint a red dot.
        if (showOnboardingItem) y = railNavItem(c, y, "check",    onOnboarding, false, 6);
        y = railNavItem(c, y, "overview", onOverview, false, 1);
        y = railNavItem(c, y, "roster",  onRoster,   false, 2);
        y = railNavItem(c, y, "link",    onAccounts, accBadge > 0, 3);
        y = railNavItem(c, y, "profiles", onProfiles, false, 4);
        y = railNavItem(c, y, "rescue",   onRescue,   rescueBadge > 0, 5);

        // Log view (hit kind 192).
        y = railNavItem(c, y, "monitor", onLogs, false, 192);

        c.hLine(8f, y + 6f, w - 16f, FleetTokens.LINE);
        y += 14f;

        // POOL section: one compact row per pool, as many as fit above the footer.
        float maxRowBottom = h - 52f;  // leave room for the footer
        if (hasPools) {
            java.util.List<NavGroup> groups = shell.groups;
            // The check is repeated in both loops so the outer loop also stops once a row of 28 px
            // (26 px plus 2 px spacing) no longer fits.
            for (int g = 0; g < groups.size() && y + 28f <= maxRowBottom; g++) {
                java.util.List<NavPool> pools = groups.get(g).pools;
                if (pools == null) continue;
                for (int p = 0; p < pools.size() && y + 28f <= maxRowBottom; p++) {
                    NavPool item = pools.get(p);
                    // Unlike the full sidebar, a pool row is never highlighted here while the log
                    // view is selected.
                    boolean active = !onLogs && route == FleetRoute.POOL
                            && selectedPoolId != null && selectedPoolId.equals(item.id);
                    y = railPoolItem(c, y, item, active);
                }
            }
        } else {
            // Without pools the rail shows a plus item that uses the roster hit kind (2).
            y = railNavItem(c, y, "plus", false, false, 2);
        }

        // Footer: ZIP + TRC buttons.
        float footTop = h - 48f;
        c.fillRect(0, footTop, w - 1f, 48f, FleetTokens.WELL);
        c.hLine(6f, footTop, w - 12f, FleetTokens.LINE);
        drawFootPill(c, 8f, footTop + 6f, w - 16f, 17f, BTN_ZIP, 190);
        drawFootPill(c, 8f, footTop + 26f, w - 16f, 17f, BTN_TRC, 191);
    }

    /** Icon-only NAV row for RAIL mode: 40×32 item, hover/active rounded fill, active amber
     * border plus a 3 px amber rail at x=0, optional red dot at top-right when {@code hasAlert}. */
    private static float railNavItem(FleetCanvas c, float y, String icon, boolean active,
                                     boolean hasAlert, int hitKind) {
        float x = 8f;
        float w = 40f;
        float h = 32f;
        boolean hov = c.isHovered(x, y, w, h);
        if (active || hov) {
            c.roundRect(x, y, w, h, 4f,
                    c.isPressed(x, y, w, h) ? FleetTokens.PRESS : (active ? FleetTokens.AMBER_WASH : FleetTokens.HOVER),
                    active ? FleetTokens.AMBER_LINE : null);
        }
        if (active) {
            // 3 px amber rail at the left edge
            c.fillRect(0, y + 6f, 3f, h - 12f, FleetTokens.AMBER);
        }
        Color iconCol = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
        c.icon(icon, x + (w - 16f) * 0.5f, y + 8f, 16f, iconCol);
        if (hasAlert) {
            // 6 px red dot at top-right
            c.roundRect(x + w - 9f, y + 4f, 6f, 6f, 3f, FleetTokens.BAD, null);
        }
        c.hit(x, y, w, h, hitKind, null, 0);
        return y + h + 2f;
    }

    /** POOL row for RAIL mode: tone dot plus the first three characters of the pool id.
     * Active state: amber wash + amber border. Hit kind 10 carries the pool id. */
    private static float railPoolItem(FleetCanvas c, float y, NavPool item, boolean active) {
        float x = 6f;
        float w = 44f;
        float h = 26f;
        boolean hov = c.isHovered(x, y, w, h);
        if (active || hov) {
            c.roundRect(x, y, w, h, 4f,
                    c.isPressed(x, y, w, h) ? FleetTokens.PRESS : (active ? FleetTokens.AMBER_WASH : FleetTokens.HOVER),
                    active ? FleetTokens.AMBER_LINE : null);
        }
        Color toneCol = FleetTokens.toneColor(item.tone);
        c.roundRect(x + 5f, y + 10f, 5f, 5f, 2f, toneCol, null);
        // Ids longer than 3 characters are cut to their first 3; null or shorter ids are drawn as
        // they are.
        String label = item.id != null && item.id.length() > 3 ? item.id.substring(0, 3) : item.id;
        c.textVCenter(c.fonts.mono11, label, x + 13f, y, h, active ? FleetTokens.AMBER : FleetTokens.INK);
        c.hit(x, y, w, h, 10, item.id, 0);
        return y + h + 2f;
    }

    private static void renderFull(FleetCanvas c, ShellModel shell, OverviewModel overview, boolean onLogs, float w, boolean floating) {
        float h = c.height();
        c.fillRect(0, 0, w, h, floating ? FleetTokens.RAISE : FleetTokens.WELL);
        c.vLine(w - 1f, 0, h, FleetTokens.LINE); // sidebar right-edge hairline

        // Brand row: diamond mark, title, mode pill flush right.
        drawDiamond(c, 16, 15, 18f, FleetTokens.AMBER);
        // The brand title is a literal string, not a translated resource.
        c.text(c.fonts.brandTitle, "NSO Super App", 40, 15, FleetTokens.INK);
        drawModePill(c, w - 52f, 14f, 44f, 20f, c.leftSidebarMode());

        FleetRoute route = shell != null ? shell.route : FleetRoute.OVERVIEW;
        String selectedPoolId = shell != null ? shell.selectedPoolId : null;
        boolean hasPools = shell != null && shell.groups != null && !shell.groups.isEmpty();
        boolean showOnboardingItem = route == FleetRoute.ONBOARDING || !hasPools;
        boolean soloSelected = route == FleetRoute.POOL && selectedPoolId != null
                && selectedPoolId.startsWith("SOLO:");
        boolean onOnboarding = !onLogs && route == FleetRoute.ONBOARDING;
        boolean onOverview  = !onLogs && route == FleetRoute.OVERVIEW && selectedPoolId == null;
        boolean onRoster    = !onLogs && (route == FleetRoute.ROSTER || soloSelected);
        boolean onAccounts  = !onLogs && route == FleetRoute.ACCOUNTS;
        boolean onProfiles  = !onLogs && route == FleetRoute.PROFILES;
        boolean onRescue    = !onLogs && route == FleetRoute.RESCUE;
        int accBadge = shell != null ? shell.accountIssueCount : 0;
        int rescueBadge = shell != null ? shell.rescueCount : 0;

        float y = 48f;
        // NAV: the onboarding item shows while on onboarding or while no pools exist.
        if (showOnboardingItem) y = navItemWithTextBadge(c, y, w, "check", "Bắt đầu", onOnboarding,
                "5/6", FleetTokens.INK_3, 6);
        y = navItem(c, y, w, "overview",  "Tổng quan",                    onOverview,  0,           1);
        y = navItem(c, y, w, "roster",    "Đội hình",             onRoster,    0,           2);
        y = navItem(c, y, w, "link",      "Đăng nhập & liên kết", onAccounts,  accBadge,    3);
        y = navItem(c, y, w, "profiles",  "Hồ sơ, lịch & quy tắc", onProfiles, 0,           4);
        y = navItem(c, y, w, "rescue",    "Cứu",                  onRescue,    rescueBadge, 5);
        // Log view (hit kind 192).
        y = navItem(c, y, w, "monitor",   "Nhật ký (Terminal)",            onLogs,      0,           192);

        // POOL section: group headers with their pools, as many as fit above the footer.
        if (hasPools) {
            java.util.List<NavGroup> groups = shell.groups;
            // Rows stop 52 px above the bottom, which keeps the 48 px footer plus a 4 px gap
            // clear.
            float maxRowBottom = h - 52f;
            // A group is started only while a header (36 px) plus at least one 30 px row still
            // fits above the footer; later groups and pools are cut off silently.
            for (int g = 0; g < groups.size() && y + 48f <= maxRowBottom; g++) {
                NavGroup group = groups.get(g);
                y += 16f;
                c.text(c.fonts.labelUpper, group.upperLabel, 18, y, FleetTokens.INK_3);
                if (group.yenPerHourText != null && !group.yenPerHourText.isEmpty())
                    c.textRight(c.fonts.mono11, group.yenPerHourText, w - 18, y - 1f, FleetTokens.INK_2);
                y += 20f;
                java.util.List<NavPool> pools = group.pools;
                // A group with null pools still keeps its header and the space it used.
                if (pools == null) continue;
                for (int p = 0; p < pools.size() && y + 30f <= maxRowBottom; p++) {
                    NavPool item = pools.get(p);
                    // This active test does not check onLogs, so a selected pool stays highlighted
                    // while the log view is active.
                    boolean active = route == FleetRoute.POOL && selectedPoolId != null
                            && selectedPoolId.equals(item.id);
                    java.util.List<FleetTone> dots = findPoolDots(overview, item.id);
                    y = poolItem(c, y, w, item, dots, active);
                }
            }
        } else {
            y += 16f;
            c.text(c.fonts.labelUpper, "POOL", 18, y, FleetTokens.INK_3);
            y += 20f;
            float x = 10f, rowW = w - 20f, rowH = 30f;
            if (c.isHovered(x, y, rowW, rowH)) c.roundRect(x, y, rowW, rowH, 4f, FleetTokens.HOVER, null);
            c.icon("plus", x + 10f, y + 7f, 16f, FleetTokens.INK_3);
            c.textVCenter(c.fonts.bodyMedium, "Chưa có pool · tạo ở Đội hình", x + 34f, y, rowH, FleetTokens.INK_3);
            c.hit(x, y, rowW, rowH, 2, null, 0);
            y += rowH + 1f;
        }

        // Footer: two diagnostics lines plus ZIP/TRC buttons.
        float footTop = h - 48f;
        c.fillRect(0, footTop, w - 1f, 48f, floating ? FleetTokens.RAISE : FleetTokens.WELL);
        c.hLine(10f, footTop, w - 20f, FleetTokens.LINE);
        // Without a shell, the footer background is drawn but its lines and buttons are not.
        if (shell != null) {
            float btnW = 28f, btnH = 17f;
            float btnX = w - btnW - 6f;
            // The diagnostics text stops 20 px before the buttons. For w=232, btnX is 198 and
            // lineW is 178.
            float lineW = btnX - 20f;
            // Transient override takes line 2 while active; otherwise the shell's line 2.
            String over = statusOverrideLine2;
            // The override is used only while the current time is before its expiry; once it has
            // expired the shell's own line 2 is shown again, even before pollFooterDirty clears
            // the field.
            String line2 = (over != null && System.currentTimeMillis() < statusOverrideUntilMs)
                    ? over : shell.diagnosticsLine2;
            drawFootLine1(c, shell.diagnosticsLine1, lineW, footTop + 10f);
            drawFootLine2(c, line2, lineW, footTop + 28f);
            drawFootPill(c, btnX, footTop + 6f, btnW, btnH, BTN_ZIP, 190);
            drawFootPill(c, btnX, footTop + 26f, btnW, btnH, BTN_TRC, 191);
        }
    }

    /** MODE pill: amber when the mode is not PINNED, otherwise muted with a hover state. */
    private static void drawModePill(FleetCanvas c, float x, float y, float w, float h, SidebarMode mode) {
        boolean hov = c.isHovered(x, y, w, h);
        boolean active = (mode != SidebarMode.PINNED);
        Color bg = active ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.RAISE);
        Color border = active ? FleetTokens.AMBER_LINE : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG);
        Color fg = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
        c.roundRect(x, y, w, h, 4f, bg, border);
        c.textBoxCenter(c.fonts.mono10, mode.shortBadge(), x, y, w, h, fg);
        c.hit(x, y, w, h, 201, null, 0);
    }

    /** Shows a transient footer line 2 until the given epoch-ms and requests a repaint. */
    public static void showFooterStatus(String line2, long untilEpochMs) {
        // The expiry is written before the text so that a reader seeing the new text never pairs
        // it with the previous, possibly already-passed, expiry.
        statusOverrideUntilMs = untilEpochMs;
        statusOverrideLine2 = line2;
        footerDirty = true;
    }

    /**
     * Returns true (and clears the flag) when the footer needs a repaint: a new override was
     * set or the current one has expired.
     */
    public static boolean pollFooterDirty() {
        // An expired override is dropped here and flags one more repaint, so the footer goes back
        // to the shell's line 2 without a separate timer.
        if (statusOverrideLine2 != null && System.currentTimeMillis() >= statusOverrideUntilMs) {
            statusOverrideLine2 = null; // expired -> fall back to the shell's line 2
            footerDirty = true;
        }
        // Read-and-clear: each change makes exactly one call return true, and later calls return
        // false until something sets the flag again.
        if (footerDirty) { footerDirty = false; return true; }
        return false;
    }

    /** Footer button — mono 11 label centered in a raised, bordered, hoverable rectangle. */
    private static void drawFootPill(FleetCanvas c, float x, float y, float w, float h, String label, int hitKind) {
        boolean hov = c.isHovered(x, y, w, h);
        c.roundRect(x, y, w, h, 4f, hov ? FleetTokens.HOVER : FleetTokens.RAISE, FleetTokens.LINE);
        c.textCenter(c.fonts.mono11, label, x + w * 0.5f, y + 3f, hov ? FleetTokens.INK : FleetTokens.INK_2);
        c.hit(x, y, w, h, hitKind, null, 0);
    }

    /** Footer diagnostics line 1, ellipsized to the supplied width so it does not run into the buttons. */
    private static void drawFootLine1(FleetCanvas c, String line, float maxWidth, float y) {
        if (line == null || line.isEmpty()) return;
        // Re-ellipsize only when the text or width changes; an equal string at the same width
        // reuses the earlier fit. The width starts at -1, so the first real call always computes.
        if (!line.equals(cachedRaw1) || maxWidth != cachedW1) {
            cachedRaw1 = line; cachedW1 = maxWidth;
            cachedFit1 = TextFit.ellipsize(c.text, c.fonts.mono11, line, maxWidth);
        }
        c.text(c.fonts.mono11, cachedFit1, 18, y, FleetTokens.INK_3);
    }

    /** Footer diagnostics line 2, ellipsized the same way as line 1. */
    private static void drawFootLine2(FleetCanvas c, String line, float maxWidth, float y) {
        if (line == null || line.isEmpty()) return;
        // Same cache rule as line 1, kept in separate fields so the two lines never evict each
        // other.
        if (!line.equals(cachedRaw2) || maxWidth != cachedW2) {
            cachedRaw2 = line; cachedW2 = maxWidth;
            cachedFit2 = TextFit.ellipsize(c.text, c.fonts.mono11, line, maxWidth);
        }
        c.text(c.fonts.mono11, cachedFit2, 18, y, FleetTokens.INK_3);
    }

    // Brand diamond drawn from horizontal strips (no font glyph).
    public static void drawDiamond(FleetCanvas c, float x, float y, float size, Color color) {
        float half = size * 0.5f;
        // At least 4 strips even for tiny sizes; for size 18, half is 9, so 9 strips are drawn
        // from each end toward the middle.
        int steps = Math.max(4, (int) half);
        for (int i = 0; i < steps; i++) {
            // Strip i spans (i+0.5)/steps of the size. For size 18 and steps 9, strip 0 is 1 px
            // wide and strip 8 is 17 px wide, and each is centred on x+half.
            float t = (i + 0.5f) / steps;
            float span = t * size;
            float rx = x + half - span * 0.5f;
            // Strips are 1.2 px tall on 1 px steps, so neighbours overlap and no gaps show between
            // rows.
            c.fillRect(rx, y + i, span, 1.2f, color);
            c.fillRect(rx, y + size - 1f - i, span, 1.2f, color);
        }
    }

    /**
     * Returns the dot tones of the overview card whose id matches the pool, or null when there is
     * no overview, no id or no match; callers must accept null.
     */
    private static java.util.List<FleetTone> findPoolDots(OverviewModel overview, String poolId) {
        if (overview == null || overview.groups == null || poolId == null) return null;
        for (GroupSection s : overview.groups) {
            if (s.pools == null) continue;
            for (PoolCard card : s.pools) {
                if (poolId.equals(card.id)) return card.dots;
            }
        }
        return null;
    }

    // ── Sidebar item primitives ─────────────────────────────────────────────

    /** NAV item with a numeric badge: counts above zero are drawn in red at the row's
     * trailing edge. */
    private static float navItem(FleetCanvas c, float y, float sideW, String icon, String label,
                                 boolean active, int badgeCount, int hitKind) {
        // Only positive counts get a badge, so zero or negative shows nothing. For example, 3
        // becomes "3" and 17 becomes "9+".
        String badge = badgeCount > 0 ? (badgeCount < SMALL_INTS.length ? SMALL_INTS[badgeCount] : "9+") : null;
        return navItemWithTextBadge(c, y, sideW, icon, label, active, badge, FleetTokens.BAD, hitKind);
    }

    /** 32 px NAV row: hover fill, active raised fill + 3 px amber rail, icon, label and an
     * optional text badge at the trailing edge. */
    private static float navItemWithTextBadge(FleetCanvas c, float y, float sideW, String icon,
                                              String label, boolean active, String badgeStr,
                                              Color badgeCol, int hitKind) {
        float x = 10f, w = sideW - 20f, h = 32f;
        boolean hov = c.isHovered(x, y, w, h);
        if (active || hov) {
            c.roundRect(x, y, w, h, 4f,
                    c.isPressed(x, y, w, h) ? FleetTokens.PRESS : (active ? FleetTokens.RAISE : FleetTokens.HOVER),
                    null);
        }
        if (active) c.fillRect(x, y + 6, 3f, h - 12f, FleetTokens.AMBER);
        Color iconCol = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
        Color textCol = active || hov ? FleetTokens.INK : FleetTokens.INK_2;
        c.icon(icon, x + 8f, y + 8f, 16f, iconCol);
        c.textVCenter(c.fonts.bodyMedium, label, x + 34f, y, h, textCol);
        if (badgeStr != null && !badgeStr.isEmpty()) {
            float bw = c.text.width(c.fonts.mono11, badgeStr);
            c.textVCenter(c.fonts.mono11, badgeStr, x + w - 8f - bw, y, h, badgeCol);
        }
        c.hit(x, y, w, h, hitKind, null, 0);
        return y + h + 1f;
    }

    /** POOL row. With spark or yen/h data: tone dot, id, sparkline and right-aligned yen/h;
     * otherwise the id plus a tally of the pool's dots. Hit kind 10 carries the pool id. */
    private static float poolItem(FleetCanvas c, float y, float sideW, NavPool item,
                                  java.util.List<FleetTone> dots, boolean active) {
        float x = 10f, w = sideW - 20f, h = 30f;
        boolean hov = c.isHovered(x, y, w, h);
        if (active || hov) {
            c.roundRect(x, y, w, h, 4f,
                    c.isPressed(x, y, w, h) ? FleetTokens.PRESS : (active ? FleetTokens.RAISE : FleetTokens.HOVER),
                    null);
        }
        Color textCol = active || hov ? FleetTokens.INK : FleetTokens.INK_2;
        Color toneCol = FleetTokens.toneColor(item.tone);
        // A pool row uses the spark layout when it has either spark data or a yen/h text; with
        // yen/h only, drawSparkline returns early and only the dot, id and yen/h are drawn.
        boolean hasSpark = (item.spark != null && !item.spark.isEmpty()) || (item.yenPerHourText != null && !item.yenPerHourText.isEmpty());
        if (hasSpark) {
            c.roundRect(x + 10f, y + 12f, 6f, 6f, 3f, toneCol, null);
            c.textVCenter(c.fonts.sidePool, item.id, x + 26f, y, h, textCol);
            float rightEdge = x + w - 8f;
            // Sparkline (44 px) sits left of the yen/h column.
            float sparkX = rightEdge - 40f - 10f - 44f;
            drawSparkline(c, sparkX, y + 8f, item.spark, toneCol);
            if (item.yenPerHourText != null && !item.yenPerHourText.isEmpty()) {
                float yw = c.text.width(c.fonts.mono11, item.yenPerHourText);
                c.textVCenter(c.fonts.mono11, item.yenPerHourText, rightEdge - yw, y, h, FleetTokens.INK_2);
            }
        } else {
            c.textVCenter(c.fonts.sidePool, item.id, x + 10f, y, h, textCol);
            // The tally is placed 51 px in from the trailing padding.
            float tallyX = x + w - 8f - 51f;
            if (dots != null && !dots.isEmpty()) FleetWidgets.tally6(c, tallyX, y + 9f, dots);
        }
        c.hit(x, y, w, h, 10, item.id, 0);
        return y + h + 1f;
    }

    /**
     * Draws up to 8 samples (clamped to 0..100) as a dotted line 44 px wide and 10 px tall.
     */
    private static void drawSparkline(FleetCanvas c, float x, float y, java.util.List<Integer> spark, Color col) {
        // A line needs two points; with fewer the sparkline is skipped.
        if (spark == null || spark.size() < 2) return;
        // At most 8 samples are drawn, spread over 44 px. For 8 samples stepX is 44/7, about 6.29
        // px; for 2 samples it is 44 px.
        int n = Math.min(8, spark.size());
        float stepX = 44f / (n - 1);
        for (int i = 0; i < n - 1; i++) {
            // Values are clamped to 0..100 before mapping, so out-of-range samples stay inside the
            // 10 px band.
            float v0 = Math.max(0, Math.min(100, spark.get(i)));
            float v1 = Math.max(0, Math.min(100, spark.get(i + 1)));
            float x0 = x + i * stepX;
            // Value 0 maps to y+13 and value 100 maps to y+3, so higher values are drawn higher.
            float y0 = y + 13f - (v0 / 100f) * 10f;
            float y1 = y + 13f - (v1 / 100f) * 10f;
            // Seven dots interpolated along each segment.
            for (int s = 0; s <= 6; s++) {
                float t = s / 6f;
                c.fillRect(x0 + t * stepX, y0 + (y1 - y0) * t, 1.5f, 1.5f, col);
            }
        }
    }
}
