package xyz.torravia.multi.ui.fleet.screens.profiles;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.CatalogPickerKind;
import xyz.torravia.multi.ui.fleet.model.FieldKind;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.LibraryRow;
import xyz.torravia.multi.ui.fleet.model.LootCell;
import xyz.torravia.multi.ui.fleet.model.ProfileField;
import xyz.torravia.multi.ui.fleet.model.ProfilesModel;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;
import xyz.torravia.multi.ui.fleet.widgets.TextFit;

public final class ProfilesAsideRenderer {

    private static final FieldSection[] SECTIONS = FieldSection.values();
    /**
     * Indexed by FieldSection ordinal through SECTIONS, so this array must hold exactly one label
     * per enum constant, in declaration order. An extra constant would index past the end.
     */
    private static final String[] SECTION_LABELS = {
        "G1·Sinh tồn %", "G2·Nhặt/Lọc", "G3·An toàn bãi", "G1·Buff chung", "G3·Điểm danh", "G3·Phiên/Nghỉ"
    };

    private ProfilesAsideRenderer() {}

/**
 * Stacks the auto-profile card, the library card and the optional override card from top to
 * bottom, 12px apart. Each draw returns the y where it ended.
 */
public static void render(FleetCanvas c, ProfilesModel model, float x, float y, float w, float h) {
    float cy = drawAutoProfileCard(c, x, y, w, model);
    cy += 12;
    cy = drawLibraryCard(c, x, cy, w, model.library);
    cy += 12;
    if (model.overrideNote != null && !model.overrideNote.isEmpty()) {
        drawOverrideCard(c, x, cy, w, model.overrideNote);
    }
}

private static float drawAutoProfileCard(FleetCanvas c, float x, float y, float w, ProfilesModel model) {
    c.hLine(x, y, w, FleetTokens.LINE);
    y += 12;
    c.textVCenter(c.fonts.labelUpper, "CHUẨN AUTO GLOBAL (40G)", x, y, 28, FleetTokens.INK_3);
    
    float chgW = FleetWidgets.buttonWidth(c, null, "Đổi hồ sơ", 0);
    // Cycle to the next profile in the library (wraps to the first).
    String nextProfId = nextProfileId(model.library);
    FleetWidgets.button(c, x + w - chgW, y, null, "Đổi hồ sơ", 0, 21, nextProfId);
    y += 36;

    // Profile name ellipsized so it can't collide with the "usage" text on its right.
    String pName = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, model.profileName, w * 0.6f);
    c.text(c.fonts.bodySemiBold, pName, x, y, FleetTokens.INK);
    float pw = c.text.width(c.fonts.bodySemiBold, pName);
    if (model.profileUsage != null && !model.profileUsage.isEmpty()) {
        String pUsage = TextFit.ellipsize(c.text, c.fonts.bodyRegular, " · " + model.profileUsage, Math.max(0f, w - pw));
        c.text(c.fonts.bodyRegular, pUsage, x + pw, y, FleetTokens.INK_2);
    }
    y += 28;

    List<ProfileField> fields = model.fields;
    // More than 8 fields turns on section filtering and puts the tabs on top. With 8 or fewer,
    // every field is always shown.
    boolean filterBySection = fields != null && fields.size() > 8;
    // With many fields, the section tabs lead so the list can be filtered by section.
    if (filterBySection) {
        y = drawSectionTabs(c, x, y, w, model.activeSection);
    }

    if (fields != null) {
        for (int i = 0; i < fields.size(); i++) {
            ProfileField f = fields.get(i);
            // Without filtering (or with no active section) every field is shown;
            // otherwise only the active section's fields.
            if (!filterBySection || model.activeSection == null || f.section == model.activeSection) {
                float fh = 34f;
                drawFieldRow(c, x, y, w, fh, f);
                c.hLine(x, y + fh - 1, w, FleetTokens.LINE_SOFT);
                y += fh;
            }
        }
    }

    y += 10;
    float allW = FleetWidgets.button(c, x, y, null, "Mọi cài đặt Auto", 0, 38, null);
    float catW = FleetWidgets.buttonWidth(c, null, "Danh mục lọc đồ", 2);
    // This button is drawn with code 0. The action is the code-100 hit below, which uses the same
    // code and kind-name form as the picker boxes in field rows.
    FleetWidgets.button(c, x + allW + 8, y, null, "Danh mục lọc đồ", 2, 0, null);
    // The catalog button opens the sell/drop item picker.
    c.hit2(x + allW + 8, y, catW, 28, 100,
        CatalogPickerKind.SELL_DROP_ITEMS.name(), "filter.sellDrop", 0);
    y += 32;

    // Without filtering, the tabs are rendered below the fields instead.
    if (!filterBySection) {
        y = drawSectionTabs(c, x, y, w, model.activeSection);
    }
    return y;
}

private static float drawSectionTabs(FleetCanvas c, float x, float y, float w, FieldSection activeSection) {
    int cols = 3;
    float gap = 6;
    // Three tabs per row. For w = 300, each tab is (300 - 12) / 3 = 96px wide.
    float cellW = (w - gap * (cols - 1)) / cols;
    float cellH = 22;
    for (int i = 0; i < SECTIONS.length; i++) {
        FieldSection sec = SECTIONS[i];
        float cx = x + (i % cols) * (cellW + gap);
        float cy = y + (i / cols) * (cellH + 3);
        boolean active = sec == activeSection;
        c.roundRect(cx, cy, cellW, cellH, 4, active ? FleetTokens.AMBER_WASH : FleetTokens.WELL, active ? FleetTokens.AMBER : FleetTokens.LINE);
        c.textBoxCenter(c.fonts.microMedium, SECTION_LABELS[i], cx, cy, cellW, cellH, active ? FleetTokens.AMBER : FleetTokens.INK_2);
        c.hit(cx, cy, cellW, cellH, 85, sec.name(), 0);
    }
    // The returned height is fixed at two rows (2 × 25 + 2 = 52px), which covers six sections in
    // three columns.
    return y + 2 * (cellH + 3) + 2;
}

    private static void drawFieldRow(FleetCanvas c, float x, float y, float w, float fh, ProfileField f) {
        String lbl = f.editedInGame ? f.label + " (game)" : f.label;
        // The label must never collide with the right-hand control: budget its width per row kind
        // (a toggle thumb leaves room; item lists / steppers / choices reserve their own footprint).
        float maxLblW = f.kind == FieldKind.SWITCH ? w - 42 : w - 148;
        c.textVCenter(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, lbl, maxLblW), x, y, fh,
            f.editedInGame ? FleetTokens.AMBER : FleetTokens.INK);

        if (f.kind == FieldKind.SWITCH) {
            FleetWidgets.toggleSwitch(c, x + w - 30, y + 9, f.on);
            c.hit2(x, y, w, fh, 86, f.key, "TOGGLE", 0);
        } else if (f.kind == FieldKind.ITEM_LIST || f.kind == FieldKind.MOB_ID || f.kind == FieldKind.ANCHOR) {
            // Picker kinds share the picker button; the field key decides which picker opens.
            float boxW = 140;
            float boxX = x + w - boxW;
            c.roundRect(boxX, y + 4, boxW, 26, 4, FleetTokens.WELL, FleetTokens.AMBER_LINE);
            String val = TextFit.ellipsize(c.text, c.fonts.smallMedium, f.valueText != null ? f.valueText : "Chọn...", boxW - 12);
            c.textBoxCenter(c.fonts.smallMedium, val, boxX, y + 4, boxW, 26, FleetTokens.AMBER);
            // Each picker opens its own modal kind; payload = fieldKey so the modal knows which field.
            CatalogPickerKind pk = pickerKindForKey(f.key);
            c.hit2(boxX, y + 4, boxW, 26, 100, pk.name(), f.key, 0);
        } else if (f.kind == FieldKind.CHOICE) {
            float boxW = 132;
            float boxX = x + w - boxW;
            c.roundRect(boxX, y + 4, boxW, 26, 4, FleetTokens.WELL, FleetTokens.LINE_STRONG);
            String val = TextFit.ellipsize(c.text, c.fonts.smallMedium, f.valueText != null ? f.valueText : "", boxW - 12);
            c.textBoxCenter(c.fonts.smallMedium, val, boxX, y + 4, boxW, 26, FleetTokens.INK);
            c.hit2(boxX, y + 4, boxW, 26, 86, f.key, "NEXT", 0);
        } else {
            // For TIME fields the action strings are "-30" and "+30", while the buttons still show
            // "-" and "+". The handler receives the step text as its payload.
            String stepDown = f.kind == FieldKind.TIME ? "-30" : "-";
            String stepUp = f.kind == FieldKind.TIME ? "+30" : "+";
            float btnS = 22, boxW = 64;
            // Laid out right to left from the row's right edge: plus button, 4px gap, value box,
            // 4px gap, minus button.
            float plusX = x + w - btnS;
            float boxX = plusX - 4 - boxW;
            float minusX = boxX - 4 - btnS;
            
            c.roundRect(minusX, y + 5, btnS, 24, 4, FleetTokens.WELL, FleetTokens.LINE);
            c.textBoxCenter(c.fonts.mono12, "-", minusX, y + 5, btnS, 24, FleetTokens.INK_2);
            c.hit2(minusX, y + 5, btnS, 24, 86, f.key, stepDown, 0);
            
            // Edited-in-game values also get a BAD border on the value box, besides the amber
            // label every row kind uses.
            Color borderCol = f.editedInGame ? FleetTokens.BAD : FleetTokens.LINE_STRONG;
            c.roundRect(boxX, y + 4, boxW, 26, 4, FleetTokens.WELL, borderCol);
            String val = TextFit.ellipsize(c.text, c.fonts.mono12, f.valueText != null ? f.valueText : "", boxW - 8);
            c.textBoxCenter(c.fonts.mono12, val, boxX, y + 4, boxW, 26, FleetTokens.INK);
            // Clicking the value box steps up as well.
            c.hit2(boxX, y + 4, boxW, 26, 86, f.key, stepUp, 0);

            c.roundRect(plusX, y + 5, btnS, 24, 4, FleetTokens.WELL, FleetTokens.LINE);
            c.textBoxCenter(c.fonts.mono12, "+", plusX, y + 5, btnS, 24, FleetTokens.INK_2);
            c.hit2(plusX, y + 5, btnS, 24, 86, f.key, stepUp, 0);
        }
    }

private static float drawLibraryCard(FleetCanvas c, float x, float y, float w, List<LibraryRow> library) {
    c.hLine(x, y, w, FleetTokens.LINE);
    y += 8;
    c.textVCenter(c.fonts.labelUpper, "THƯ VIỆN HỒ SƠ", x, y, 24, FleetTokens.INK_3);

    String curId = currentProfileId(library);
    float dupW = FleetWidgets.buttonWidth(c, null, "Nhân bản", 3);
    FleetWidgets.button(c, x + w - dupW, y, null, "Nhân bản", 3, 88, curId);
    float newW = FleetWidgets.buttonWidth(c, null, "+ Tạo mới", 3);
    FleetWidgets.button(c, x + w - dupW - 6 - newW, y, null, "+ Tạo mới", 3, 0, null);
    // The new-profile hit carries the current profile id as its source.
    c.hit2(x + w - dupW - 6 - newW, y, newW, 24, 87, "", curId, 0);
    y += 26;

    if (library != null) {
        for (int i = 0; i < library.size(); i++) {
            LibraryRow lib = library.get(i);
            float lh = 31;
            // Keep the profile NAME (left) from being clipped by the usage text (right): reserve space
            // for the right-hand usage / action buttons and ellipsize the name to whatever remains.
            float rightPad = 0;
            if (!lib.builtin) {
                // User-created entries are renameable + deletable.
                float delW = FleetWidgets.buttonWidth(c, null, "Xoá", 3);
                FleetWidgets.button(c, x + w - delW, y + 3.5f, null, "Xoá", 3, 90, lib.id);
                float renW = FleetWidgets.buttonWidth(c, null, "Đổi tên", 3);
                FleetWidgets.button(c, x + w - delW - 4 - renW, y + 3.5f, null, "Đổi tên", 3, 0, null);
                c.hit2(x + w - delW - 4 - renW, y + 3.5f, renW, 24, 89, lib.id, lib.name + " (Sửa)", 0);
                // Reserves both buttons, their 4px gap and 6px more, so the name and the row hit
                // stop short of the buttons.
                rightPad = delW + renW + 10;
            } else if (lib.usageText != null) {
                // Usage text is capped at 48% of the card width, and the name gets whatever
                // remains.
                String fitUse = TextFit.ellipsize(c.text, c.fonts.bodyRegular, lib.usageText, w * 0.48f);
                float uw = c.text.width(c.fonts.bodyRegular, fitUse);
                c.textVCenter(c.fonts.bodyRegular, fitUse, x + w - uw, y, lh, FleetTokens.INK_3);
                rightPad = uw + 8;
            }
            String fitName = TextFit.ellipsize(c.text, lib.current ? c.fonts.bodySemiBold : c.fonts.bodyRegular,
                lib.name, Math.max(40, w - rightPad - 4));
            c.textVCenter(lib.current ? c.fonts.bodySemiBold : c.fonts.bodyRegular, fitName,
                x, y, lh, lib.current ? FleetTokens.AMBER : FleetTokens.INK);

            // Separators go only between rows, never after the last one.
            if (i < library.size() - 1) c.hLine(x, y + lh - 1, w, FleetTokens.LINE_SOFT);
            // Row selection uses code 21, the same as "Đổi hồ sơ", with the row's id as payload.
            // The hit ends at rightPad, so it doesn't cover the rename and delete buttons.
            c.hit(x, y, Math.max(40, w - rightPad), lh, 21, lib.id, 0);
            y += lh;
        }
    }
    return y;
}

private static float drawOverrideCard(FleetCanvas c, float x, float y, float w, String note) {
    c.hLine(x, y, w, FleetTokens.LINE);
    y += 8;
    c.text(c.fonts.labelUpper, "CÀI RIÊNG (NÂNG CAO)", x, y, FleetTokens.INK_3);
    y += 20;
    // The note may carry an explicit "\n"; its two parts are drawn on separate lines.
    int nl = note.indexOf('\n');
    if (nl >= 0) {
        c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, note.substring(0, nl), w), x, y, FleetTokens.INK_3);
        c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, note.substring(nl + 1), w), x, y + 18, FleetTokens.INK_3);
        // Two lines take the 18px line step plus 24px, against 24px for a single line.
        y += 42;
    } else {
        c.text(c.fonts.bodyRegular, TextFit.ellipsize(c.text, c.fonts.bodyRegular, note, w), x, y, FleetTokens.INK_3);
        y += 24;
    }
    FleetWidgets.button(c, x, y, null, "Xem và bỏ cài riêng", 0, 106, null);
    return y + 28;
}

// The currently-active entry id, or the first entry if none is flagged (builtin fallback "up-yen").
private static String currentProfileId(List<LibraryRow> lib) {
    if (lib == null || lib.isEmpty()) return "up-yen";
    for (int i = 0; i < lib.size(); i++) {
        if (lib.get(i).current) return lib.get(i).id;
    }
    // If no entry is flagged current, the first entry counts as current.
    return lib.get(0).id;
}

// Id of the library entry AFTER the current one (wrapping), so "Đổi hồ sơ" cycles through
// the library in order. Empty/absent library falls back to "up-yen".
private static String nextProfileId(List<LibraryRow> pcards) {
    if (pcards == null || pcards.isEmpty()) return "up-yen";
    for (int i = 0; i < pcards.size(); i++) {
        // Example: three entries with the last one current. Index 2 + 1 is not < 3, so the first
        // entry's id is returned. With a single entry, its own id comes back.
        if (pcards.get(i).current) return pcards.get(i + 1 < pcards.size() ? i + 1 : 0).id;
    }
    // If no entry is flagged current, the first entry is returned, not the second.
    return pcards.get(0).id;
}

// Choose the picker modal kind from a field key (browse affordances route to their picker).
private static CatalogPickerKind pickerKindForKey(String key) {
    if ("loot.templateIds".equals(key)) return CatalogPickerKind.LOOT_ITEMS;
    if ("hunt.targetTemplateId".equals(key)) return CatalogPickerKind.TARGET_MOB;
    if ("volatile.anchor".equals(key)) return CatalogPickerKind.ANCHOR_MAP;
    // Any other key, including null, opens the sell/drop item picker.
    return CatalogPickerKind.SELL_DROP_ITEMS;
}

private static final int LOOT_GRID = 64;

/**
 * Renders the loot/sell filter modal: a backdrop, a panel with title and close button, a grid of
 * up to 64 item cells (8 per row) whose click toggles the cell, and a "done" button.
 */
public static void renderLootModal(FleetCanvas c, List<LootCell> cells) {
    float sw = c.width(), sh = c.height();
    c.fillRect(0, 0, sw, sh, FleetTokens.BACKDROP);

    float mw = 680, mh = 510;
    // The panel is centred. On a screen narrower than 680 or shorter than 510, mx or my goes
    // negative and the panel extends past both edges.
    float mx = (sw - mw) * 0.5f, my = (sh - mh) * 0.5f;
    c.roundRect(mx, my, mw, mh, 8, FleetTokens.GROUND, FleetTokens.LINE_STRONG);

    c.text(c.fonts.dialogTitle, "Bộ lọc bán / vứt nhanh (64 ô vật phẩm)", mx + 24, my + 20, FleetTokens.INK);
    c.text(c.fonts.smallRegular, "Chọn các vật phẩm tự động bán hoặc vứt khi túi đồ đầy (giới hạn 64 ô theo CustomFilterStore).", mx + 24, my + 48, FleetTokens.INK_3);

    c.icon("close", mx + mw - 36, my + 22, 16, FleetTokens.INK_2);
    // The hit area spans 32×32 around the 16px close icon.
    c.hit(mx + mw - 44, my + 14, 32, 32, 20, null, 0);

    c.hLine(mx, my + 74, mw, FleetTokens.LINE);

    float gx = mx + 24, gy = my + 88, gap = 6;
    // 8 columns across the grid area.
    float cellW = (mw - 48 - gap * 7) / 8f;
    float cellH = 38;
    if (cells != null) {
        // Cells past the 64th are neither drawn nor clickable. Eight rows of 38px plus 7 gaps of
        // 6px end 346px below gy (my + 434), above the footer line at my + 458.
        for (int i = 0; i < cells.size() && i < LOOT_GRID; i++) {
            LootCell cell = cells.get(i);
            int col = i % 8, row = i / 8;
            float cx = gx + col * (cellW + gap);
            float cy = gy + row * (cellH + gap);

            boolean sel = cell.selected;
            c.roundRect(cx, cy, cellW, cellH, 4, sel ? FleetTokens.AMBER_WASH : FleetTokens.WELL, sel ? FleetTokens.AMBER_LINE : FleetTokens.LINE);
            String fitCell = TextFit.ellipsize(c.text, c.fonts.microMedium, cell.name, cellW - 8);
            c.textBoxCenter(c.fonts.microMedium, fitCell, cx + 2, cy, cellW - 4, cellH, sel ? FleetTokens.AMBER : FleetTokens.INK_2);

            // The payload is the cell's templateId, so the click identifies the item rather than
            // its grid position.
            c.hit(cx, cy, cellW, cellH, 37, null, cell.templateId);
        }
    }

    c.hLine(mx, my + mh - 52, mw, FleetTokens.LINE);
    c.textVCenter(c.fonts.smallRegular, "Đã chọn các mục tự bán khi về làng", mx + 24, my + mh - 52, 52, FleetTokens.INK_2);
    float doneW = FleetWidgets.buttonWidth(c, "check", "Xong", 1);
    FleetWidgets.button(c, mx + mw - 24 - doneW, my + mh - 40, "check", "Xong", 1, 20, null);
}

}
