package xyz.torravia.multi.ui.fleet.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;

/** The widget vocabulary: pure emitters onto a {@link FleetCanvas}. {@code button} sizes are content-hugging;
 *  {@link #buttonWidth} lets callers lay out rows of buttons before emitting. */
public final class FleetWidgets {

    private FleetWidgets() {}

    /** Variant ids. */
    public static final int BTN_OUTLINE = 0;
    public static final int BTN_PRIMARY = 1;
    public static final int BTN_QUIET = 2;
    public static final int BTN_SM = 3;
    public static final int BTN_SM_PRIMARY = 4;
    public static final int BTN_SM_QUIET = 5;

    /** Content-hugged width measured from a <b>variant</b> id, i.e. without emitting.
     *  Use to position a row before drawing it. */
    public static float buttonWidth(FleetCanvas c, String icon, String label, int variant) {
        // Any id other than the three small ones measures at standard size, and only PRIMARY and
        // SM_PRIMARY switch to the semi-bold font, so an unknown id measures as a standard outline
        // button.
        boolean small = variant == BTN_SM || variant == BTN_SM_PRIMARY || variant == BTN_SM_QUIET;
        boolean primary = variant == BTN_PRIMARY || variant == BTN_SM_PRIMARY;
        return measureButtonWidth(c, icon, label, small, primary);
    }

    /** Content-hugged button width without emitting (handy for laying out rows). */
    public static float measureButtonWidth(FleetCanvas c, String icon, String label, boolean small) {
        return measureButtonWidth(c, icon, label, small, false);
    }

    /** Content-hugged button width; {@code primary} measures with the semi-bold font. */
    public static float measureButtonWidth(FleetCanvas c, String icon, String label, boolean small,
                                            boolean primary) {
        // Font choice must match button2 exactly, or the measured width drifts from the drawn text
        // width.
        BitmapFont f = small
                ? (primary ? c.fonts.smallSemiBold : c.fonts.smallMedium)
                : (primary ? c.fonts.bodySemiBold : c.fonts.bodyMedium);
        float padX = small ? 8f : 10f;
        // Worked example: standard button, icon "x" and a 40px label gives 20 + 16 + 6 + 40 = 82.
        float w = padX * 2;
        // The 6px gap is only added when both icon and label are present; a null or empty label
        // with an icon yields padX*2 + 16.
        if (icon != null && !icon.isEmpty()) {
            w += 16;
            if (label != null && !label.isEmpty()) w += 6;
        }
        if (label != null && !label.isEmpty()) w += c.text.width(f, label);
        // Rounded so consecutive buttons in a row land on whole pixels; buttonFixed2 takes this
        // width as-is.
        return Math.round(w);
    }

    /** Standard-height button, content-hugged width; emits a hit zone tagged {@code hitKind}/{@code hitArg}.
     *  {@code variant} ∈ BTN_*. Returns the width used. */
    public static float button(FleetCanvas c, float x, float y, String icon, String label, int variant,
                               int hitKind, String hitArg) {
        return button2(c, x, y, icon, label, variant, hitKind, hitArg, null, 0);
    }

    /** As {@link #button}, with a full hit-zone tuple ({@code hitArg2}/{@code intArg}); {@code hitKind}
     *  0 = inert (painted only). */
    public static float button2(FleetCanvas c, float x, float y, String icon, String label, int variant,
                                int hitKind, String hitArg, String hitArg2, int intArg) {
        // Same variant decoding as buttonWidth, so a width measured there equals the width this
        // returns.
        boolean small = variant == BTN_SM || variant == BTN_SM_PRIMARY || variant == BTN_SM_QUIET;
        boolean primary = variant == BTN_PRIMARY || variant == BTN_SM_PRIMARY;
        boolean quiet = variant == BTN_QUIET || variant == BTN_SM_QUIET;
        float h = small ? 24 : 28;
        float w = measureButtonWidth(c, icon, label, small, primary);
        return buttonFixed2(c, x, y, w, h, icon, label, primary, quiet, small, hitKind, hitArg, hitArg2, intArg);
    }

    /** Explicit-width button; {@code variant} ∈ BTN_* selects size, fill and the quiet style.
     *  Height follows the variant (24 small, 28 standard). */
    public static float buttonFixed(FleetCanvas c, float x, float y, float w, String icon, String label,
                                    int variant, int hitKind, String hitArg) {
        boolean small = variant == BTN_SM || variant == BTN_SM_PRIMARY || variant == BTN_SM_QUIET;
        boolean primary = variant == BTN_PRIMARY || variant == BTN_SM_PRIMARY;
        boolean quiet = variant == BTN_QUIET || variant == BTN_SM_QUIET;
        return buttonFixed(c, x, y, w, small ? 24 : 28, icon, label, primary, quiet, small, hitKind, hitArg);
    }

    @SuppressWarnings("java:S107")
    public static float buttonFixed(FleetCanvas c, float x, float y, float w, float h,
                                    String icon, String label, boolean primary, boolean quiet,
                                    boolean small, int hitKind, String hitArg) {
        return buttonFixed2(c, x, y, w, h, icon, label, primary, quiet, small, hitKind, hitArg, null, 0);
    }

    /** As {@link #buttonFixed}, with a full hit-zone tuple. {@code hitKind} 0 paints the button but emits
     *  no hit zone and shows no hover or press feedback. */
    @SuppressWarnings("java:S107")
    public static float buttonFixed2(FleetCanvas c, float x, float y, float w, float h,
                                     String icon, String label, boolean primary, boolean quiet,
                                     boolean small, int hitKind, String hitArg, String hitArg2, int intArg) {
        boolean interactive = hitKind != 0;
        // Press is only checked inside hover, so a press that has left the rect shows no press
        // shade.
        boolean hov = interactive && c.isHovered(x, y, w, h);
        boolean prs = hov && c.isPressed(x, y, w, h);
        Color bg = primary
                ? (prs ? FleetTokens.AMBER_PRESS : hov ? FleetTokens.AMBER_HOVER : FleetTokens.AMBER)
                : (prs ? FleetTokens.PRESS : hov ? FleetTokens.HOVER : FleetTokens.TRANSPARENT);
        // Quiet non-primary buttons draw no border until hovered; the null border relies on
        // roundRect skipping the stroke.
        Color border = primary
                ? (prs ? FleetTokens.AMBER_PRESS : hov ? FleetTokens.AMBER_HOVER : FleetTokens.AMBER)
                : (quiet ? (hov ? FleetTokens.LINE_SOFT : null)
                : (hov ? FleetTokens.BORDER_HOVER : FleetTokens.LINE_STRONG));
        Color fg = primary ? FleetTokens.AMBER_INK : (quiet && !hov ? FleetTokens.INK_2 : FleetTokens.INK);
        BitmapFont f = small
                ? (primary ? c.fonts.smallSemiBold : c.fonts.smallMedium)
                : (primary ? c.fonts.bodySemiBold : c.fonts.bodyMedium);

        c.roundRect(x, y, w, h, 4, bg, border);

        // content: 16px icon + 6px gap + text, centered
        float contentW = 0;
        if (icon != null && !icon.isEmpty()) {
            contentW += 16;
            if (label != null && !label.isEmpty()) contentW += 6;
        }
        if (label != null && !label.isEmpty()) contentW += c.text.width(f, label);
        // Content is centred in w, so with a fixed width narrower than the content cx moves left
        // of x and text overflows.
        float cx = Math.round(x + (w - contentW) / 2);
        // Pressed content drops 1px to read as pushed; the background itself does not move.
        float oy = prs ? 1 : 0;
        if (icon != null && !icon.isEmpty()) {
            c.icon(icon, cx, Math.round(y + oy + (h - 16) / 2), 16, fg);
            // Advance 16px icon plus the 6px gap, matching the measured layout.
            cx += 22;
        }
        if (label != null && !label.isEmpty()) c.textVCenter(f, label, cx, y + oy, h, fg);
        // The hit zone is emitted after painting, and only when hitKind is non-zero.
        if (interactive) c.hit2(x, y, w, h, hitKind, hitArg, hitArg2, intArg);
        return w;
    }

    /** Row background for hover/press feedback: returns the press shade while pressed, the hover shade
     *  while hovered, else {@code normal}. It is a pure colour picker; the caller emits the geometry next. */
    public static Color rowBg(FleetCanvas c, float x, float y, float w, float h, Color normal) {
        // Unlike buttons, a press shade wins even without a hover check here.
        return c.isPressed(x, y, w, h) ? FleetTokens.PRESS
                : c.isHovered(x, y, w, h) ? FleetTokens.HOVER : normal;
    }

    /** Filled state chip: bg = amber wash, tone wash or raise; fg = amber, tone text or ink 2; radius 2,
     *  padX 6, upper-cased label. {@code amber} forces the amber wash/ink. Returns width used. */
    public static float chip(FleetCanvas c, float x, float y, String label, FleetTone tone, boolean amber) {
        String upper = label != null ? label.toUpperCase() : "";
        float textW = c.text.width(c.fonts.chipUpper, upper);
        // Width is the upper-cased text plus 6px padding each side, e.g. 30px text gives 42.
        float w = Math.round(textW + 12);
        float h = 20;
        Color bg = amber ? FleetTokens.AMBER_WASH
                : (tone != null ? FleetTokens.toneWash(tone) : FleetTokens.RAISE);
        Color fg = amber ? FleetTokens.AMBER
                : (tone != null ? FleetTokens.toneTextColor(tone) : FleetTokens.INK_2);
        c.roundRect(x, y, w, h, 2, bg, null);
        c.textVCenter(c.fonts.chipUpper, upper, x + 6, y, h, fg);
        return w;
    }

    /** Square status glyph of the given size (no text). */
    public static void statusSquare(FleetCanvas c, float x, float y, float size, FleetTone tone, boolean amber) {
        c.fillRect(x, y, size, size, amber ? FleetTokens.AMBER : FleetTokens.toneColor(tone));
    }

    /** 6 pips 6x12 with a 3px gap (stride 9); returns total width 51. */
    public static float tally6(FleetCanvas c, float x, float y, List<FleetTone> tones) {
        for (int i = 0; i < 6; i++) {
            // Missing or null list entries pad with OK so exactly six pips always draw; entries
            // past six are ignored.
            FleetTone t = (tones != null && i < tones.size()) ? tones.get(i) : FleetTone.OK;
            c.fillRect(x + i * 9, y, 6, 12, FleetTokens.toneColor(t));
        }
        // Width is fixed: 5 strides of 9 plus the last 6px pip = 51.
        return 51;
    }

    /** Avatar tile: custom texture or a coloured monogram, an amber lead ring (+3, r3) when {@code lead},
     *  and an optional tone dot in the bottom-right corner. */
    public static void avatar(FleetCanvas c, float x, float y, float size, String accountId,
                              String nameOrClass, boolean lead, FleetTone dotTone) {
        if (lead) {
            // The ring sits 3px outside the tile, so callers need 3px clearance around the avatar.
            c.roundRect(x - 3, y - 3, size + 6, size + 6, 3, null, FleetTokens.AMBER);
        }
        // A custom avatar texture wins; otherwise fall back to the synthetic monogram.
        TextureRegion custom = c.avatars != null && accountId != null ? c.avatars.avatar(accountId) : null;
        // The monogram key falls back to accountId when no name or class is given.
        String key = nameOrClass != null && !nameOrClass.isEmpty() ? nameOrClass : accountId;
        if (custom != null) {
            c.texture(custom, x, y, size, size, FleetTokens.WHITE);
        } else {
            Color bg = FleetTokens.avatarColor(key);
            String code = FleetTokens.avatarCode(key);
            // Font thresholds: 38 and above large, 26 and below small, else medium.
            BitmapFont f = size >= 38 ? c.fonts.avCodeLg
                    : (size <= 26 ? c.fonts.avCodeSm : c.fonts.avCode);
            c.roundRect(x, y, size, size, 2, bg, null);
            c.textBoxCenter(f, code, x, y, size, size, FleetTokens.AV_TEXT);
        }
        if (dotTone != null) {
            float dot = size <= 26 ? 8 : 10;
            // The dot overhangs the tile corner by 2px; the GROUND square 2px larger on each side
            // cuts it out of the tile.
            float dx = x + size - dot + 2;
            float dy = y + size - dot + 2;
            c.fillRect(dx - 2, dy - 2, dot + 4, dot + 4, FleetTokens.GROUND);
            c.fillRect(dx, dy, dot, dot, FleetTokens.toneColor(dotTone));
        }
    }

    /** Full-width wash panel: 3px left stripe, tinted fill, icon + ink message, optional small
     *  button. {@code bodyText}/{@code btnLabel} may be null. */
    @SuppressWarnings("java:S107")
    public static void callout(FleetCanvas c, float x, float y, float w, float h, FleetTone tone,
                               String iconName, String boldPrefix, String bodyText,
                               String btnIcon, String btnLabel, int hitKind, String hitArg) {
        Color wash = FleetTokens.toneWash(tone);
        Color accent = FleetTokens.toneColor(tone);
        c.fillRect(x, y, w, h, wash);
        c.fillRect(x, y, 3, h, accent);
        float tx = x + 14;
        if (iconName != null && !iconName.isEmpty()) {
            c.icon(iconName, tx, y + (h - 16) / 2, 16, accent);
            tx += 26;
        }
        // The button is measured before text so the text can be ellipsized to stop 10px short of
        // it.
        float bw = btnLabel != null && !btnLabel.isEmpty()
                ? measureButtonWidth(c, btnIcon, btnLabel, true) : 0;
        float rightLimit = bw > 0 ? x + w - 14 - bw - 10 : x + w - 14;
        if (boldPrefix != null && !boldPrefix.isEmpty()) {
            String fitBold = TextFit.ellipsize(c.text, c.fonts.bodySemiBold, boldPrefix,
                    Math.max(0, rightLimit - tx));
            c.textVCenter(c.fonts.bodySemiBold, fitBold, tx, y, h, FleetTokens.INK);
            tx += c.text.width(c.fonts.bodySemiBold, fitBold) + 6;
        }
        // Body text is skipped when 16px or less is left, rather than drawing a lone ellipsis.
        if (bodyText != null && !bodyText.isEmpty() && rightLimit - tx > 16) {
            c.textVCenter(c.fonts.bodyRegular,
                    TextFit.ellipsize(c.text, c.fonts.bodyRegular, bodyText, rightLimit - tx),
                    tx, y, h, FleetTokens.INK);
        }
        if (bw > 0) {
            // Same x and width as measured above, vertically centred at the 24px small height.
            button(c, x + w - 14 - bw, y + (h - 24) / 2, btnIcon, btnLabel, BTN_SM, hitKind, hitArg);
        }
    }

    /** Meter: 10px mono label + 4px bar; fill = percent of the track; fill color: {@code isLow} -> BAD,
     *  else {@code isMp} -> INFO, otherwise OK. */
    @SuppressWarnings("java:S107")
    public static void meter(FleetCanvas c, float x, float y, float w, String label, int percent,
                             boolean isMp, boolean isLow) {
        c.text(c.fonts.mono10, label, x, y, FleetTokens.INK_3);
        float lw = label != null ? c.text.width(c.fonts.mono10, label) : 0;
        // Track starts at least 20px in, or 6px after a wider label.
        float offX = Math.max(20, lw + 6);
        float trackX = x + offX;
        // Track is at least 12px wide, so with a long label it can run past w.
        float trackW = Math.max(12, w - offX);
        float trackY = y + 3;
        c.fillRect(trackX, trackY, trackW, 4, FleetTokens.METER_BG);
        // Percent is clamped to 0..100 so the fill never leaves the track.
        int clamped = Math.max(0, Math.min(100, percent));
        if (clamped > 0) {
            // Low reads BAD; MP is its own lane so it takes INFO; otherwise OK.
            Color barCol = isLow ? FleetTokens.BAD
                    : isMp ? FleetTokens.INFO : FleetTokens.OK;
            c.fillRect(trackX, trackY, trackW * (clamped / 100f), 4, barCol);
        }
    }

    /** 4px progress bar; fill is amber or green per {@code amber}. */
    public static void progressBar(FleetCanvas c, float x, float y, float w, float ratio, boolean amber) {
        c.fillRect(x, y, w, 4, FleetTokens.PRESS);
        // Zero, negative and NaN ratios draw only the track; ratios above 1 fill it fully.
        if (ratio > 0) {
            float clamped = Math.max(0, Math.min(1, ratio));
            c.fillRect(x, y, w * clamped, 4, amber ? FleetTokens.AMBER : FleetTokens.OK);
        }
    }

    /** On/off switch: 30x16 track (r8), 12px pill knob at left=2/right=16; no label, no hit zone. */
    public static void toggleSwitch(FleetCanvas c, float x, float y, boolean on) {
        toggleSwitch(c, x, y, on, null, 0, null);
    }

    /** On/off switch with an optional label 8px right of the track; with {@code hitKind != 0} it emits a
     *  hit zone over track and label and the track shade is hover-driven. */
    public static void toggleSwitch(FleetCanvas c, float x, float y, boolean on, String label, int hitKind, String hitArg) {
        // A null label adds no width, but an empty label still adds the 8px gap to the hit zone.
        float totalW = 30 + (label != null ? 8 + c.text.width(c.fonts.bodyRegular, label) : 0);
        boolean hov = hitKind != 0 && c.isHovered(x, y, totalW, 16);
        Color bg, knob;
        if (on) {
            bg = hov ? FleetTokens.AMBER_HOVER : FleetTokens.AMBER;
            knob = FleetTokens.AMBER_INK;
        } else {
            bg = hov ? FleetTokens.LINE_STRONG : FleetTokens.PRESS;
            knob = FleetTokens.INK_3;
        }
        c.roundRect(x, y, 30, 16, 8, bg, null);
        // Knob at x+16 when on leaves 2px to the right edge of the 30px track.
        c.roundRect(on ? x + 16 : x + 2, y + 2, 12, 12, 6, knob, null);
        if (label != null && !label.isEmpty()) c.textVCenter(c.fonts.bodyRegular, label, x + 38, y, 16, FleetTokens.INK);
        // Uses hit rather than hit2 with a zero int argument.
        if (hitKind != 0) c.hit(x, y, totalW, 16, hitKind, hitArg, 0);
    }

    /** Alias of {@link #checkBox}. */
    public static void checkbox(FleetCanvas c, float x, float y, boolean checked) {
        checkBox(c, x, y, checked);
    }

    /** 16x16 toggle: checked = amber fill + amber stroke + amber_ink 12px "✓"; unchecked = well + strong stroke. */
    public static void checkBox(FleetCanvas c, float x, float y, boolean checked) {
        if (checked) {
            c.fillRect(x, y, 16, 16, FleetTokens.AMBER);
            c.strokeRect(x, y, 16, 16, 1, FleetTokens.AMBER);
            c.icon("check", x + 2, y + 2, 12, FleetTokens.AMBER_INK);
        } else {
            c.fillRect(x, y, 16, 16, FleetTokens.WELL);
            c.strokeRect(x, y, 16, 16, 1, FleetTokens.LINE_STRONG);
        }
    }
}
