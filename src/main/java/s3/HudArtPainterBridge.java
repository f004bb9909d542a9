/*
 * Paints HUD elements from the art atlas in place of the legacy drawing, keyed by the same integer
 * element ids that HudLayoutProbe fills into HudLayout. paint sends each id to a bar, static,
 * skill-slot or button drawer, and each returns false when it drew nothing because the catalog
 * lacks the element or an approved state. Press animators pick the base state and cell for buttons
 * and slots, while looping overlays take their cell from the clip at the current millisecond time.
 * A RuntimeException clears HudSuppression.painter for the session. With the nso.hud.debug
 * property set, bar values, fill widths and the skill bar are printed only when they change.
 */
package s3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import s3.javax.microedition.lcdui.Graphics;
import s3.xyz.torravia.ui.HudLayout;
import s3.xyz.torravia.ui.hud.HudAtlas;
import s3.xyz.torravia.ui.hud.HudCatalog;
import s3.xyz.torravia.ui.hud.HudDrawMath;
import s3.xyz.torravia.ui.hud.HudPressAnimators;
import s3.xyz.torravia.ui.hud.HudSelection;
import s3.xyz.torravia.ui.hud.PressAnimator;

final class HudArtPainterBridge implements HudArtPainter {
    /**
     * HP ratio below which the low-hp-pulse overlay is drawn, e.g. 25 of 100 HP gives 0.25 and
     * pulses.
     */
    private static final float LOW_HP_THRESHOLD = 0.30f;
    /**
     * Icon width as a share of the button's shorter side: a 34x34 button gets an icon 18.7 px
     * wide.
     */
    private static final float ICON_FRACTION = 0.55f;

    /**
     * Read once at class load, so changing the property later has no effect.
     */
    private static final boolean DEBUG =
            "true".equals(System.getProperty("nso.hud.debug"));

    private final HudAtlas atlas;
    private final HudPressAnimators pressAnimators;
    /**
     * When true, ids 1 to 5 are not painted here.
     */
    private final boolean joystickReplacesDpad;

    HudArtPainterBridge(HudAtlas atlas, HudPressAnimators pressAnimators,
                        boolean joystickReplacesDpad) {
        this.atlas = atlas;
        this.pressAnimators = pressAnimators;
        this.joystickReplacesDpad = joystickReplacesDpad;
    }

    /**
     * Wraps paintUnsafe so a failure inside the art path disables this painter instead of
     * escaping; after clearing HudSuppression.painter it returns false, so this element is left
     * undrawn by the painter.
     */
    @Override
    public boolean paint(int id, mGraphics g, int x, int y, int w, int h) {
        try {
            return paintUnsafe(id, g, x, y, w, h);
        } catch (RuntimeException e) {
            System.err.println("hud v1: painter failed, falling back to the legacy HUD for the rest of this session: " + e);
            e.printStackTrace();
            HudSuppression.painter = null;
            return false;
        }
    }

    private boolean paintUnsafe(int id, mGraphics g, int x, int y, int w, int h) {
        // The topbar is handled before the d-pad check and catalog lookup because drawTopbar looks
        // up its own "topbar" element and has a fallback when it is absent.
        if (id == 21) {
            return drawTopbar(g, x, y, w, h);
        }
        if (joystickReplacesDpad && isDpadButton(id)) {
            return false;
        }
        // A null element means the catalog has no art for this id, so nothing is painted.
        HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(id));
        if (el == null) {
            return false;
        }
        // Ids 17, 18 and 19 are the HP, MP and EXP bars, matching BAR_NAMES and ratioFor.
        if (id == 17 || id == 18 || id == 19) {
            return drawBar(el, id, g, x, y, w, h);
        }
        if (id == 16) {
            return drawStatic(el, g, x, y, w, h);
        }
        // Ids 11 to 15 are the five skill slots; drawSkillSlot turns them into slot indexes 0 to
        // 4.
        if (id >= 11 && id <= 15) {
            return drawSkillSlot(el, id, g, x, y, w, h);
        }
        // Any other id is drawn as a pressable button with an optional icon.
        return drawButton(el, id, g, x, y, w, h);
    }

    private static boolean isDpadButton(int id) {
        return id == 4
                || id == 5
                || id == 1
                || id == 2
                || id == 3;
    }

    /**
     * Without topbar art it draws the image GameScr.ja with anchor 20, which in MIDP is TOP|LEFT,
     * then redraws the three bars over it at their own layout rectangles; it returns true even
     * when that image is null.
     */
    private boolean drawTopbar(mGraphics g, int x, int y, int w, int h) {
        HudCatalog.Element topbar = atlas.catalog.element("topbar");
        if (topbar != null) {
            return drawStatic(topbar, g, x, y, w, h);
        }
        if (GameScr.ja != null) {
            g.a.drawImage(GameScr.ja, x, y, 20);
        }
        redrawBarOnTop(19, g);
        redrawBarOnTop(17, g);
        redrawBarOnTop(18, g);
        return true;
    }

    /**
     * Uses the bar's rectangle from HudLayout rather than the topbar's, and skips bars that are
     * hidden or have no catalog element.
     */
    private void redrawBarOnTop(int barId, mGraphics g) {
        if (!HudLayout.visible[barId]) return;
        HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(barId));
        if (el == null) return;
        drawBar(el, barId, g, HudLayout.x[barId], HudLayout.y[barId],
                HudLayout.w[barId], HudLayout.h[barId]);
    }

    private boolean drawButton(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
        PressAnimator anim = pressAnimators.animatorFor(id);
        // The animator picks the base state; an unapproved or missing state makes the button fall
        // back to no painting.
        HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
        if (!approved(state)) {
            return false;
        }
        // cellOf asks HudSelection again and uses the clip's first cell when the selection gives a
        // negative cell.
        drawCell(state, cellOf(state, anim), g, x, y, w, h);

        // A missing icon name or region leaves just the button frame drawn, still returning true.
        String iconName = iconNameFor(el, id);
        if (iconName != null) {
            TextureRegion icon = atlas.iconRegion(iconName);
            if (icon != null) {
                drawIcon(icon, g, x, y, w, h);
            }
        }
        return true;
    }

    /**
     * Ids 7 and 8 let HudSelection.iconFor choose between the normal and empty icon from GameScr.r
     * or GameScr.q; other ids use el.icon, which may be null.
     */
    private String iconNameFor(HudCatalog.Element el, int id) {
        if (id == 7) {
            return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.r);
        }
        if (id == 8) {
            return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.q);
        }
        return el.icon;
    }

    /**
     * Centres an icon sized from the button, keeping the region's aspect: a 34x34 button and a
     * 20x10 region give 18.7 by 9.35 drawn at x+7.65, y+12.325; a zero-width region is treated as
     * square.
     */
    private void drawIcon(TextureRegion icon, mGraphics g, int x, int y, int w, int h) {
        float iw = Math.min(w, h) * ICON_FRACTION;
        float aspect = icon.getRegionWidth() <= 0
                ? 1f
                : (float) icon.getRegionHeight() / icon.getRegionWidth();
        float ih = iw * aspect;
        float dx = x + (w - iw) / 2f;
        float dy = y + (h - ih) / 2f;
        g.a.drawTexture(icon, dx, dy, iw, ih);
    }

    private boolean drawSkillSlot(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
        PressAnimator anim = pressAnimators.animatorFor(id);
        HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
        if (!approved(state)) {
            return false;
        }
        drawCell(state, cellOf(state, anim), g, x, y, w, h);

        int slot = id - 11;
        if (isSlotSelected(slot)) {
            HudCatalog.State selected = el.state("selected");
            if (approved(selected)) {
                // Milliseconds since an arbitrary origin, so the selected overlay keeps animating
                // across frames.
                long now = TimeUtils.nanoTime() / 1000000L;
                drawCell(selected, selected.clip.cellAt(now), g, x, y, w, h);
            }
        }
        return true;
    }

    /**
     * Compares by reference with the character's myskill; a null array, out-of-range slot or null
     * entry counts as not the character's skill. HudSelection.isSkillSelected makes the final
     * choice.
     */
    private boolean isSlotSelected(int slot) {
        Skill[] onScreen = SkillShortcuts.onScreenSkill;
        boolean isMySkill = onScreen != null && slot < onScreen.length
                && onScreen[slot] != null
                && Char.getMyChar() != null && onScreen[slot] == Char.getMyChar().myskill;
        logSkillBarOnce(onScreen);
        return HudSelection.isSkillSelected(isMySkill);
    }

    /**
     * Builds the whole bar description each call but prints it only when it differs from the last
     * printed line.
     */
    private void logSkillBarOnce(Skill[] onScreen) {
        if (!DEBUG || onScreen == null) return;
        Skill my = Char.getMyChar() == null ? null : Char.getMyChar().myskill;
        StringBuilder sb = new StringBuilder("hud v1: skill bar myskill=").append(identity(my));
        for (int i = 0; i < onScreen.length; i++) {
            sb.append(" [").append(i).append("]=").append(identity(onScreen[i]));
        }
        String line = sb.toString();
        if (line.equals(loggedSkillBar)) return;
        loggedSkillBar = line;
        System.out.println(line);
    }

    private String loggedSkillBar;

    /**
     * Template id plus identity hash, so two Skill objects with the same template print
     * differently.
     */
    private static String identity(Skill s) {
        if (s == null) return "null";
        return (s.template != null ? "id" + s.template.id : "?")
                + "@" + Integer.toHexString(System.identityHashCode(s));
    }

    /**
     * Last logged values per bar, indexed id minus 17; the MIN_VALUE starting values make the
     * first call log.
     */
    private final long[] loggedCurrent = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    private final long[] loggedMax = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
    private static final String[] BAR_NAMES = {"HP", "MP", "EXP"};

    /**
     * Layers the idle frame at full width, the fill clipped to the ratio, then the pulse for low
     * HP; a missing fill or pulse state still returns true.
     */
    private boolean drawBar(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
        HudCatalog.State idle = el.state("idle");
        if (!approved(idle)) {
            return false;
        }
        drawNineSliceFull(el, idle, idle.clip.cellAt(0), g, x, y, w, h);

        float ratio = ratioFor(id);
        HudCatalog.State fill = el.state("fill");
        if (approved(fill) && ratio > 0f) {
            drawBarFillClipped(fill, fill.clip.cellAt(0), g, x, y, w, h, ratio, id);
        }

        if (id == 17 && ratio < LOW_HP_THRESHOLD) {
            HudCatalog.State pulse = el.state("low-hp-pulse");
            if (approved(pulse)) {
                long now = TimeUtils.nanoTime() / 1000000L;
                drawNineSliceFull(el, pulse, pulse.clip.cellAt(now), g, x, y, w, h);
            }
        }
        return true;
    }

    /**
     * Returns 0 when there is no character; for EXP an out-of-range level passes 0 as the maximum
     * to HudSelection.ratio.
     */
    private float ratioFor(int id) {
        Char me = Char.getMyChar();
        if (me == null) return 0f;
        switch (id) {
            case 17: {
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
                long max = (me.clevel >= 0 && me.clevel < GameScr.exps.length)
                        ? GameScr.exps[me.clevel] : 0;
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
        // Indexes 0 to 2 are valid only for ids 17 to 19, the only ids ratioFor passes here.
        int i = id - 17;
        if (loggedCurrent[i] == current && loggedMax[i] == max) return;
        loggedCurrent[i] = current;
        loggedMax[i] = max;
        System.out.println("hud v1: bar " + BAR_NAMES[i] + " current=" + current + " max=" + max
                + " ratio=" + ratio);
    }

    /**
     * Fits only the height to the rectangle and stretches the width through three slices, left
     * cap, middle and right cap; an element without nine-slice data falls back to the uniform fit
     * of drawCell.
     */
    private void drawNineSliceFull(HudCatalog.Element el, HudCatalog.State state, int cell,
                                   mGraphics g, int x, int y, int w, int h) {
        float vScale = HudDrawMath.verticalFitScale(h, state.designHeight);
        float dh = HudDrawMath.drawHeight(state.frameHeight, atlas.catalog.pixelDensity, vScale);
        float dy = HudDrawMath.centeredY(y, h, dh);

        HudCatalog.NineSlice ns = el.nineSlice;
        if (ns == null) {
            drawCell(state, cell, g, x, y, w, h);
            return;
        }
        // Caps are stored in atlas pixels and divided by pixel density, then clamped to w; left
        // and right 12 at density 2 give 6 and 6, leaving a 88 px middle on a 100 px bar.
        float[] caps = clampedCaps(ns, w);
        float capL = caps[0];
        float capR = caps[1];
        float midW = Math.max(0f, w - capL - capR);

        // A null slice array draws nothing, and each null slice is skipped alone.
        TextureRegion[] slices = atlas.nineSliceCell(state, cell);
        if (slices == null) return;
        if (capL > 0f && slices[0] != null) {
            g.a.drawTexture(slices[0], x, dy, capL, dh);
        }
        if (midW > 0f && slices[1] != null) {
            g.a.drawTexture(slices[1], x + capL, dy, midW, dh);
        }
        if (capR > 0f && slices[2] != null) {
            g.a.drawTexture(slices[2], x + w - capR, dy, capR, dh);
        }
    }

    /**
     * Draws the full-width fill and clips it to the ratio so the art is cut off instead of
     * squashed. ceil means a 100 px bar at ratio 0.005 still shows 1 px.
     */
    private void drawBarFillClipped(HudCatalog.State fill, int cell, mGraphics g,
                                    int x, int y, int w, int h, float ratio, int id) {
        int visibleW = (int) Math.ceil(w * ratio);
        if (visibleW <= 0) return;
        logFillWidthOnce(id, visibleW);

        float vScale = HudDrawMath.verticalFitScale(h, fill.designHeight);
        float dh = HudDrawMath.drawHeight(fill.frameHeight, atlas.catalog.pixelDensity, vScale);
        float dy = HudDrawMath.centeredY(y, h, dh);

        TextureRegion region = atlas.cellRegion(fill, cell);
        if (region == null) return;

        // The previous clip is saved and restored in finally so later HUD drawing is not left
        // clipped even if drawTexture throws.
        Graphics shim = g.a;
        int prevX = shim.getClipX();
        int prevY = shim.getClipY();
        int prevW = shim.getClipWidth();
        int prevH = shim.getClipHeight();
        // The clip top is dy truncated to int and its height dh rounded up.
        shim.setClip(x, (int) dy, visibleW, (int) Math.ceil(dh));
        try {
            g.a.drawTexture(region, x, dy, w, dh);
        } finally {
            shim.setClip(prevX, prevY, prevW, prevH);
        }
    }

    /**
     * Last logged fill width per bar, with a sentinel so the first width is always printed.
     */
    private final int[] loggedVisibleW = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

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
        return HudDrawMath.clampHorizontalCaps(
                ns.left / (float) density,
                ns.right / (float) density,
                w);
    }

    private boolean drawStatic(HudCatalog.Element el, mGraphics g, int x, int y, int w, int h) {
        HudCatalog.State idle = el.state("idle");
        if (!approved(idle)) {
            return false;
        }
        drawCell(idle, idle.clip.cellAt(0), g, x, y, w, h);
        return true;
    }

    /**
     * Only APPROVED states are drawn; any other approval is treated like a missing state.
     */
    private boolean approved(HudCatalog.State state) {
        return state != null && state.approval == HudCatalog.Approval.APPROVED;
    }

    private int cellOf(HudCatalog.State state, PressAnimator anim) {
        HudSelection.BaseState sel = HudSelection.selectBaseState(anim);
        return sel.cell >= 0 ? sel.cell : state.clip.cellAt(0);
    }

    /**
     * Scales the cell uniformly to fit the rectangle and centres it; a null region draws nothing.
     */
    private void drawCell(HudCatalog.State state, int cell, mGraphics g, int x, int y, int w, int h) {
        TextureRegion region = atlas.cellRegion(state, cell);
        if (region == null) {
            return;
        }
        float scale = HudDrawMath.fitScale(w, h, state.designWidth, state.designHeight);
        float dw = HudDrawMath.drawWidth(state.frameWidth, atlas.catalog.pixelDensity, scale);
        float dh = HudDrawMath.drawHeight(state.frameHeight, atlas.catalog.pixelDensity, scale);
        float dx = HudDrawMath.centeredX(x, w, dw);
        float dy = HudDrawMath.centeredY(y, h, dh);
        g.a.drawTexture(region, dx, dy, dw, dh);
    }
}
