/*
 * Paints a pool's auto-configuration inspector onto a FleetCanvas, registers a click region for
 * each control, and returns the y just below what it painted so callers can stack more content.
 * The public entry chooses a compact form or a full card. The card path filters the profile's
 * fields by scope and subgroup, measures the card height with the same row-packing rule the field
 * painter uses, and paints the background. It then stacks header, scope strip, target banner,
 * subgroup chips, field rows, note and footer, each helper returning the next y. All changing
 * state is read from the ProfileCard passed in.
 */
package xyz.torravia.multi.ui.fleet.screens.pool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;
import java.util.List;

import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FieldKind;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.ProfileCard;
import xyz.torravia.multi.ui.fleet.model.ProfileField;
import xyz.torravia.multi.ui.fleet.model.StageTile;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

public final class PoolAutoInspectorRenderer {

    /**
     * Codes and labels pair by index. Codes are compared with activeSubGroup and sent as the
     * chip's hit argument, while labels are what the chip shows. The POOL tables serve the pool
     * scope and the ACC tables serve a selected seat.
     */
    private static final String[] POOL_GROUPS = {"P1", "P2", "P3", "P4"};
    private static final String[] POOL_LABELS = {"Bãi quái", "Tà thú", "HĐ & NV", "Ăn & Đá"};
    private static final String[] ACC_GROUPS = {"A1", "A2", "A3", "A4"};
    private static final String[] ACC_LABELS = {"NV & Ăn", "Lệnh bài", "Kỹ năng", "PK & Neo"};

    private PoolAutoInspectorRenderer() {}

    /** Renders without a seat roster; the target banner falls back to bare seat numbers. */
    public static float render(FleetCanvas c, float x, float y, float w,
                               ProfileCard prof, String poolId, boolean hasInventory) {
        // Passing null tiles makes drawTargetBanner use its numbered fallback for every seat.
        return render(c, x, y, w, prof, poolId, hasInventory, null);
    }

    /**
     * The auto inspector. Without auto fields on the profile it paints the
     * compact form; otherwise it paints the seat-contextual card: scope strip,
     * target banner, subgroup strip, field rows, override note and footer.
     *
     * {@code tiles} is the seat roster the target banner names. Null or short
     * degrades to the bare seat number.
     */
    public static float render(FleetCanvas c, float x, float y, float w,
                               ProfileCard prof, String poolId, boolean hasInventory,
                               java.util.List<StageTile> tiles) {
        // The card is shown when auto fields exist and either no inventory is
        // known yet or a single seat is selected; otherwise the compact form.
        boolean hasAutoCatalog = prof != null
                && ((prof.poolFields != null && !prof.poolFields.isEmpty())
                || (prof.accountFields != null && !prof.accountFields.isEmpty()));

        // When hasAutoCatalog is false, prof may be null, and the short-circuit keeps
        // selectedSeatIndex from being read. renderCompact tolerates a null prof. For example,
        // with hasInventory true and selectedSeatIndex -1, the compact form is painted even though
        // auto fields exist.
        if (!hasAutoCatalog || (hasInventory && prof.selectedSeatIndex < 0)) {
            return renderCompact(c, x, y, w, prof, poolId);
        }

        // Filtering happens once, so the measured height and the painted rows come from the same
        // list.
        List<ProfileField> activeFields = filterActiveFields(prof);
        float cardW = w - 10.0F;
        // The height must be known before any content is drawn, because the background roundRect
        // is painted first and everything else lies on top of it.
        float cardH = measureCardHeight(prof, activeFields);
        c.roundRect(x, y, cardW, cardH, 8.0F, FleetTokens.RAISE, FleetTokens.LINE_STRONG);

        float ix = x + 8.0F;
        float iw = cardW - 16.0F;
        float cy = y + 6.0F;

        // 1. Header: context title + override controls
        drawHeaderRow(c, ix, cy, iw, prof, poolId);
        // The header takes 28 px, the scope strip, banner and subgroup strip each take 22+4 px,
        // and the top offset is 6 px. That sums to 112, the fixed chrome measureCardHeight starts
        // from.
        cy += 28.0F;

        // 2. Scope strip: whole pool + seats 1-6
        cy = drawScopeStrip(c, ix, cy, iw, prof);

        // 3. Active target banner — carries the seat-clear action
        cy = drawTargetBanner(c, ix, cy, iw, prof, tiles);

        // 4. Subgroup chips
        cy = drawSubGroupStrip(c, ix, cy, iw, prof);

        // 5. Field rows (the actual configuration)
        cy = drawActiveFields(c, ix, cy, iw, prof, activeFields);

        // 6. Override note
        if (prof.overrideNote != null && !prof.overrideNote.isEmpty()) {
            // A note starting with either of these two prefixes is painted BAD, and any other note
            // is painted AMBER.
            Color noteCol = prof.overrideNote.startsWith("Lỗi:") || prof.overrideNote.startsWith("Chưa lưu:")
                    ? FleetTokens.BAD : FleetTokens.AMBER;
            c.text(c.fonts.smallRegular,
                    TextFit.ellipsize(c.text, c.fonts.smallRegular, prof.overrideNote, iw),
                    ix, cy + 2.0F, noteCol);
            cy += 20.0F;
        }

        // 7. Footer: global auto button + profile picker toggle
        drawFooterRow(c, ix, cy, iw, prof, poolId);

        // The return value comes from the measured height, not from cy, so whatever is stacked
        // below follows the card's painted outline.
        float cardBottom = y + cardH;
        return prof.profilePickerOpen
                ? drawPoolProfilePicker(c, x, cardBottom + 4.0F, cardW, prof.availableProfiles, poolId)
                : cardBottom;
    }

    /**
     * Follows the same packing as drawActiveFields. Each full-width row adds 28, and in compact
     * mode two switches share one 28 px row. For five switches the pair counter reaches 2, 4 and
     * then 5 as the last index, giving 3 rows or 84 px. With no note the total is 112+84+2+26+6 =
     * 230.
     */
    private static float measureCardHeight(ProfileCard prof, List<ProfileField> filtered) {
        // Fixed chrome above the field rows
        float h = 112.0F;
        // Each field row ~28px; switch rows in pairs when list is long
        boolean compactSwitches = filtered.size() > 4;
        int switchPairIdx = 0;
        for (int i = 0; i < filtered.size(); i++) {
            ProfileField f = filtered.get(i);
            if (compactSwitches && f.kind == FieldKind.SWITCH) {
                switchPairIdx++;
                // A row closes on every second switch, or on the last field so that an odd
                // trailing switch still gets its row.
                if (switchPairIdx % 2 == 0 || i == filtered.size() - 1) {
                    h += 28.0F;
                }
            } else {
                // Flush pending half-row before a full-width row
                if (switchPairIdx % 2 == 1) {
                    h += 28.0F;
                    switchPairIdx = 0;
                }
                h += 28.0F;
            }
        }
        h += 2.0F; // bottom padding before override note
        h += (prof.overrideNote != null && !prof.overrideNote.isEmpty()) ? 20.0F : 0.0F;
        h += 26.0F; // footer
        h += 6.0F;  // bottom margin
        return h;
    }

    /** Compact form — used when the profile has no auto fields, or for the pool scope once inventory is known. */
    private static float renderCompact(FleetCanvas c, float x, float y, float w,
                               ProfileCard prof, String poolId) {
        // Trims 10 px from the width, as the card path does.
        float safeW = w - 10.0F;
        c.hLine(x, y, safeW, FleetTokens.LINE);

        // The header is painted at the same y as the divider line, so the line runs along its top
        // edge.
        drawHeaderRow(c, x, y, safeW, prof, poolId);
        y += 36.0F;

        if (prof != null) {
            // Profile row: name (truncated) + inherit text
            String pName = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, prof.profileName, safeW * 0.58f);
            c.text(c.fonts.bodySemiBold, pName, x, y, FleetTokens.INK);
            float pw = c.text.width(c.fonts.bodySemiBold, pName);
            if (prof.inheritText != null && !prof.inheritText.isEmpty() && (safeW - pw) > 20f) {
                c.text(c.fonts.bodyRegular,
                        TextFit.ellipsize(c.text, c.fonts.bodyRegular, " · " + prof.inheritText, safeW - pw),
                        x + pw, y, FleetTokens.INK_2);
            }
            y += 28.0F;

            // Override note
            if (prof.overrideNote != null && !prof.overrideNote.isEmpty()) {
                // The AMBER colour is chosen only when the note contains this substring, and any
                // other note is painted INK_2.
                Color noteCol = prof.overrideNote.contains("Auto 1–20") ? FleetTokens.AMBER : FleetTokens.INK_2;
                c.text(c.fonts.bodyRegular,
                        TextFit.ellipsize(c.text, c.fonts.bodyRegular, prof.overrideNote, safeW),
                        x, y, noteCol);
                y += 28.0F;
            }
        }

        // Two-button bar: Auto (Global) | Auto Cá nhân
        float btnW = FleetWidgets.button(c, x, y, "profiles", "Auto (Global)", 0, 4, null);
        float customW = FleetWidgets.buttonWidth(c, null, "Auto Cá nhân", 2);
        FleetWidgets.button(c, x + btnW + 6.0f, y, null, "Auto Cá nhân", 2, 0, null);
        // Registers hit kind 111 with string null and int 0, the same kind and arguments as the
        // first seat chip in drawScopeStrip.
        c.hit(x + btnW + 6.0f, y, customW, 28.0f, 111, null, 0);

        // Inline profile picker
        return (prof != null && prof.profilePickerOpen)
                ? drawPoolProfilePicker(c, x, y + 32.0F, safeW, prof.availableProfiles, poolId)
                : y + 28.0F;
    }

    // --- Sub-components --------------------------------------------------

    private static final float BTN_H = 24.0F;

    /**
     * Lays out right to left. The close button sits flush at the right edge, the ĐTr button sits 4
     * px left of it, and the map chip sits 4 px left of that. Each x is derived from the width of
     * the control to its right. Both buttons register kind 92 with poolId, but with different
     * string and int arguments.
     */
    private static void drawHeaderRow(FleetCanvas c, float x, float y, float w,
                                      ProfileCard prof, String poolId) {
        // "AUTO POOL & CÁ NHÂN" label
        c.text(c.fonts.labelUpper, "AUTO POOL & CÁ NHÂN", x, y + 8.0F, FleetTokens.INK_2);

        // right side: close · ĐTr · [map chip]
        float cW = FleetWidgets.buttonWidth(c, null, "×", 3);
        float cX = x + w - cW;
        FleetWidgets.button(c, cX, y + 2.0F, null, "×", 3, 0, null);
        c.hit2(cX, y + 2.0F, cW, BTN_H, 92, poolId, "-1", -1);

        float lW = FleetWidgets.buttonWidth(c, null, "ĐTr", 3);
        float lX = cX - 4.0F - lW;
        FleetWidgets.button(c, lX, y + 2.0F, null, "ĐTr", 3, 0, null);
        c.hit2(lX, y + 2.0F, lW, BTN_H, 92, poolId, "0", -2);

        // Map anchor chip — opens the catalog anchor picker.
        String anc = prof != null && prof.anchorText != null && !prof.anchorText.isEmpty()
                ? prof.anchorText : "Chọn Map";
        // 124 px on the left are left for the title. The map chip may use the gap up to the ĐTr
        // button minus 14 px, with a floor of 40 px. For example, with x=0 and lX=300 the chip
        // text is ellipsized to 162 px.
        float headerTextLeft = x + 124.0F;
        float mapMaxW = Math.max(40.0F, lX - headerTextLeft - 14.0F);
        String mapChip = TextFit.ellipsize(c.text, c.fonts.smallMedium, anc, mapMaxW);
        float mW = FleetWidgets.buttonWidth(c, null, mapChip, 3);
        float mX = lX - 4.0F - mW;
        FleetWidgets.button(c, mX, y + 2.0F, null, mapChip, 3, 0, null);
        // Kind 100 carries the catalog picker kind's name plus a field key; drawFieldRow uses the
        // same pattern for anchor and mob fields.
        c.hit2(mX, y + 2.0F, mW, BTN_H, 100, CatalogPickerKind.ANCHOR_MAP.name(), "volatile.anchor", 0);
    }

    /** Scope strip: a "whole pool" chip followed by one chip per seat. */
    private static float drawScopeStrip(FleetCanvas c, float x, float y, float w, ProfileCard prof) {
        float h = 22.0F;
        float gap = 3.0F;
        float poolW = 66.0F;
        // The pool chip is active when no seat is selected and sends int -1. The seat chips send
        // their zero-based index 0 to 5 with the same kind 111.
        drawChip(c, x, y, poolW, h, "Cả Pool", prof.selectedSeatIndex < 0, 111, null, -1);
        // Seat width is the width left after the pool chip and six 3 px gaps, split six ways. With
        // w=400 that is (400-66-3-15)/6 ≈ 52.67, and the last chip's right edge lands exactly on
        // x+400.
        float seatW = (w - poolW - gap - gap * 5.0F) / 6.0F;
        float cx = x + poolW + gap;
        for (int i = 0; i < 6; i++) {
            drawChip(c, cx, y, seatW, h, "#" + (i + 1), prof.selectedSeatIndex == i, 111, null, i);
            cx += seatW + gap;
        }
        return y + h + 4.0f;
    }

    /**
     * Paints a one-row banner naming what is being edited. It is styled WELL/AMBER for the pool
     * and INFO for a seat, and only the seat variant carries a reset control.
     */
    private static float drawTargetBanner(FleetCanvas c, float x, float y, float w,
                                          ProfileCard prof, java.util.List<StageTile> tiles) {
        float h = 22.0F;
        boolean isPool = prof.selectedSeatIndex < 0;
        c.roundRect(x, y, w, h, 4.0F,
                isPool ? FleetTokens.WELL : FleetTokens.INFO_WASH,
                isPool ? FleetTokens.LINE_SOFT : FleetTokens.INFO);
        // Leading dot
        c.roundRect(x + 6.0F, y + 8.0F, 6.0F, 6.0F, 3.0F,
                isPool ? FleetTokens.AMBER : FleetTokens.INFO, null);

        if (isPool) {
            String lbl = "Đang chỉnh: Cả Pool · " + (prof.profileName != null ? prof.profileName : "Chiến thuật chung");
            c.textVCenter(c.fonts.smallMedium,
                    TextFit.ellipsize(c.text, c.fonts.smallMedium, lbl, w - 20.0f),
                    x + 16.0f, y, h, FleetTokens.INK);
        } else {
            // Name the seat from the roster when available.
            int idx = prof.selectedSeatIndex;
            // The lookup is bounds-checked, so a null or too-short roster falls back to a "Nhân
            // vật #n" label built from the index.
            StageTile t = tiles != null && idx >= 0 && idx < tiles.size() ? tiles.get(idx) : null;
            String who = t != null && t.name != null && !t.name.isEmpty()
                    ? t.name + (t.lead ? " (ĐTr)" : "")
                    : " Nhân vật #" + (idx + 1);
            String lbl = "Ghế #" + (idx + 1) + " · " + who;
            // The clear action shares the banner — it acts on this very seat.
            float rstW = 68.0f;
            float rx = x + w - rstW - 3.0f;
            c.textVCenter(c.fonts.smallSemiBold,
                    TextFit.ellipsize(c.text, c.fonts.smallSemiBold, lbl, w - rstW - 24.0f),
                    x + 16.0f, y, h, FleetTokens.INK);
            c.roundRect(rx, y + 2.0f, rstW, h - 4.0f, 4.0f, FleetTokens.WELL, FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.smallRegular, "Mặc định", rx, y + 2.0f, rstW, h - 4.0f, FleetTokens.INK_2);
            // The hit spans the full banner height and 3 px past the drawn button to the banner's
            // edge. It sends the selected seat index with kind 114, the kind seat field edits use.
            c.hit2(rx, y, rstW + 3.0f, h, 114, "__CLEAR_SEAT__", "", idx);
        }
        return y + h + 4.0f;
    }

    private static float drawSubGroupStrip(FleetCanvas c, float x, float y, float w, ProfileCard prof) {
        String[] codes = prof.selectedSeatIndex < 0 ? POOL_GROUPS : ACC_GROUPS;
        String[] labels = prof.selectedSeatIndex < 0 ? POOL_LABELS : ACC_LABELS;
        float h = 22.0F;
        float gap = 4.0F;
        // Four chips share the width minus three 4 px gaps. With w=400 each chip is (400-12)/4 =
        // 97 px.
        float cw = (w - gap * (codes.length - 1)) / codes.length;
        for (int i = 0; i < codes.length; i++) {
            // A null activeSubGroup leaves every chip inactive, because equals(null) is false.
            drawChip(c, x + i * (cw + gap), y, cw, h, labels[i], codes[i].equals(prof.activeSubGroup), 112, codes[i], 0);
        }
        return y + h + 4.0f;
    }

    private static List<ProfileField> filterActiveFields(ProfileCard prof) {
        // The pool scope edits poolFields and a selected seat edits accountFields.
        List<ProfileField> src = prof.selectedSeatIndex < 0 ? prof.poolFields : prof.accountFields;
        if (src == null || src.isEmpty()) {
            return new ArrayList<>(0);
        }
        String group = prof.activeSubGroup;
        List<ProfileField> filtered = new ArrayList<>(6);
        for (int i = 0; i < src.size(); i++) {
            ProfileField f = src.get(i);
            // A null subgroup keeps every field of the scope.
            if (group == null || group.equals(f.subGroup)) {
                filtered.add(f);
            }
        }
        // When no field matches the subgroup, the profile's own unfiltered list is returned
        // instead of an empty one. A subgroup with no fields in the current scope therefore still
        // shows all of that scope's rows.
        return filtered.isEmpty() ? src : filtered;
    }

    private static float drawActiveFields(FleetCanvas c, float x, float y, float w,
                                          ProfileCard prof, List<ProfileField> filtered) {
        // Adds the same 2 px bottom padding that measureCardHeight always counts.
        if (filtered.isEmpty()) return y + 2.0f;

        boolean isPool = prof.selectedSeatIndex < 0;
        // The threshold of more than 4 fields must stay equal to the one in measureCardHeight, or
        // the card's background and its rows will disagree in height.
        boolean compactSwitches = filtered.size() > 4;
        int switchPairIdx = 0;
        // half-width = (w - 6) / 2 — gap between the two columns is 6px
        float halfW = (w - 6.0f) * 0.5f;

        for (int i = 0; i < filtered.size(); i++) {
            ProfileField f = filtered.get(i);

            if (compactSwitches && f.kind == FieldKind.SWITCH) {
                // Draw in two columns side-by-side
                drawCompactSwitchCell(c, x + (switchPairIdx % 2) * (halfW + 6.0f), y, halfW, 26.0f, f, isPool, prof.selectedSeatIndex);
                switchPairIdx++;
                if (switchPairIdx % 2 == 0 || i == filtered.size() - 1) {
                    y += 28.0f;
                }
            } else {
                // Non-switch → flush any half-row, then draw full-width
                if (switchPairIdx % 2 == 1) {
                    y += 28.0f;
                    switchPairIdx = 0;
                }
                // The list index i is passed as rowIdx, so the zebra striping follows position in
                // the filtered list, with switches included, rather than the count of full rows
                // painted.
                y = drawFieldRow(c, x, y, w, f, isPool, prof.selectedSeatIndex, i);
            }
        }
        return y + 2.0f;
    }

    private static void drawCompactSwitchCell(FleetCanvas c, float x, float y, float w, float h,
                                              ProfileField f, boolean isPool, int seatIdx) {
        c.roundRect(x, y, w, h, 4.0f, f.on ? FleetTokens.AMBER_WASH : FleetTokens.WELL,
                f.on ? FleetTokens.AMBER_LINE : FleetTokens.LINE_SOFT);
        // Label left portion (excluding state text)
        String lbl = TextFit.ellipsize(c.text, c.fonts.smallRegular, f.label, w - 38.0F);
        c.textVCenter(c.fonts.smallRegular, lbl, x + 6.0f, y, h, f.on ? FleetTokens.INK : FleetTokens.INK_2);
        // State label right side
        c.textVCenter(c.fonts.mono10, f.on ? "BẬT" : "TẮT",
                x + w - 28.0f, y, h, f.on ? FleetTokens.AMBER : FleetTokens.INK_3);
        // The string argument is the state the switch moves to, not its current state. Pool edits
        // use kind 113 and seat edits use 114. The seat argument is clamped so the pool's -1
        // becomes 0.
        c.hit2(x, y, w, h, isPool ? 113 : 114, f.key, f.on ? "false" : "true", Math.max(0, seatIdx));
    }

    private static float drawFieldRow(FleetCanvas c, float x, float y, float w,
                                     ProfileField f, boolean isPool, int seatIdx, int rowIdx) {
        float h = 28.0F;
        // Edited rows indent the label to 13 px, which leaves room for the 5 px dot drawn at x+4.
        float lx = x + (f.editedInGame ? 13.0F : 4.0F); // override indent

        // Zebra striping (even rows get WELL bg)
        if (rowIdx % 2 == 0) {
            c.roundRect(x, y + 1.0f, w, h - 2.0f, 4.0f, FleetTokens.WELL, null);
        }

        // Amber override dot at indent
        if (f.editedInGame) {
            c.roundRect(x + 4.0f, y + 11.0f, 5.0f, 5.0f, 2.5f, FleetTokens.AMBER, null);
        }

        int hitKind = isPool ? 113 : 114;
        int seatArg = Math.max(0, seatIdx);

        // Label — reserve room per kind so long names ellipsize, not clip
        float rightReserve = (f.kind == FieldKind.SWITCH) ? 44.0f : 114.0f;
        String lbl = TextFit.ellipsize(c.text, c.fonts.smallRegular, f.label, w - rightReserve - (lx - x));
        c.textVCenter(c.fonts.smallRegular, lbl, lx, y, h, FleetTokens.INK);

        if (f.kind == FieldKind.SWITCH) {
            FleetWidgets.toggleSwitch(c, x + w - 32.0f, y + 6.0f, f.on);
            c.hit2(x + w - 40.0f, y, 40.0f, h, hitKind, f.key, f.on ? "false" : "true", seatArg);
        } else if (f.kind == FieldKind.ANCHOR || f.kind == FieldKind.MOB_ID) {
            // Catalog value button with amber border — opens the catalog picker.
            CatalogPickerKind pk = f.kind == FieldKind.ANCHOR
                    ? CatalogPickerKind.ANCHOR_MAP : CatalogPickerKind.TARGET_MOB;
            // Ellipsize to the max first so a long name truncates instead of
            // punching through the panel.
            String val = TextFit.ellipsize(c.text, c.fonts.mono10,
                    f.valueText != null ? f.valueText : "Chọn...", 92.0f);
            // The button width is the text width plus 14, clamped to 66 to 110 px. Because the
            // text was already cut to 92 px, the upper clamp of 106 px is never reached.
            float bw = Math.min(110.0f, Math.max(66.0f, c.text.width(c.fonts.mono10, val) + 14.0f));
            c.roundRect(x + w - bw - 2.0f, y + 3.0f, bw, 22.0f, 4.0f,
                    FleetTokens.GROUND, FleetTokens.AMBER_LINE);
            c.textBoxCenter(c.fonts.mono10, val, x + w - bw - 2.0f, y + 3.0f, bw, 22.0f, FleetTokens.AMBER);
            c.hit2(x + w - bw - 2.0f, y + 2.0f, bw, 24.0f, 100, pk.name(), f.key, 0);
        } else {
            // -/value/+ steppers
            float btnS = 20.0f;
            float valW = 64.0f;
            // The stepper block is 20+2+64+2+20 = 108 px, right-aligned inside 110 px, so the plus
            // button ends 2 px short of the row's right edge.
            float rx = x + w - (btnS * 2.0f + valW + 6.0f);
            // Minus
            c.roundRect(rx, y + 4.0f, btnS, btnS, 4.0f, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.mono11, "-", rx, y + 4.0f, btnS, btnS, FleetTokens.INK_2);
            // The hit is 24 px tall, from y+2, which is larger than the 20 px button so clicks
            // just outside it still count. It sends "-" as the value and "+" for the plus button.
            c.hit2(rx, y + 2.0f, btnS, 24.0f, hitKind, f.key, "-", seatArg);
            // Value
            c.roundRect(rx + btnS + 2.0f, y + 4.0f, valW, btnS, 4.0f,
                    FleetTokens.GROUND, f.editedInGame ? FleetTokens.AMBER_LINE : FleetTokens.LINE_SOFT);
            String vt = TextFit.ellipsize(c.text, c.fonts.mono10, f.valueText != null ? f.valueText : "", valW - 6.0f);
            c.textBoxCenter(c.fonts.mono10, vt, rx + btnS + 2.0f, y + 4.0f, valW, btnS,
                    f.editedInGame ? FleetTokens.AMBER : FleetTokens.INK);
            // Plus
            float px = rx + btnS + 2.0f + valW + 2.0f;
            c.roundRect(px, y + 4.0f, btnS, btnS, 4.0f, FleetTokens.GROUND, FleetTokens.LINE_STRONG);
            c.textBoxCenter(c.fonts.mono11, "+", px, y + 4.0f, btnS, btnS, FleetTokens.INK_2);
            c.hit2(px, y + 2.0f, btnS, 24.0f, hitKind, f.key, "+", seatArg);
        }
        return y + h;
    }

    private static float drawFooterRow(FleetCanvas c, float x, float y, float w,
                                       ProfileCard prof, String poolId) {
        // The label is ellipsized to the room left after the global button, but never below 56 px.
        float btnW = FleetWidgets.button(c, x, y, "profiles", "Auto (Global)", 3, 4, null);
        String pLabel = (prof != null && prof.profileName != null)
                ? "Hồ sơ: " + prof.profileName
                : "Đổi hồ sơ pool";
        String fitLbl = TextFit.ellipsize(c.text, c.fonts.smallMedium, pLabel, Math.max(56.0f, w - btnW - 28.0f));
        float customW = FleetWidgets.buttonWidth(c, null, fitLbl, 3);
        FleetWidgets.button(c, x + btnW + 6.0f, y, null, fitLbl, 3, 0, null);
        // Kind 91 with poolId is shared with the picker rows. TOGGLE_PICKER, INHERIT and a profile
        // id are told apart only by the string argument.
        c.hit2(x + btnW + 6.0f, y, customW, BTN_H, 91, poolId, "TOGGLE_PICKER", 0);
        return y + BTN_H + 2.0f;
    }

    /**
     * Paints a filled pill with its centred label and registers one hit region covering the whole
     * chip with the given kind and arguments.
     */
    private static void drawChip(FleetCanvas c, float x, float y, float w, float h,
                                 String text, boolean active, int hitKind, String strArg, int intArg) {
        // Pill: active = amber fill; inactive = bordered well.
        c.roundRect(x, y, w, h, 4.0f, active ? FleetTokens.AMBER : FleetTokens.WELL,
                active ? FleetTokens.AMBER : FleetTokens.LINE_STRONG);
        BitmapFont f = active ? c.fonts.smallSemiBold : c.fonts.smallRegular;
        String t = TextFit.ellipsize(c.text, f, text, w - 6.0f);
        // Label centered in the chip
        c.textBoxCenter(f, t, x, y, w, h, active ? FleetTokens.AMBER_INK : FleetTokens.INK_2);
        c.hit(x, y, w, h, hitKind, strArg, intArg);
    }

    private static float drawPoolProfilePicker(FleetCanvas c, float x, float y, float w,
                                               List<LibraryRow> opts, String poolId) {
        // The first row is always the inherit entry, so a null or empty profile list still gives
        // one row.
        int count = 1 + (opts != null ? opts.size() : 0); // inherit + profiles
        float rh = 28.0F;
        // For three profiles, the height is 4*28+6 = 118 px, and the method returns y+126 to leave
        // an 8 px margin.
        float totalH = count * rh + 6.0f;
        float ry = y + 3.0f;
        c.roundRect(x, y, w, totalH, 4.0f, FleetTokens.WELL, FleetTokens.AMBER_LINE);
        c.textVCenter(c.fonts.smallRegular, "↺ Kế thừa từ group", x + 10.0f, ry, rh, FleetTokens.INK_2);
        c.hit2(x + 4.0f, ry, w - 8.0f, rh, 91, poolId, "INHERIT", 0);
        ry += rh;
        for (int i = 0; opts != null && i < opts.size(); i++) {
            LibraryRow r = opts.get(i);
            BitmapFont f = r.current ? c.fonts.smallSemiBold : c.fonts.smallRegular;
            c.textVCenter(f, TextFit.ellipsize(c.text, f, r.name, w - 20.0f),
                    x + 10.0f, ry, rh, r.current ? FleetTokens.AMBER : FleetTokens.INK);
            // Each row sends its LibraryRow id under kind 91. The current profile is shown bold
            // and amber but can still be clicked.
            c.hit2(x + 4.0f, ry, w - 8.0f, rh, 91, poolId, r.id, 0);
            ry += rh;
        }
        return y + totalH + 8.0f;
    }
}
