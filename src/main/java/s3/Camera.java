/*
 * Lays out the game screen from GameCanvas fields and touch flags, writing sizes, camera limits, a
 * camera position around the player, visible tile ranges, the chat field position, touch control
 * coordinates and skill shortcut slots into GameScr and TileMap statics. setupViewport drives the
 * whole pass and calls clampCameraPosition and updateCameraTileBounds in that order. camLerp eases
 * a camera coordinate toward a target at high fps unless camSnap is set, jumping once the gap
 * reaches getCameraMaxSlack. isEntityInView tests a point against the current view rectangle.
 */
package s3;

public final class Camera {

	private Camera() {
	}

	public static void setupViewport(boolean useFullHeight) {
		GameScr.gW = GameCanvas.z;
		if (GameCanvas.isTouch && GameCanvas.g) {
			GameScr.gH3 = 8;
		} else {
			GameScr.gH3 = 36;
			if (GameCanvas.isTouch) {
				GameScr.gH3 += 3;
			}
		}
		// Each later assignment overrides the earlier ones, so the aa == 160 case wins over both
		// full-height cases; aa 320 on a non-touch canvas gives 320 - 36 - 20 = 264 unless
		// useFullHeight is set.
		GameScr.gH = (GameCanvas.aa - GameScr.gH3) - 20;
		if (useFullHeight) {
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
		GameScr.lp = ((GameCanvas.aa - Paint.hTab) - GameScr.gH3);
		final int _height = GameCanvas.aa;
		// With gW 240 and gH 264 this gives gW2 120, gW3 132, gH34 176 (two thirds of gH) and gH23
		// 40.
		GameScr.gW2 = GameScr.gW >> 1;
		GameScr.gW3 = GameScr.gH >> 1;
		GameScr.gH34 = (GameScr.gH << 1) / 3;
		GameScr.gH23 = GameScr.gW / 6;
		// The 24 test uses a literal rather than TileMap.i, so gW 250 adds one more column on top
		// of the +2 padding.
		GameScr.gssw = GameScr.gW / TileMap.i + 2;
		GameScr.gssh = GameScr.gH / TileMap.i + 2;
		if (GameScr.gW % 24 != 0) {
			GameScr.gssw++;
		}
		// cmy and cmdx are the upper limits clampCameraPosition enforces on gW23 and gH2.
		GameScr.cmy = (TileMap.a - 1) * TileMap.i - GameScr.gW;
		GameScr.cmdx = (TileMap.b - 1) * TileMap.i - GameScr.gH;
		if (GameCanvas.isTouch && GameCanvas.g) {
			GameScr.cmdx += 60;
		}
		// gH23 signed by the player's cvx, only while statusMe is 2 and cvx is nonzero; gH23 40
		// with cvx -3 gives -40, which shifts the horizontal camera position below.
		GameScr.smoothLookahead = (Char.getMyChar() != null && Char.getMyChar().statusMe == 2 && Char.getMyChar().cvx != 0)
				? (GameScr.gH23 * (Char.getMyChar().cvx > 0 ? 1 : -1))
				: 0;
		// The camera position is recomputed from the player when one exists and then clamped before
		// the tile bounds are derived from it, so the clamp must run first.
		final Char me = Char.getMyChar();
		if (me != null) {
			// The chained assignments leave gW23 equal to gH6 and gH2 equal to cmx; without a
			// player the previous gW23 and gH2 are kept and only clamped.
			GameScr.gW23 = GameScr.gH6 = me.cx - GameScr.gW2 + GameScr.smoothLookahead;
			GameScr.gH2 = GameScr.cmx = me.cy - GameScr.gH34;
		}
		// While camSnap is set, camLerp returns its target directly, so the next move jumps
		// instead of easing from an old position.
		GameScr.camSnap = true;
		clampCameraPosition();
		updateCameraTileBounds();
		// Subtraction binds tighter than <<, so this is (cmvy - cmdy) * 4; 14 - 2 gives 48, then
		// capped at TileMap.a. ae below follows the same rule.
		TileMap.ad = GameScr.cmvy - GameScr.cmdy << 2;
		if (TileMap.ad > TileMap.a) {
			TileMap.ad = TileMap.a;
		}
		TileMap.ae = GameScr.p - GameScr.cmvx << 2;
		if (TileMap.ae > TileMap.b) {
			TileMap.ae = TileMap.b;
		}
		// Starts from the player's cx, or gW23 + gW2 without a player, subtracts 2 * gW and
		// converts to tiles; negative results are floored to 0.
		TileMap.z = ((me != null ? me.cx : GameScr.gW23 + GameScr.gW2) - (GameScr.gW << 1)) / TileMap.i;
		if (TileMap.z < 0) {
			TileMap.z = 0;
		}
		TileMap.aa = TileMap.z + TileMap.ad;
		if (TileMap.aa > TileMap.a) {
			TileMap.aa = TileMap.a;
		}
		TileMap.ab = ((me != null ? me.cy : GameScr.gH2 + GameScr.gH34) - (GameScr.gH << 1)) / TileMap.i;
		if (TileMap.ab < 0) {
			TileMap.ab = 0;
		}
		TileMap.ac = TileMap.ab + TileMap.ae;
		if (TileMap.ac > TileMap.b) {
			TileMap.ac = TileMap.b;
		}
		ChatTextField.gI().parentScreen = GameScr.instance;
		ChatTextField.gI().tfChat.b = GameCanvas.aa - 35 - ChatTextField.gI().tfChat.d;
		// Touch with GameCanvas.g passes a 60 by 42 box at the top right; otherwise a 50 by 40 box
		// sits just above lp.
		if (GameCanvas.isTouch && GameCanvas.g) {
			TileMap.a(GameCanvas.z - 60, 0, 60, 42);
		} else {
			TileMap.a(GameCanvas.z - 51, GameScr.lp - 4, 50, 40);
		}
		// Every touch coordinate derives from kg = gH - 88 or from gW; GameCanvas.h overrides kj
		// and kk, and the width branches are exclusive, so z of 450 or more gets only the first
		// set of shifts.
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
			if (GameCanvas.z >= 450) {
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
			} else if (GameCanvas.z >= 360) {
				GameScr.kq -= 5;
				GameScr.kp += 6;
				GameScr.kl += 12;
				GameScr.kw -= 2;
				GameScr.ks -= 2;
				GameScr.kr -= 2;
				GameScr.kt -= 2;
			}
		}
		// Rebuilt on every call so both arrays always match SkillShortcuts.onScreenSkill in
		// length.
		GameScr.kx = new int[SkillShortcuts.onScreenSkill.length];
		GameScr.ky = new int[SkillShortcuts.onScreenSkill.length];
		if (GameCanvas.isTouch) {
			if (GameCanvas.h) {
				GameScr.kz = 2;
				GameScr.la = 55;
				GameScr.lb = 5;
				for (int i = 0; i < GameScr.kx.length; ++i) {
					// Slots sit 30 apart (25 plus lb) on one row at la.
					GameScr.kx[i] = (25 + GameScr.lb) * i;
					GameScr.ky[i] = GameScr.la;
				}
			} else {
				// Integer math runs left to right: 5 skills give 5 * 25 / 2 = 62, so gW2 160
				// yields kz 83 here and 98 in the else branch.
				if (GameCanvas.z <= 320) {
					GameScr.kz = GameScr.gW2 - SkillShortcuts.onScreenSkill.length * 25 / 2 - 15;
				} else {
					GameScr.kz = GameScr.gW2 - SkillShortcuts.onScreenSkill.length * 25 / 2;
				}
				GameScr.la = GameScr.kg + 58;
				GameScr.lb = 5;
				for (int i = 0; i < GameScr.kx.length; ++i) {
					GameScr.kx[i] = (25 + GameScr.lb) * i;
					GameScr.ky[i] = GameScr.la;
				}
			}
		} else {
			// Without touch the slots form a column at x 2 with y 2, 27, 52 and so on.
			GameScr.kz = 0;
			for (int i = 0; i < GameScr.ky.length; ++i) {
				GameScr.kx[i] = 2;
				GameScr.ky[i] = 2 + 25 * i;
			}
		}
	}

	/**
	 * When maxW is under 24 the horizontal position becomes maxW / 2, negative if TileMap.c is
	 * below gW (c 200, gW 240 gives -20); otherwise gW23 is kept between 24 and cmy. The vertical
	 * axis does the same with 0 and cmdx, halving only when maxH is negative.
	 */
	static void clampCameraPosition() {
		final int maxW = TileMap.c - GameScr.gW;
		if (maxW < 24) {
			GameScr.gW23 = maxW / 2;
		} else {
			if (GameScr.gW23 < 24) {
				GameScr.gW23 = 24;
			}
			if (GameScr.gW23 > GameScr.cmy) {
				GameScr.gW23 = GameScr.cmy;
			}
		}
		final int maxH = TileMap.d - GameScr.gH;
		if (maxH < 0) {
			GameScr.gH2 = maxH / 2;
		} else {
			if (GameScr.gH2 < 0) {
				GameScr.gH2 = 0;
			}
			if (GameScr.gH2 > GameScr.cmdx) {
				GameScr.gH2 = GameScr.cmdx;
			}
		}
	}

	/**
	 * cmdy starts one tile before gW23 / TileMap.i and cmvy lies gssw tiles past it, while cmvx
	 * and p span gssh tiles from gH2 / TileMap.i. The map and zero clamps run after the high-fps
	 * widening, so widened ranges still stay inside the map.
	 */
	static void updateCameraTileBounds() {
		GameScr.cmdy = GameScr.gW23 / TileMap.i - 1;
		if (GameScr.cmdy < 0) {
			GameScr.cmdy = 0;
		}
		GameScr.cmvx = GameScr.gH2 / TileMap.i;
		GameScr.cmvy = GameScr.cmdy + GameScr.gssw;
		GameScr.p = GameScr.cmvx + GameScr.gssh;
		if (GameCanvas.highFps) {
			final int cSpeed = getCameraMaxSlack();
			// Ceiling division: slack 48 with TileMap.i 24 gives 2, slack 50 gives 3. cmdy moves
			// back extraTiles - 1, which with its initial -1 leaves it extraTiles tiles before
			// gW23 / TileMap.i.
			final int extraTiles = (cSpeed + TileMap.i - 1) / TileMap.i;
			GameScr.cmvx -= extraTiles;
			GameScr.cmdy -= extraTiles - 1;
			if (GameScr.cmdy < 0) {
				GameScr.cmdy = 0;
			}
			GameScr.cmvy += extraTiles;
			GameScr.p += extraTiles;
		}
		if (GameScr.cmvy > TileMap.a) {
			GameScr.cmvy = TileMap.a;
		}
		if (GameScr.cmvx < 0) {
			GameScr.cmvx = 0;
		}
		if (GameScr.p > TileMap.b) {
			GameScr.p = TileMap.b;
		}
	}

	/**
	 * Twice the larger of TileMap.i and the player's f() value, with 4 used when there is no
	 * player; TileMap.i 24 and f() 6 give 48.
	 */
	public static int getCameraMaxSlack() {
		final int curSpeed = (Char.getMyChar() != null) ? Char.getMyChar().f() : 4;
		return Math.max(TileMap.i * 2, curSpeed * 2);
	}

	/**
	 * Covers a fraction lerp / 256 of the gap: from 100, to 200, lerp 64 gives 200 - 100 * 192 /
	 * 256 = 125. A gap of at least the slack, low fps or camSnap returns to unchanged.
	 */
	static int camLerp(final int from, final int to) {
		if (GameCanvas.highFps && !GameScr.camSnap) {
			final int diff = to - from;
			final int maxSlack = getCameraMaxSlack();
			return (Res.abs(diff) >= maxSlack) ? to : (to - diff * (256 - GameCanvas.lerp) / 256);
		}
		return to;
	}

	/**
	 * Bounds are inclusive; extraY lengthens only the bottom edge, and high fps widens every edge
	 * by 24.
	 */
	public static boolean isEntityInView(final int x, final int y, final int extraY) {
		final int margin = GameCanvas.highFps ? 24 : 0;
		return x >= GameScr.gW23 - margin && x <= GameScr.gW23 + GameScr.gW + margin
				&& y >= GameScr.gH2 - margin && y <= GameScr.gH2 + GameScr.gH + extraY + margin;
	}
}
