package s2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

import s2.javax.microedition.lcdui.Graphics;
import s2.xyz.torravia.ui.HudLayout;
import s2.xyz.torravia.ui.hud.HudAtlas;
import s2.xyz.torravia.ui.hud.HudCatalog;
import s2.xyz.torravia.ui.hud.HudDrawMath;
import s2.xyz.torravia.ui.hud.HudPressAnimators;
import s2.xyz.torravia.ui.hud.HudSelection;
import s2.xyz.torravia.ui.hud.PressAnimator;

/**
 * The atlas-backed {@link HudArtPainter}: it turns an element id plus the layout rectangle
 * the legacy code already computed into a {@link HudAtlas} draw.
 */
final class HudArtPainterBridge implements HudArtPainter {

	/** HP below this ratio shows the pulse-overlay state. */
	private static final float LOW_HP_THRESHOLD = 0.3f;

	/** Fraction of a button's shorter side a glyph may fill. */
	private static final float ICON_FRACTION = 0.55f;

	/**
	 * Enabled only when the system property is exactly "true"; read once when the class loads, so
	 * changing it later has no effect.
	 */
	private static final boolean DEBUG = "true".equals(System.getProperty("nso.hud.debug"));

	private final HudAtlas atlas;
	private final HudPressAnimators pressAnimators;
	private final boolean joystickReplacesDpad;
	/** Last skill-bar snapshot logged in debug mode (re-logged only when it changes). */
	private String loggedSkillBar;

	HudArtPainterBridge(HudAtlas atlas, HudPressAnimators pressAnimators, boolean joystickReplacesDpad) {
		this.atlas = atlas;
		this.pressAnimators = pressAnimators;
		this.joystickReplacesDpad = joystickReplacesDpad;
	}

	@Override
	public boolean paint(int id, mGraphics g, int x, int y, int w, int h) {
		try {
			return paintUnsafe(id, g, x, y, w, h);
		} catch (RuntimeException e) {
			// A painting failure must never take a frame down with it:
			// report it and hand back to the legacy HUD for the rest of the session.
			System.err.println("hud v1: painter failed, falling back to the legacy HUD for "
					+ "the rest of this session: " + e);
			e.printStackTrace();
			// Clearing the shared painter means later frames never reach this bridge again, so one
			// exception turns the skin off until restart.
			HudSuppression.painter = null;
			return false;
		}
	}

	private boolean paintUnsafe(int id, mGraphics g, int x, int y, int w, int h) {
		// The topbar is handled before the d-pad and catalog checks because it has its own
		// fallback when the catalog lacks a topbar element.
		if (id == 21) return drawTopbar(g, x, y, w, h);
		// Returning false leaves the legacy d-pad to draw itself, so the joystick setting hides
		// only the atlas art.
		if (joystickReplacesDpad && isDpadButton(id)) return false; // the joystick replaces the d-pad
		HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(id));
		if (el == null) return false;
		// Ids 17, 18 and 19 are the HP, MP and EXP bars; the debug arrays below index them as id -
		// 17, so these ids must stay contiguous.
		if (id == 17 || id == 18 || id == 19) return drawBar(el, id, g, x, y, w, h);
		if (id == 16) return drawStatic(el, g, x, y, w, h);
		// Ids 11 to 15 map to skill slots 0 to 4 via id - 11.
		if (id >= 11 && id <= 15) return drawSkillSlot(el, id, g, x, y, w, h);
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
	 * Draws the topbar element when the catalog has one; otherwise draws the legacy
	 * {@code ja} frame and redraws the HP/MP/EXP bars above it.
	 */
	private boolean drawTopbar(mGraphics g, int x, int y, int w, int h) {
		HudCatalog.Element topbar = atlas.catalog.element("topbar");
		if (topbar != null) return drawStatic(topbar, g, x, y, w, h);
		if (GameScr.ja != null) {
			g.a.drawImage(GameScr.ja, x, y, Graphics.LEFT | Graphics.TOP);
		}
		// The EXP bar is drawn first, so HP and MP paint over it wherever the rectangles overlap.
		redrawBarOnTop(19, g);
		redrawBarOnTop(17, g);
		redrawBarOnTop(18, g);
		return true;
	}

	/**
	 * Legacy fallback only: without a topbar frame, the bar is drawn again above the
	 * background. Rectangles come from HudLayout, which the layout probe recomputes every tick.
	 */
	private void redrawBarOnTop(int barId, mGraphics g) {
		// Hidden bars are skipped so this redraw never paints a rectangle the layout probe
		// switched off this tick.
		if (!HudLayout.visible[barId]) return;
		HudCatalog.Element el = atlas.catalog.element(HudCatalog.elementIdFor(barId));
		if (el == null) return; // bar element missing: leave the pixels the legacy path drew
		drawBar(el, barId, g, HudLayout.x[barId], HudLayout.y[barId],
				HudLayout.w[barId], HudLayout.h[barId]);
	}

	/** Plain buttons: one press-state aware cell plus an optional centered icon. */
	private boolean drawButton(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
		PressAnimator anim = pressAnimators.animatorFor(id);
		HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
		// An unapproved or missing state returns false, so the caller draws the legacy art for
		// this button.
		if (!approved(state)) return false;
		int cell = cellOf(state, anim);
		drawCell(state, cell, g, x, y, w, h);
		String iconName = iconNameFor(el, id);
		if (iconName != null) {
			TextureRegion icon = atlas.iconRegion(iconName);
			if (icon != null) drawIcon(icon, g, x, y, w, h);
		}
		return true;
	}

	/** Buttons 7 and 8 switch between their icon and their empty icon on a game flag. */
	private String iconNameFor(HudCatalog.Element el, int id) {
		if (id == 7) {
			// Button 7 chooses between its icon and its empty icon on GameScr.r, and button 8 on
			// GameScr.q.
			return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.r);
		}
		if (id == 8) {
			return HudSelection.iconFor(el.icon, el.emptyIcon, GameScr.q);
		}
		return el.icon;
	}

	/** Centered glyph sized to {@link #ICON_FRACTION} of the shorter side, keeping its aspect ratio. */
	private void drawIcon(TextureRegion icon, mGraphics g, int x, int y, int w, int h) {
		float iw = Math.min(w, h) * ICON_FRACTION;
		// A region with zero or negative width falls back to aspect 1, which avoids a division by
		// zero.
		float aspect = icon.getRegionWidth() <= 0
				? 1f : (float) icon.getRegionHeight() / icon.getRegionWidth();
		float ih = iw * aspect;
		// Example: for w=34 and h=34, iw=18.7, so the glyph is inset by about 7.65 px on each
		// side.
		float dx = x + (w - iw) / 2f;
		float dy = y + (h - ih) / 2f;
		g.a.drawTexture(icon, dx, dy, iw, ih);
	}

	/** One of the 5 skill shortcuts: base cell plus the "selected" overlay for the current skill. */
	private boolean drawSkillSlot(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
		PressAnimator anim = pressAnimators.animatorFor(id);
		HudCatalog.State state = el.state(HudSelection.selectBaseState(anim).stateId);
		if (!approved(state)) return false;
		drawCell(state, cellOf(state, anim), g, x, y, w, h);
		int slot = id - 11;
		if (isSlotSelected(slot)) {
			HudCatalog.State selected = el.state("selected");
			if (approved(selected)) {
				// Milliseconds from a monotonic clock drive the clip animation, so all selected
				// slots pulse in step.
				long now = TimeUtils.nanoTime() / 1_000_000L;
				drawCell(selected, selected.clip.cellAt(now), g, x, y, w, h);
			}
		}
		return true;
	}

	/**
	 * A slot is selected when the Skill object bound to it is, by identity, the character's
	 * current {@code myskill}.
	 */
	private boolean isSlotSelected(int slot) {
		Skill[] onScreen = SkillShortcuts.onScreenSkill;
		// Identity comparison is deliberate: a different Skill object with the same template does
		// not count as selected.
		boolean isMySkill = onScreen != null && slot < onScreen.length
				&& onScreen[slot] != null && Char.getMyChar() != null
				&& onScreen[slot] == Char.getMyChar().myskill;
		logSkillBarOnce(onScreen);
		return HudSelection.isSkillSelected(isMySkill);
	}

	/**
	 * Debug log of which {@code Skill} object each slot shows versus which one
	 * {@code myskill} references. Logged only when the snapshot changes.
	 */
	private void logSkillBarOnce(Skill[] onScreen) {
		if (!DEBUG || onScreen == null) return;
		Skill my = Char.getMyChar() == null ? null : Char.getMyChar().myskill;
		StringBuilder sb = new StringBuilder("hud v1: skill bar myskill=").append(identity(my));
		for (int i = 0; i < onScreen.length; i++) {
			sb.append(" [").append(i).append("]=").append(identity(onScreen[i]));
		}
		String line = sb.toString();
		// The comparison uses equals, because the strings are built fresh on every call.
		if (line.equals(loggedSkillBar)) return; // equals, not ==: the strings are built fresh
		loggedSkillBar = line;
		System.out.println(line);
	}

	/** {@code id<templateId>@identity-hash}. */
	private static String identity(Skill s) {
		if (s == null) return "null";
		return (s.template != null ? "id" + s.template.id : "?")
				+ "@" + Integer.toHexString(System.identityHashCode(s));
	}

	private boolean drawBar(HudCatalog.Element el, int id, mGraphics g, int x, int y, int w, int h) {
		HudCatalog.State idle = el.state("idle");
		if (!approved(idle)) return false;
		// The chrome always uses cell 0 and spans the full bar whatever the ratio.
		drawNineSliceFull(el, idle, idle.clip.cellAt(0), g, x, y, w, h); // chrome ignores the ratio
		float ratio = ratioFor(id);
		HudCatalog.State fill = el.state("fill");
		// A ratio of zero skips the fill entirely rather than drawing an empty clip.
		if (approved(fill) && ratio > 0) {
			drawBarFillClipped(fill, fill.clip.cellAt(0), g, x, y, w, h, ratio, id);
		}
		// The pulse is drawn after the fill so it overlays it; a ratio of 0, including when there
		// is no character, also counts as low HP.
		if (id == 17 && ratio < LOW_HP_THRESHOLD) {
			HudCatalog.State pulse = el.state("low-hp-pulse");
			if (approved(pulse)) { // animation comes from the catalog clip
				long now = TimeUtils.nanoTime() / 1_000_000L;
				drawNineSliceFull(el, pulse, pulse.clip.cellAt(now), g, x, y, w, h);
			}
		}
		return true;
	}

	/**
	 * Bar fill ratio from the character's current HP, MP or EXP, computed through the
	 * {@link HudSelection} helpers; 0 without a character.
	 */
	private float ratioFor(int id) {
		Char me = Char.getMyChar();
		if (me == null) return 0;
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
			case 19: { // EXP max = exps entry for the current level
				// A level outside the exps table gives max 0, so the ratio comes from
				// HudSelection.ratio and no out-of-bounds read can happen.
				long max = me.clevel >= 0 && me.clevel < GameScr.exps.length
						? GameScr.exps[me.clevel] : 0;
				float r = HudSelection.ratio(me.ae, max);
				logBarOnce(id, me.ae, max, r);
				return r;
			}
			default:
				return 0;
		}
	}

	/** Debug log per bar, re-logged only when the raw inputs change. */
	private final long[] loggedCurrent = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
	/**
	 * Long.MIN_VALUE is the starting sentinel, so the first real reading always gets logged.
	 */
	private final long[] loggedMax = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};
	private static final String[] BAR_NAMES = {"HP", "MP", "EXP"};

	private void logBarOnce(int id, long current, long max, float ratio) {
		if (!DEBUG) return;
		int i = id - 17;
		if (loggedCurrent[i] == current && loggedMax[i] == max) return;
		loggedCurrent[i] = current;
		loggedMax[i] = max;
		System.out.println("hud v1: bar " + BAR_NAMES[i] + " current=" + current
				+ " max=" + max + " ratio=" + ratio);
	}

	/**
	 * Stretches the three pieces to the bar size: left cap and right cap keep their clamped
	 * width, the middle absorbs the difference. Height and centering are computed once for
	 * the whole frame. A null nine-slice falls back to one fit-scaled cell.
	 */
	private void drawNineSliceFull(HudCatalog.Element el, HudCatalog.State state, int cell,
			mGraphics g, int x, int y, int w, int h) {
		// The vertical size and centering are computed before the null check but are used only by
		// the nine-slice path; the fallback does its own fit.
		float vScale = HudDrawMath.verticalFitScale(h, state.designHeight);
		float dh = HudDrawMath.drawHeight(state.frameHeight, atlas.catalog.pixelDensity, vScale);
		float dy = HudDrawMath.centeredY(y, h, dh);
		HudCatalog.NineSlice ns = el.nineSlice;
		if (ns == null) { drawCell(state, cell, g, x, y, w, h); return; }
		float[] caps = clampedCaps(ns, w);
		float capL = caps[0];
		float capR = caps[1];
		// Caps are clamped to the bar width first, so midW is never negative; for example w=40
		// with caps 6 and 6 gives midW=28.
		float midW = Math.max(0, w - capL - capR);
		TextureRegion[] slices = atlas.nineSliceCell(state, cell);
		// If the atlas has no slices for this cell, nothing is drawn and the caller still reports
		// success.
		if (slices == null) return;
		if (capL > 0 && slices[0] != null) g.a.drawTexture(slices[0], x, dy, capL, dh);
		if (midW > 0 && slices[1] != null) g.a.drawTexture(slices[1], x + capL, dy, midW, dh);
		if (capR > 0 && slices[2] != null) g.a.drawTexture(slices[2], x + w - capR, dy, capR, dh);
	}

	/**
	 * The fill is drawn across the full bar width and clipped to the ratio; it is centered
	 * vertically the same way as the chrome.
	 */
	private void drawBarFillClipped(HudCatalog.State fill, int cell, mGraphics g,
			int x, int y, int w, int h, float ratio, int id) {
		// Ceil makes any positive ratio show at least one pixel; for example w=100 and ratio 0.004
		// gives visibleW 1.
		int visibleW = (int) Math.ceil(w * ratio);
		if (visibleW <= 0) return;
		logFillWidthOnce(id, visibleW);
		float vScale = HudDrawMath.verticalFitScale(h, fill.designHeight);
		float dh = HudDrawMath.drawHeight(fill.frameHeight, atlas.catalog.pixelDensity, vScale);
		float dy = HudDrawMath.centeredY(y, h, dh);
		TextureRegion region = atlas.cellRegion(fill, cell);
		if (region == null) return;
		int prevX = g.a.getClipX(), prevY = g.a.getClipY();
		int prevW = g.a.getClipWidth(), prevH = g.a.getClipHeight();
		// only the width is gated by the ratio; the previous clip is restored afterwards
		g.a.setClip(x, (int) dy, visibleW, (int) Math.ceil(dh));
		try {
			g.a.drawTexture(region, x, dy, w, dh);
		} finally {
			// Restoring the clip in finally keeps a failed draw from leaving later HUD pieces
			// clipped.
			g.a.setClip(prevX, prevY, prevW, prevH);
		}
	}

	/** Debug log for the clip width: re-logged only when the drawn width changes. */
	private final int[] loggedVisibleW = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

	private void logFillWidthOnce(int id, int visibleW) {
		if (!DEBUG) return;
		int i = id - 17;
		if (loggedVisibleW[i] == visibleW) return;
		loggedVisibleW[i] = visibleW;
		System.out.println("hud v1: bar " + BAR_NAMES[i] + " drawnFillPx=" + visibleW);
	}

	/** Cap widths in game pixels, clamped to the bar width by HudDrawMath.clampHorizontalCaps. */
	private float[] clampedCaps(HudCatalog.NineSlice ns, int w) {
		if (ns == null) return new float[] {0, 0};
		int density = atlas.catalog.pixelDensity;
		// Dividing by pixelDensity turns atlas pixels into game pixels; for example left=12 at
		// density 2 becomes a 6 px cap.
		return HudDrawMath.clampHorizontalCaps(ns.left / (float) density, ns.right / (float) density, w);
	}

	/** Minimap and other static pieces: the idle state's first cell, no press state. */
	private boolean drawStatic(HudCatalog.Element el, mGraphics g, int x, int y, int w, int h) {
		HudCatalog.State idle = el.state("idle");
		if (!approved(idle)) return false;
		drawCell(idle, idle.clip.cellAt(0), g, x, y, w, h);
		return true;
	}

	private boolean approved(HudCatalog.State state) {
		return state != null && state.approval == HudCatalog.Approval.APPROVED;
	}

	private int cellOf(HudCatalog.State state, PressAnimator anim) {
		HudSelection.BaseState sel = HudSelection.selectBaseState(anim);
		// A negative cell from the selection means the press animator has no frame, so the clip's
		// first cell is used.
		return sel.cell >= 0 ? sel.cell : state.clip.cellAt(0);
	}

	/** Fit-scaled (uniform, smallest ratio, so it never overflows) and centered. */
	private void drawCell(HudCatalog.State state, int cell, mGraphics g, int x, int y, int w, int h) {
		TextureRegion region = atlas.cellRegion(state, cell);
		if (region == null) return;
		// A single scale for both axes keeps the aspect ratio, and the drawn frame is then
		// centered inside the rectangle.
		float scale = HudDrawMath.fitScale(w, h, state.designWidth, state.designHeight);
		float dw = HudDrawMath.drawWidth(state.frameWidth, atlas.catalog.pixelDensity, scale);
		float dh = HudDrawMath.drawHeight(state.frameHeight, atlas.catalog.pixelDensity, scale);
		float dx = HudDrawMath.centeredX(x, w, dw);
		float dy = HudDrawMath.centeredY(y, h, dh);
		g.a.drawTexture(region, dx, dy, dw, dh);
	}
}
