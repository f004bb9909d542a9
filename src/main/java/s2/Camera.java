/*
 * Recomputes layout and camera values stored as static fields of GameScr and TileMap from
 * GameCanvas dimensions, touch flags and the current character. setupViewport derives sizes and
 * places the camera origin on the character. It then calls clampCameraPosition and
 * updateCameraTileBounds in that order, since each reads what the previous step wrote, and derives
 * TileMap ranges, touch control positions and skill shortcut coordinates from the results. camLerp
 * eases one camera coordinate toward a target under highFps unless camSnap is set, and
 * isEntityInView tests a point against the camera rectangle.
 */
package s2;

public final class Camera {

	private Camera() {}

	public static void setupViewport(boolean full) {
		GameScr.gW = GameCanvas.z;
		// The condition reduces to isTouch && g, which alone gets 8; every other case gets 36,
		// plus 3 when touch is on but g is off.
		if (GameCanvas.isTouch && (!GameCanvas.isTouch || GameCanvas.g)) {
			GameScr.gH3 = 8;
		} else {
			GameScr.gH3 = 36;
			if (GameCanvas.isTouch) {
				GameScr.gH3 += 3;
			}
		}
		// For example, aa 320 with gH3 36 gives 264; the three checks below may override it, and
		// the aa == 160 check runs last so it wins over full.
		GameScr.gH = GameCanvas.aa - GameScr.gH3 - 20;
		if (full) {
			GameScr.gH = GameCanvas.aa;
		}
		if (GameCanvas.isTouch && GameCanvas.g) {
			GameScr.gH = GameCanvas.aa;
		}
		if (GameCanvas.aa == 160) {
			GameScr.gH = 150;
		}
		GameScr.lq = GameScr.gW;
		if (GameCanvas.z > 176) {
			GameScr.lq -= 50;
		}
		GameScr.lp = GameCanvas.aa - Paint.hTab - GameScr.gH3;
		int canvasHeight = GameCanvas.aa;
		// gW 240 gives gW2 120 and gH23 40, the lookahead distance used below.
		GameScr.gW2 = GameScr.gW >> 1;
		GameScr.gW3 = GameScr.gH >> 1;
		GameScr.gH34 = 2 * GameScr.gH / 3;
		GameScr.gH23 = GameScr.gW / 6;
		GameScr.gssw = GameScr.gW / TileMap.i + 2;
		GameScr.gssh = GameScr.gH / TileMap.i + 2;
		// An extra column is added whenever gW leaves a remainder modulo 24.
		if (GameScr.gW % 24 != 0) {
			GameScr.gssw++;
		}
		// cmy and cmdx become the upper clamps that clampCameraPosition applies to gW23 and gH2.
		GameScr.cmy = (TileMap.a - 1) * TileMap.i - GameScr.gW;
		GameScr.cmdx = (TileMap.b - 1) * TileMap.i - GameScr.gH;
		if (GameCanvas.isTouch && GameCanvas.g) {
			GameScr.cmdx += 60;
		}
		// Shift the camera slightly ahead of the player while moving horizontally.
		GameScr.smoothLookahead = Char.getMyChar() != null
				&& Char.getMyChar().statusMe == 2
				&& Char.getMyChar().cvx != 0
				? GameScr.gH23 * (Char.getMyChar().cvx > 0 ? 1 : -1)
				: 0;
		// Like the lookahead above, the camera follows the current character only when one
		// exists.
		final Char me = Char.getMyChar();
		if (me != null) {
			// gH6 and cmx copy the origin before clamping, so they keep the unclamped values.
			GameScr.gW23 = me.cx - GameScr.gW2
					+ GameScr.smoothLookahead;
			GameScr.gH6 = GameScr.gW23;
			GameScr.gH2 = me.cy - GameScr.gH34;
			GameScr.cmx = GameScr.gH2;
		}
		// With camSnap set, camLerp returns its target directly instead of easing.
		GameScr.camSnap = true;
		clampCameraPosition();
		updateCameraTileBounds();
		// Subtraction binds tighter than the shift, so this is (cmvy - cmdy) * 4, capped at
		// TileMap.a.
		TileMap.ad = GameScr.cmvy - GameScr.cmdy << 2;
		if (TileMap.ad > TileMap.a)
			TileMap.ad = TileMap.a;
		TileMap.ae = GameScr.p - GameScr.cmvx << 2;
		if (TileMap.ae > TileMap.b)
			TileMap.ae = TileMap.b;
		// Without a character, gW23 + gW2 rebuilds the horizontal centre; a negative start is
		// floored at 0.
		TileMap.z = ((me != null ? me.cx : GameScr.gW23 + GameScr.gW2) - 2 * GameScr.gW) / TileMap.i;
		if (TileMap.z < 0)
			TileMap.z = 0;
		TileMap.aa = TileMap.z + TileMap.ad;
		if (TileMap.aa > TileMap.a)
			TileMap.aa = TileMap.a;
		TileMap.ab = ((me != null ? me.cy : GameScr.gH2 + GameScr.gH34) - 2 * GameScr.gH)
				/ TileMap.i;
		if (TileMap.ab < 0)
			TileMap.ab = 0;
		TileMap.ac = TileMap.ab + TileMap.ae;
		if (TileMap.ac > TileMap.b)
			TileMap.ac = TileMap.b;
		ChatTextField.gI().parentScreen = GameScr.instance;
		ChatTextField.gI().tfChat.b = GameCanvas.aa
				- 35 - ChatTextField.gI().tfChat.d;
		if (GameCanvas.isTouch && (!GameCanvas.isTouch || GameCanvas.g)) {
			TileMap.a(GameCanvas.z - 60,
					0, 60, 42);
		} else {
			TileMap.a(GameCanvas.z - 51,
					GameScr.lp - 4, 50, 40);
		}
		if (GameCanvas.isTouch) {
			GameScr.kg = GameScr.gH - 88;

			GameScr.kj = GameScr.gW - 100;
			GameScr.kk = 2;
			if (GameCanvas.h) {
				GameScr.kj = GameScr.gW / 2 - 2;
				GameScr.kk = GameScr.kg + 50;
			}
			GameScr.kh = 1;
			GameScr.ki = GameScr.kg + 50;

			GameScr.kl = 42;
			GameScr.km = GameScr.kg + 50;
			GameScr.kn = GameScr.gW - 50;

			GameScr.ko = GameScr.kg + 35;
			GameScr.kp = 22;
			GameScr.kq = GameScr.kg + 19;
			GameScr.kr = GameScr.gW - 74;

			GameScr.ks = GameScr.kg + 13;
			GameScr.kt = GameScr.gW - 85;
			GameScr.ku = GameScr.kg + 50;
			GameScr.kv = GameScr.gW - 37;

			GameScr.kw = GameScr.kg - 1;

			// The else-if lets at most one adjustment set apply: widths of 450 and up get the
			// larger shifts, 360 to 449 the smaller, narrower ones none.
			if(GameCanvas.z >= 450){
				GameScr.kq -= 15;
				GameScr.kp += 28;
				GameScr.kl += 45;
				GameScr.kh += 10;
				GameScr.kw -= 12;
				GameScr.ks -= 7;
				GameScr.kn -= 18;
				GameScr.kv -= 10;
				GameScr.kr -= 17;
				GameScr.kt -= 24;
			}
			else if(GameCanvas.z >= 360){
				GameScr.kq -= 5;
				GameScr.kp += 6;
				GameScr.kl += 12;
				GameScr.kw -= 2;
				GameScr.ks -= 2;
				GameScr.kr -= 2;
				GameScr.kt -= 2;
			}
		}

		// Both arrays are recreated on every call, sized to onScreenSkill.length.
		GameScr.kx = new int[SkillShortcuts.onScreenSkill.length];
		GameScr.ky = new int[SkillShortcuts.onScreenSkill.length];
		if (GameCanvas.isTouch) {
			// touch horizontal layout
			if (GameCanvas.h) {
				GameScr.kz = 2;
				GameScr.la = 55;
				GameScr.lb = 5;
				for (int i = 0; i < GameScr.kx.length; i++) {
					// Slots sit 30 apart, so slot 3 lands at x 90.
					GameScr.kx[i] = i * (25 + GameScr.lb);
					GameScr.ky[i] = GameScr.la;
				}
			} else {
				if (GameCanvas.z <= 320) {
					// Multiplication runs before the division: five skills give 125 / 2 = 62, so
					// gW2 160 yields kz 83 on widths up to 320.
					GameScr.kz = GameScr.gW2
							- SkillShortcuts.onScreenSkill.length * 25
									/ 2 - 15;
				} else {
					GameScr.kz = GameScr.gW2
							- SkillShortcuts.onScreenSkill.length * 25
									/ 2;
				}
				GameScr.la = GameScr.kg + 58;
				GameScr.lb = 5;
				for (int i = 0; i < GameScr.kx.length; i++) {
					GameScr.kx[i] = i * (25 + GameScr.lb);
					GameScr.ky[i] = GameScr.la;
				}
			}
		} else {
			// keyboard vertical layout
			GameScr.kz = 0;
			for (int i = 0; i < GameScr.ky.length; i++) {
				GameScr.kx[i] = 2;
				GameScr.ky[i] = 2 + i * 25;
			}
		}
	}

	static void clampCameraPosition() {
		// When the span is under 24, gW23 becomes half of it, possibly negative; otherwise the
		// upper clamp runs last, so cmy wins if it is below 24.
		int i = TileMap.c - GameScr.gW;
		if (i < 24) {
			GameScr.gW23 = i / 2;
		} else {
			if (GameScr.gW23 < 24)
				GameScr.gW23 = 24;
			if (GameScr.gW23 > GameScr.cmy)
				GameScr.gW23 = GameScr.cmy;
		}
		i = TileMap.d - GameScr.gH;
		// A negative span centres instead: d 200 against gH 264 gives gH2 -32.
		if (i < 0) {
			GameScr.gH2 = i / 2;
		} else {
			if (GameScr.gH2 < 0)
				GameScr.gH2 = 0;
			if (GameScr.gH2 > GameScr.cmdx)
				GameScr.gH2 = GameScr.cmdx;
		}
	}

	static void updateCameraTileBounds() {
		GameScr.cmdy = GameScr.gW23 / TileMap.i - 1;
		if (GameScr.cmdy < 0)
			GameScr.cmdy = 0;
		GameScr.cmvx = GameScr.gH2 / TileMap.i;
		GameScr.cmvy = GameScr.cmdy + GameScr.gssw;
		GameScr.p = GameScr.cmvx + GameScr.gssh;
		if (GameCanvas.highFps) {
			int cMaxSlack = getCameraMaxSlack();
			// This rounds up: slack 48 with TileMap.i at 24 gives 2 extra tiles on each side.
			int cExtra = (cMaxSlack + TileMap.i - 1) / TileMap.i;
			GameScr.cmvx -= cExtra;
			// cmdy already carries a -1, so it widens by one tile less than the other bounds.
			GameScr.cmdy -= cExtra - 1;
			if (GameScr.cmdy < 0)
				GameScr.cmdy = 0;
			GameScr.cmvy += cExtra;
			GameScr.p += cExtra;
		}
		if (GameScr.cmvy > TileMap.a)
			GameScr.cmvy = TileMap.a;
		if (GameScr.cmvx < 0)
			GameScr.cmvx = 0;
		if (GameScr.p > TileMap.b)
			GameScr.p = TileMap.b;
	}

	public static int getCameraMaxSlack() {
		// Without a character camRef is 4, so with TileMap.i at 24 the slack is max(48, 8) = 48.
		int camRef = Char.getMyChar() != null ? Char.getMyChar().f() : 4;
		return Math.max(TileMap.i * 2, camRef * 2);
	}

	static int camLerp(int camCur, int camTarget) {
		if (GameCanvas.highFps && !GameScr.camSnap) {
			int camDiff = camTarget - camCur;
			int camSlack = getCameraMaxSlack();
			// Gaps of at least the slack jump straight to the target.
			if (Res.abs(camDiff) >= camSlack)
				return camTarget;
			// This moves lerp/256 of the way: lerp 64 and a gap of 40 give target - 30, which is
			// 10 past camCur.
			return camTarget
					- camDiff * (256 - GameCanvas.lerp) / 256;
		}
		return camTarget;
	}

	public static boolean isEntityInView(int x,
			int y, int extraY) {
		// All bounds are inclusive, and extraY widens only the lower edge.
		int cvMargin = GameCanvas.highFps ? 24 : 0;
		return x >= GameScr.gW23 - cvMargin
				&& x <= GameScr.gW23 + GameScr.gW
						+ cvMargin
				&& y >= GameScr.gH2 - cvMargin
				&& y <= GameScr.gH2 + GameScr.gH
						+ extraY + cvMargin;
	}
}
