package s2;

import s2.xyz.torravia.gdx.MidpInputAdapter;
import s2.xyz.torravia.ui.HudLayout;
import s2.xyz.torravia.ui.SkillStripHit;

/**
 * Recomputes the layout rectangles of every HUD piece the atlas skin can replace, once per
 * tick, so {@link HudSuppression}, painter and input hit-testing never read stale geometry.
 * Each rectangle is read from the game state that lays it out.
 */
final class HudLayoutProbe implements Runnable {

	/**
	 * Boolean.getBoolean is true only for the value "true", which matches the painter's debug
	 * check.
	 */
	private static final boolean LOG = Boolean.getBoolean("nso.hud.debug");

	private String last = "";
	/** Canvas press count seen last tick: a change means a tap. */
	private int lastPresses = MidpInputAdapter.canvasPresses();

	@Override
	public void run() {
		if (!(GameCanvas.currentScreen instanceof GameScr)) {
			// Leaving the game screen hides every rectangle, so suppression and the painter fall
			// back to the legacy HUD.
			HudLayout.hideAll(); // not in game: the legacy HUD stays
			return;
		}
		GameScr screen = (GameScr) GameCanvas.currentScreen;
		Char me = Char.getMyChar();
		boolean world = me != null && !GameCanvas.isLoading && !Char.flag && !me.isCaptcha;
		// Touch panels additionally need free input: no open menu, dialog or chat popup.
		boolean touchPanel = world && GameCanvas.isTouch && GameCanvas.g
				&& (GameCanvas.menu == null || !GameCanvas.menu.showMenu)
				&& GameCanvas.currentDialog == null && ChatPopup.b == null
				&& !GameScr.ci();
		boolean controls = touchPanel && !screen.cj();
		boolean dpad = controls && GameScr.fe;
		// me is non-null here, because controls implies world, and world requires me != null.
		boolean extras = controls && me.ctaskId > 1; // extra buttons need ctaskId > 1

		HudLayout.set(0, GameScr.kn, GameScr.ko, 54, 54, controls);
		HudLayout.set(1, GameScr.kp, GameScr.kq, 34, 34, dpad);
		HudLayout.set(2, GameScr.kp - 30, GameScr.kq, 30, 34, dpad);
		HudLayout.set(3, GameScr.kp + 34, GameScr.kq, 30, 34, dpad);
		HudLayout.set(4, GameScr.kh, GameScr.ki, 34, 34, dpad);
		HudLayout.set(5, GameScr.kl - 5, GameScr.km, 40, 34, dpad);
		HudLayout.set(6, GameScr.kj, GameScr.kk, 34, 34, touchPanel && !ChatTextField.gI().isShow);
		HudLayout.set(7, GameScr.kr, GameScr.ks, 34, 34, extras);
		HudLayout.set(8, GameScr.kt, GameScr.ku, 34, 34, extras);
		HudLayout.set(9, GameScr.kv, GameScr.kw, 34, 34, extras);
		// Analog joystick: shown at the InfoDlg position when the d-pad is not in use.
		InfoDlg analog = GameScr.qe;
		boolean analogOn = controls && !GameScr.fe && analog != null;
		// The joystick rectangle has zero size; only its position and visibility are published.
		HudLayout.set(10, analogOn ? analog.a : 0, analogOn ? analog.b : 0, 0, 0, analogOn);

		// Skill strip: kx/ky hold the slot offsets, shifted right by kz.
		boolean skills = SkillBarProbe.barShown(screen, me);
		for (int i = 0; i < 5; i++) {
			// Each slot is checked against the lengths of both kx and ky, because the arrays may
			// be shorter than five.
			boolean ok = skills && GameScr.kx != null && i < GameScr.kx.length && i < GameScr.ky.length;
			HudLayout.set(11 + i,
					ok ? GameScr.kz + GameScr.kx[i] - 1 : 0,
					ok ? GameScr.ky[i] - 1 : 0, 25, 25, ok);
			// The skill slots' touch rectangles are zeroed, so hits on them go through
			// SkillStripHit in markHeldSkill instead.
			HudLayout.setTouch(11 + i, 0, 0, 0, 0);
		}

		// Menu button: image-sized rect, touch area inflated by 3 px on every side.
		Command1 menu = screen.jx;
		boolean menuOn = touchPanel && menu != null && screen.left == menu && menu.img != null;
		HudLayout.set(20, menuOn ? menu.x : 0, menuOn ? menu.y : 0,
				menuOn ? mGraphics.a(menu.img) : 0, menuOn ? mGraphics.b(menu.img) : 0, menuOn);
		if (menuOn) HudLayout.setTouch(20, menu.x - 3, menu.y - 3, menu.w + 6, menu.h + 6);

		// Minimap.
		HudLayout.set(16, TileMap.s, TileMap.t, TileMap.q, TileMap.r, world);

		// HP/MP/EXP: pixel rectangles of the legacy bars.
		HudLayout.set(17, GameScr.lu, GameScr.lv, GameScr.lw, 7, world);
		HudLayout.set(18, GameScr.lu, GameScr.lv + 13, GameScr.lx, 7, world);
		// The EXP bar starts at x 0 and sits 10 px above the HP row, with a height of 3.
		HudLayout.set(19, 0, GameScr.lv - 10, GameScr.ly, 3, world);

		// Top background: the size of the ja image.
		boolean topbarOn = world && GameScr.ja != null;
		HudLayout.set(21, 0, GameScr.lv - 7,
				topbarOn ? mGraphics.a(GameScr.ja) : 0, topbarOn ? mGraphics.b(GameScr.ja) : 0, topbarOn);

		int presses = MidpInputAdapter.canvasPresses();
		// A change in the press counter since the last tick counts as a tap, even if the pointer
		// has already been released.
		boolean tapped = presses != lastPresses;
		lastPresses = presses;
		HudLayout.updatePressed(GameCanvas.m, GameCanvas.p, GameCanvas.q, tapped,
				GameCanvas.r, GameCanvas.s);
		// Pressed flags are set after updatePressed, so the held skill slot is applied on top of
		// the general press state.
		markHeldSkill(screen, me, controls && skills, tapped);

		if (LOG) {
			String now = HudLayout.describe();
			if (!now.equals(last)) {
				last = now;
				System.out.print("HUDLAYOUT\n" + now + "HUDLAYOUT END\n");
			}
		}
	}

	/**
	 * Marks the skill slot under the pointer as pressed, while the pointer is held or on a
	 * tap, for characters with at least two skills.
	 */
	private static void markHeldSkill(GameScr screen, Char me, boolean barOn, boolean tapped) {
		if (!barOn || me.vSkill == null || me.vSkill.size() < 2
				|| SkillShortcuts.onScreenSkill == null) return;
		// While the pointer is down, the slot is marked only if GameCanvas.n is set; otherwise
		// only a tap marks it.
		if (GameCanvas.m ? !GameCanvas.n : !tapped) return;
		if (GameScr.kx == null || GameScr.kx.length == 0
				|| GameScr.ky == null || GameScr.ky.length == 0) return;
		int count = Math.min(5, SkillShortcuts.onScreenSkill.length);
		// The hit strip is anchored at slot 0's offset; barOn does not check kx or ky, so a
		// null or empty array is skipped above.
		int slot = SkillStripHit.slotAt(GameCanvas.g, GameScr.kz + GameScr.kx[0], GameScr.ky[0],
				GameScr.la + GameScr.ky[0], count, GameCanvas.r, GameCanvas.s);
		// The visible check drops slots that are out of range for the layout, so a hit on a hidden
		// slot is never marked.
		if (slot >= 0 && HudLayout.visible[11 + slot]) {
			HudLayout.pressed[11 + slot] = true;
		}
	}
}
