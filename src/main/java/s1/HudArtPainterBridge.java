/*
 * Draws numbered HUD elements from atlas art. It returns false whenever the art it needs is
 * missing or not approved, so the caller draws that element itself. paint routes each id to one of
 * five paths: the topbar, the HP/MP/EXP bars, the static mini-map, the skill slots, or generic
 * buttons. Every path scales cells by the catalog's pixel density and centres them in the given
 * bounds. Buttons and skill slots get their state and frame from the per-id press animators. Bars
 * read live numbers from the player character. The debug-only fields remember the last printed
 * values, so each log line appears only when something changes.
 */
package s1;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import s1.javax.microedition.lcdui.Graphics;
import s1.xyz.torravia.ui.HudLayout;
import s1.xyz.torravia.ui.hud.HudAtlas;
import s1.xyz.torravia.ui.hud.HudCatalog;
import s1.xyz.torravia.ui.hud.HudDrawMath;
import s1.xyz.torravia.ui.hud.HudPressAnimators;
import s1.xyz.torravia.ui.hud.HudSelection;
import s1.xyz.torravia.ui.hud.PressAnimator;

/**
 * Draws HUD elements from the {@link HudAtlas} art and returns false for
 * anything it leaves to the legacy HUD.
 *
 * <p>If painting throws, this painter disables itself for the rest of the
 * session and the legacy HUD takes over.
 */
final class HudArtPainterBridge implements HudArtPainter {

    /**
     * HP ratio below which the pulse overlay is drawn on the HP bar. For example, 29 of 100 HP
     * (0.29) pulses and 30 of 100 (0.30) does not.
     */
    private static final float LOW_HP_THRESHOLD = 0.30f;
    /** Icon edge as a fraction of the button's smaller side. */
    private static final float ICON_FRACTION = 0.55f;

    /**
     * Read once when the class loads, and only the exact string "true" turns it on. It gates the
     * skill-bar and bar-value logging below.
     */
    private static final boolean DEBUG =
            "true".equals(System.getProperty("nso.hud.debug"));

    /**
     * Supplies catalog elements, texture regions, nine-slice pieces and the pixel density used by
     * every draw path.
     */
    private final HudAtlas atlas;
    /**
     * Gives the animator for a given id, which picks the base state and frame for buttons and
     * skill slots.
     */
    private final HudPressAnimators pressAnimators;
    /** Hide the d-pad buttons while the joystick owns movement. */
    private final boolean joystickReplacesDpad;
    /**
     * The last printed skill-bar line. It starts as null, so the first line built with debugging
     * on is always printed.
     */
    private String loggedSkillBar;

    HudArtPainterBridge(HudAtlas atlas, HudPressAnimators pressAnimators,
                        boolean joystickReplacesDpad) {
        this.atlas = atlas;
        this.pressAnimators = pressAnimators;
        this.joystickReplacesDpad = joystickReplacesDpad;
    }

    @Override
    public boolean paint(int id, mGraphics graphics, int x, int y, int w, int h) {
        // Only RuntimeException is caught here, so Errors still propagate out of paint.
        try {
            return paintUnsafe(id, graphics, x, y, w, h);
        } catch (RuntimeException e) {
            // Disable on the first exception and return false so the
            // legacy HUD draws this element.
            System.err.println("hud v1: painter failed, falling back to the legacy HUD for the rest of this session: " + e);
            e.printStackTrace();
            // Clearing the shared painter reference here is what makes the fallback last for the
            // session, not just for this element.
            HudSuppression.painter = null;
            return false;
        }
    }

    private boolean paintUnsafe(int id, mGraphics graphics, int x, int y, int w, int h) {
        // The topbar is handled before the joystick and catalog checks because it has its own
        // fallback path, which reports true even without topbar art.
        if (id == 21) {
            return drawTopbar(graphics, x, y, w, h);
        }
        // Under the joystick the d-pad buttons are left to the legacy HUD.
        if (joystickReplacesDpad && isDpadButton(id)) {
            return false;
        }
        // The numeric id is mapped to a catalog name. A null element sends every non-topbar id
        // back to the caller.
        HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(id));
        if (el == null) {
            return false; // un-approved or absent → classic button
        }
        // The order of these checks matters: bars and the mini-map are taken out before the 11–15
        // range, and every other id falls through to drawButton.
        if (id == 17 || id == 18 || id == 19) {
            return drawBar(el, id, graphics, x, y, w, h);
        }
        if (id == 16) {
            return drawStatic(el, graphics, x, y, w, h);
        }
        if (id >= 11 && id <= 15) {
            return drawSkillSlot(el, id, graphics, x, y, w, h);
        }
        return drawButton(el, id, graphics, x, y, w, h);
    }

    /**
     * Ids 1 to 5 are the d-pad buttons. They are skipped only when the joystick flag was set at
     * construction.
     */
    private static boolean isDpadButton(int id) {
        return id == 4 || id == 5
                || id == 1 || id == 2
                || id == 3;
    }

    private boolean drawTopbar(mGraphics graphics, int x, int y, int w, int h) {
        HudCatalog.Element el = atlas.catalog.element("topbar");
        if (el != null) {
            return drawStatic(el, graphics, x, y, w, h);
        }
        // No topbar art: draw the legacy topbar image with the bars on
        // top of it and report it painted.
        if (GameScr.imgTopBar != null) {
            graphics.canvas.drawImage(GameScr.imgTopBar, x, y, 20);
        }
        // The bars are drawn over the legacy image in the order EXP, HP, MP, at their HudLayout
        // positions, since paint only received the topbar's bounds.
        redrawBarOnTop(19, graphics);
        redrawBarOnTop(17, graphics);
        redrawBarOnTop(18, graphics);
        return true;
    }

    /** Redraw a visible bar over the topbar at its layout position. */
    private void redrawBarOnTop(int barId, mGraphics graphics) {
        // Hidden bars are skipped, and drawBar's result is ignored, so a bar without approved idle
        // art is simply left out here.
        if (!HudLayout.visible[barId]) return;
        HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(barId));
        if (el == null) return;
        drawBar(el, barId, graphics,
                HudLayout.x[barId], HudLayout.y[barId], HudLayout.w[barId], HudLayout.h[barId]);
    }

    private boolean drawButton(HudCatalog.Element el, int id, mGraphics graphics,
                               int x, int y, int w, int h) {
        PressAnimator anim = pressAnimators.animatorFor(id);
        // The state id comes from the animator. If that state is not approved, the whole button
        // goes back to the caller, icon included.
        HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
        if (!approved(state)) {
            return false;
        }
        // The frame is drawn first and the icon on top of it. A missing icon name or region still
        // counts as painted.
        drawCell(state, cellOf(state, anim), graphics, x, y, w, h);
        String iconName = iconNameFor(el, id);
        if (iconName != null) {
            TextureRegion icon = atlas.iconRegion(iconName);
            if (icon != null) {
                drawIcon(icon, graphics, x, y, w, h);
            }
        }
        return true;
    }

    /** Buttons 7 and 8 choose between their icon and empty icon from
     *  GameScr.r and GameScr.q. */
    private String iconNameFor(HudCatalog.Element el, int id) {
        if (id == 7) {
            return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.r);
        }
        if (id == 8) {
            return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.q);
        }
        return el.icon;
    }

    private void drawIcon(TextureRegion icon, mGraphics graphics,
                          int x, int y, int w, int h) {
        // Example: bounds 40x34 give iw = 34 × 0.55 = 18.7. A 32x16 region gives aspect 0.5, so ih
        // = 9.35. That places it at dx = x + 10.65 and dy = y + 12.325. A zero-width region is
        // treated as square.
        float iw = Math.min(w, h) * ICON_FRACTION;
        float aspect = icon.getRegionWidth() <= 0 ? 1f
                : (float) icon.getRegionHeight() / icon.getRegionWidth();
        float ih = iw * aspect;
        float dx = x + (w - iw) / 2f;
        float dy = y + (h - ih) / 2f;
        graphics.canvas.drawTexture(icon, dx, dy, iw, ih);
    }

    /** A skill slot: the art frame fitted to the cell, with the animated
     *  "selected" frame on top when the slot holds the active skill. */
    private boolean drawSkillSlot(HudCatalog.Element el, int id, mGraphics graphics,
                                  int x, int y, int w, int h) {
        PressAnimator anim = pressAnimators.animatorFor(id);
        HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
        if (!approved(state)) {
            return false;
        }
        drawCell(state, cellOf(state, anim), graphics, x, y, w, h);
        // Ids 11 to 15 become slot indices 0 to 4 into the on-screen skill array.
        int slot = id - 11;
        if (isSlotSelected(slot)) {
            HudCatalog.State selected = el.state("selected");
            if (approved(selected)) {
                // Milliseconds from the nano clock drive the clip, so the selected frame animates
                // by wall time, not by frame count.
                long now = TimeUtils.nanoTime() / 1_000_000L;
                drawCell(selected, selected.clip.cellAt(now), graphics, x, y, w, h);
            }
        }
        return true;
    }

    private boolean isSlotSelected(int slot) {
        Skill[] onScreen = SkillShortcuts.onScreenSkill;
        // Compares object identity with the character's active skill, after guarding against a
        // null array, a short array and an empty slot.
        boolean isMySkill = onScreen != null && slot < onScreen.length
                && onScreen[slot] != null
                && onScreen[slot] == Char.getMyChar().myskill;
        // Called on every selection check, but it prints only when the built line differs from the
        // last one.
        logSkillBarOnce(onScreen);
        return HudSelection.isSkillSelected(isMySkill);
    }

    /** Prints the skill bar slots and the active skill once per change,
     *  when debugging is on. */
    private void logSkillBarOnce(Skill[] onScreen) {
        if (!DEBUG) return;
        if (onScreen == null) return;
        // The character may be null here; that case is logged as "null" rather than failing.
        Skill my = Char.getMyChar() == null ? null : Char.getMyChar().myskill;
        StringBuilder sb = new StringBuilder("hud v1: skill bar myskill=")
                .append(identity(my));
        for (int i = 0; i < onScreen.length; i++) {
            sb.append(" [").append(i).append("]=").append(identity(onScreen[i]));
        }
        String line = sb.toString();
        if (line.equals(loggedSkillBar)) return;
        loggedSkillBar = line;
        System.out.println(line);
    }

    private static String identity(Skill skill) {
        if (skill == null) return "null";
        // Produces text such as "id7@1b6d3586", using "?" when the skill has no template. The hash
        // tells apart two skill objects that share a template.
        return (skill.template != null ? "id" + skill.template.id : "?")
                + "@" + Integer.toHexString(System.identityHashCode(skill));
    }

    // ---- bars (idle + fill + state overlay) -----------------------------

    // Debug-only log of the bar numbers, printed only when they change.
    private final long[] loggedCurrent = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    /**
     * These arrays are indexed by id − 17 (0 HP, 1 MP, 2 EXP). The MIN_VALUE seeds make sure the
     * first reading for each bar is always printed.
     */
    private final long[] loggedMax = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    private static final String[] BAR_NAMES = {"HP", "MP", "EXP"};

    private boolean drawBar(HudCatalog.Element el, int id, mGraphics graphics,
                            int x, int y, int w, int h) {
        // The idle state is required; the fill and the pulse are optional layers drawn over it.
        HudCatalog.State idle = el.state("idle");
        if (!approved(idle)) {
            return false;
        }
        // The idle frame draws in full bounds.
        drawNineSliceFull(el, idle, idle.clip.cellAt(0), graphics, x, y, w, h);

        // A ratio of zero skips the fill entirely, so an empty bar shows only its idle frame.
        float ratio = ratioFor(id);
        HudCatalog.State fill = el.state("fill");
        if (approved(fill) && ratio > 0f) {
            drawBarFillClipped(fill, fill.clip.cellAt(0), graphics, x, y, w, h, ratio, id);
        }
        // Because ratioFor returns 0 when there is no character, the HP bar pulses in that case as
        // well.
        if (id == 17 && ratio < LOW_HP_THRESHOLD) {
            HudCatalog.State pulse = el.state("low-hp-pulse");
            if (approved(pulse)) {
                long now = TimeUtils.nanoTime() / 1_000_000L;
                drawNineSliceFull(el, pulse, pulse.clip.cellAt(now), graphics, x, y, w, h);
            }
        }
        return true;
    }

    /** The current fill ratio of the player's HP, MP or EXP bar. */
    private float ratioFor(int id) {
        Char me = Char.getMyChar();
        // Without a character, every bar reports zero.
        if (me == null) return 0f;
        switch (id) {
            case 17: {
                // HP goes through the overflow-guarded ratio, while MP and EXP use the plain
                // ratio.
                float r = HudSelection.ratioWithHpOverflowGuard(me.cHp, me.cMaxHp);
                logBarOnce(id, me.cHp, me.cMaxHp, r);
                return r;
            }
            case 18: {
                float r = HudSelection.ratio(me.cMP, me.cMaxMP);
                logBarOnce(id, me.cMP, me.cMaxMP, r);
                return r;
            }
            case 19: {
                // The EXP maximum comes from the level table. A level outside the table gives a
                // max of 0, and that is passed to HudSelection.ratio.
                long max = me.clevel >= 0 && me.clevel < GameScr.exps.length
                        ? GameScr.exps[me.clevel] : 0L;
                float r = HudSelection.ratio(me.ae, max);
                logBarOnce(id, me.ae, max, r);
                return r;
            }
            default:
                return 0f;
        }
    }

    private void logBarOnce(int id, long current, long max, float ratio) {
        if (!DEBUG) return;
        // Only ratioFor calls this, and only with ids 17 to 19, so the index stays between 0 and
        // 2.
        int i = id - 17;
        if (loggedCurrent[i] == current && loggedMax[i] == max) return;
        loggedCurrent[i] = current;
        loggedMax[i] = max;
        System.out.println("hud v1: bar " + BAR_NAMES[i] + " current=" + current
                + " max=" + max + " ratio=" + ratio);
    }

    /** 9-slice the frame across the full width, at its fitted height.
     *  Without a nine-slice the cell draws whole. */
    private void drawNineSliceFull(HudCatalog.Element el, HudCatalog.State state,
                                   int cell, mGraphics graphics,
                                   int x, int y, int w, int h) {
        // Only a vertical fit is applied. The width comes from stretching the middle slice, so the
        // height follows the bounds' height alone.
        float vScale = HudDrawMath.verticalFitScale(h, state.designHeight);
        float dh = HudDrawMath.drawHeight(state.frameHeight,
                atlas.catalog.pixelDensity, vScale);
        float dy = HudDrawMath.centeredY(y, h, dh);
        HudCatalog.NineSlice ns = el.nineSlice;
        if (ns == null) {
            drawCell(state, cell, graphics, x, y, w, h);
            return;
        }
        // Each cap is converted from atlas pixels to design units by dividing by the density, then
        // clamped against the width.
        float[] caps = clampedCaps(ns, w);
        float capL = caps[0], capR = caps[1];
        // Example: w = 100 with caps of 12 and 12 leaves a 76-wide middle. Caps that fill the
        // width leave 0, and the middle is skipped.
        float midW = Math.max(0f, w - capL - capR);
        TextureRegion[] slices = atlas.nineSliceCell(state, cell);
        // With no slice regions nothing is drawn, yet drawBar still reports the bar as painted.
        if (slices == null) return;
        if (capL > 0 && slices[0] != null) {
            graphics.canvas.drawTexture(slices[0], x, dy, capL, dh);
        }
        if (midW > 0 && slices[1] != null) {
            graphics.canvas.drawTexture(slices[1], x + capL, dy, midW, dh);
        }
        if (capR > 0 && slices[2] != null) {
            graphics.canvas.drawTexture(slices[2], x + w - capR, dy, capR, dh);
        }
    }

    /** The fill clipped from the left to the ratio. The visible width is
     *  rounded up so any non-zero ratio shows at least one pixel. */
    private void drawBarFillClipped(HudCatalog.State fill, int cell, mGraphics graphics,
                                    int x, int y, int w, int h, float ratio, int id) {
        // Rounding up means any positive ratio shows at least one pixel. Example: w = 80 with a
        // ratio of 0.01 gives 0.8, which becomes 1 pixel; a ratio of 0.5 gives 40.
        int visibleW = (int) Math.ceil(w * ratio);
        if (visibleW <= 0) return;
        logFillWidthOnce(id, visibleW);
        float vScale = HudDrawMath.verticalFitScale(h, fill.designHeight);
        float dh = HudDrawMath.drawHeight(fill.frameHeight,
                atlas.catalog.pixelDensity, vScale);
        float dy = HudDrawMath.centeredY(y, h, dh);
        // One whole region drawn at full width and cut by the clip rectangle.
        TextureRegion region = atlas.cellRegion(fill, cell);
        if (region == null) return;
        // The current clip is saved so it can be restored exactly. The finally block keeps an
        // exception from leaving later drawing clipped to the bar.
        Graphics shim = graphics.canvas;
        int prevX = shim.getClipX(), prevY = shim.getClipY();
        int prevW = shim.getClipWidth(), prevH = shim.getClipHeight();
        // The clip's top truncates dy and its height rounds dh up, so the clip always spans the
        // drawn fill vertically.
        shim.setClip(x, (int) dy, visibleW, (int) Math.ceil(dh));
        try {
            // The texture is drawn at the full bar width so the art is not squeezed. The clip then
            // reveals only the left part.
            graphics.canvas.drawTexture(region, x, dy, w, dh);
        } finally {
            shim.setClip(prevX, prevY, prevW, prevH);
        }
    }

    /**
     * Indexed like the bar-value arrays. The MIN_VALUE seeds make the first width for each bar
     * print.
     */
    private final int[] loggedVisibleW = {Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE};

    private void logFillWidthOnce(int id, int visibleW) {
        if (!DEBUG) return;
        int i = id - 17;
        if (loggedVisibleW[i] == visibleW) return;
        loggedVisibleW[i] = visibleW;
        System.out.println("hud v1: bar " + BAR_NAMES[i] + " drawnFillPx=" + visibleW);
    }

    private float[] clampedCaps(HudCatalog.NineSlice ns, int w) {
        if (ns == null) return new float[] {0f, 0f};
        int density = atlas.catalog.pixelDensity;
        // Example: at density 2, a left inset of 24 atlas pixels becomes a 12-unit cap before
        // clamping.
        return HudDrawMath.clampHorizontalCaps(
                (float) ns.left / density, (float) ns.right / density, w);
    }

    // ---- static ----------------------------------------------------------

    /** A static element: its idle cell fitted to the bounds. */
    private boolean drawStatic(HudCatalog.Element el, mGraphics graphics,
                               int x, int y, int w, int h) {
        HudCatalog.State idle = el.state("idle");
        if (!approved(idle)) {
            return false;
        }
        // A static element always shows the first frame of its idle clip.
        drawCell(idle, idle.clip.cellAt(0), graphics, x, y, w, h);
        return true;
    }

    // ---- helpers --------------------------------------------------------

    private boolean approved(HudCatalog.State state) {
        // Only an explicit APPROVED state is drawn; null or any other approval value falls back.
        return state != null && state.approval == HudCatalog.Approval.APPROVED;
    }

    private int cellOf(HudCatalog.State state, PressAnimator anim) {
        HudSelection.BaseState sel = HudSelection.selectBaseState(anim);
        // A negative cell from the selection means the animator names no frame, so the clip's
        // first frame is used.
        return sel.cell >= 0 ? sel.cell : state.clip.cellAt(0);
    }

    private void drawCell(HudCatalog.State state, int cell, mGraphics graphics,
                          int x, int y, int w, int h) {
        // A missing region draws nothing, yet callers still report the element as painted.
        TextureRegion region = atlas.cellRegion(state, cell);
        if (region == null) {
            return; // no region for this cell — draw nothing
        }
        // A single scale fits the design size into the bounds. The frame is then sized by density
        // and centred on both axes.
        float scale = HudDrawMath.fitScale(w, h,
                state.designWidth, state.designHeight);
        float dw = HudDrawMath.drawWidth(state.frameWidth,
                atlas.catalog.pixelDensity, scale);
        float dh = HudDrawMath.drawHeight(state.frameHeight,
                atlas.catalog.pixelDensity, scale);
        float dx = HudDrawMath.centeredX(x, w, dw);
        float dy = HudDrawMath.centeredY(y, h, dh);
        graphics.canvas.drawTexture(region, dx, dy, dw, dh);
    }
}
