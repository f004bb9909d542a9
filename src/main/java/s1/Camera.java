/*
 * Sizes the game viewport from the screen and input flags, places the camera on the player's
 * character, and lays out on-screen controls, all by writing static fields on GameScr and TileMap.
 * setupViewport computes viewport sizes first, then the camera origin, then calls
 * clampCameraPosition and updateCameraTileBounds, which rely on the origin and limits just set.
 * camLerp and getCameraMaxSlack ease the camera toward a target in high-fps mode. isEntityInView
 * tests world points against the same camera origin with a margin.
 */
package s1;

public final class Camera {

    private Camera() {
    }

    /**
     * Must run after TileMap's size fields are set and while a player character exists, since it
     * reads both when placing the camera and tile windows.
     */
    public static void setupViewport(boolean fullScreenSoftkeyArea) {
        GameScr.gW = GameCanvas.screenWidth;
        // This condition reduces to isTouch && isTouchWide, the same test used further down for the
        // full-height case.
        if (GameCanvas.isTouch && (!GameCanvas.isTouch || GameCanvas.isTouchWide)) {
            GameScr.gH3 = 8;
        } else {
            // For a 320-pixel-tall non-touch screen this gives gH = 320 - 36 - 20 = 264.
            GameScr.gH3 = 36;
            if (GameCanvas.isTouch) {
                GameScr.gH3 += 3;
            }
        }
        GameScr.gH = GameCanvas.screenHeight - GameScr.gH3 - 20;
        // The overrides run in order and the last match wins, so a 160-tall screen always ends
        // with gH = 150, even when fullScreenSoftkeyArea is set.
        if (fullScreenSoftkeyArea) {
            GameScr.gH = GameCanvas.screenHeight;
        }
        if (GameCanvas.isTouch && GameCanvas.isTouchWide) {
            GameScr.gH = GameCanvas.screenHeight;
        }
        if (GameCanvas.screenHeight == 160) {
            GameScr.gH = 150;
        }
        GameScr.lq = GameScr.gW;
        if (GameCanvas.screenWidth > 176) {
            GameScr.lq -= 50;
        }
        GameScr.lp = GameCanvas.screenHeight - Paint.hTab - GameScr.gH3;
        int gH234 = GameCanvas.screenHeight;
        GameScr.gW2 = GameScr.gW >> 1;
        GameScr.gW3 = GameScr.gH >> 1;
        GameScr.gH34 = 2 * GameScr.gH / 3;
        GameScr.gH23 = GameScr.gW / 6;
        // Example with tileSize 24: gW 240 gives 10 + 2 = 12, unchanged since 240 % 24 is 0; gW
        // 176 gives 7 + 2 = 9, then 10 because 176 % 24 is 8.
        GameScr.gssw = GameScr.gW / TileMap.tileSize + 2;
        GameScr.gssh = GameScr.gH / TileMap.tileSize + 2;
        if (GameScr.gW % 24 != 0) {
            GameScr.gssw++;
        }
        // cmy and cmdx are the upper limits that clampCameraPosition applies to gW23 and gH2, i.e.
        // the map extent minus one tile minus the viewport; wide touch gets 60 extra pixels of
        // vertical travel.
        GameScr.cmy = (TileMap.mapWidth - 1) * TileMap.tileSize - GameScr.gW;
        GameScr.cmdx = (TileMap.mapHeight - 1) * TileMap.tileSize - GameScr.gH;
        if (GameCanvas.isTouch && GameCanvas.isTouchWide) {
            GameScr.cmdx += 60;
        }
        // While statusMe is 2 and cvx is nonzero, the camera leads by gW/6 in the direction of
        // motion; with gW 240 and cvx < 0 this is -40.
        GameScr.smoothLookahead = (Char.getMyChar() != null && Char.getMyChar().statusMe == 2 && Char.getMyChar().cvx != 0)
                ? (GameScr.gH23 * (Char.getMyChar().cvx > 0 ? 1 : -1))
                : 0;
        // The player ends up horizontally centred plus the lead, and two thirds of gH from the
        // top.
        GameScr.gW23 = GameScr.gH6 = Char.getMyChar().cx - GameScr.gW2 + GameScr.smoothLookahead;
        GameScr.gH2 = GameScr.cmx = Char.getMyChar().cy - GameScr.gH34;
        // camSnap makes camLerp return its target at once, so this placement is not eased.
        GameScr.camSnap = true;
        // Clamping must come first because updateCameraTileBounds derives its tile range from gW23
        // and gH2.
        clampCameraPosition();
        updateCameraTileBounds();
        // Subtraction binds tighter than the shift, so the window is four times the visible tile
        // span, e.g. (15 - 3) << 2 = 48 columns, capped at the map width.
        if ((TileMap.windowCols = GameScr.cmvy - GameScr.cmdy << 2) > TileMap.mapWidth) {
            TileMap.windowCols = TileMap.mapWidth;
        }
        if ((TileMap.windowRows = GameScr.cmvxEnd - GameScr.cmvx << 2) > TileMap.mapHeight) {
            TileMap.windowRows = TileMap.mapHeight;
        }
        // Integer division truncates toward zero, so a negative offset such as -100 / 24 = -4 is
        // then clamped to 0.
        if ((TileMap.windowStartCol = (Char.getMyChar().cx - 2 * GameScr.gW) / TileMap.tileSize) < 0) {
            TileMap.windowStartCol = 0;
        }
        if ((TileMap.windowEndCol = TileMap.windowStartCol + TileMap.windowCols) > TileMap.mapWidth) {
            TileMap.windowEndCol = TileMap.mapWidth;
        }
        if ((TileMap.windowStartRow = (Char.getMyChar().cy - 2 * GameScr.gH) / TileMap.tileSize) < 0) {
            TileMap.windowStartRow = 0;
        }
        if ((TileMap.windowEndRow = TileMap.windowStartRow + TileMap.windowRows) > TileMap.mapHeight) {
            TileMap.windowEndRow = TileMap.mapHeight;
        }
        ChatTextField.gI().parentScreen = GameScr.instance;
        ChatTextField.gI().tfChat.y = GameCanvas.screenHeight - 35 - ChatTextField.gI().tfChat.height;
        // This is the same reduced test as the gH3 choice above, so wide touch layouts pass a
        // 60x42 area at the top right.
        if (GameCanvas.isTouch && (!GameCanvas.isTouch || GameCanvas.isTouchWide)) {
            TileMap.a(GameCanvas.screenWidth - 60, 0, 60, 42);
        } else {
            TileMap.a(GameCanvas.screenWidth - 51, GameScr.lp - 4, 50, 40);
        }
        if (GameCanvas.isTouch) {
            // Every value in this block is an offset from kg (gH - 88) or gW, so they all follow
            // the viewport size.
            GameScr.kg = GameScr.gH - 88;
            GameScr.kj = GameScr.gW - 100;
            GameScr.kk = 2;
            if (GameCanvas.isTouchTall) {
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
            // The branches are exclusive, so a width of 450 or more gets only the larger
            // adjustments, not both sets.
            if (GameCanvas.screenWidth >= 450) {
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
            } else if (GameCanvas.screenWidth >= 360) {
                GameScr.kq -= 5;
                GameScr.kp += 6;
                GameScr.kl += 12;
                GameScr.kw -= 2;
                GameScr.ks -= 2;
                GameScr.kr -= 2;
                GameScr.kt -= 2;
            }
        }
        // One x and y entry per entry of SkillShortcuts.onScreenSkill, rebuilt on each call.
        GameScr.kx = new int[SkillShortcuts.onScreenSkill.length];
        GameScr.ky = new int[SkillShortcuts.onScreenSkill.length];
        if (GameCanvas.isTouch) {
            if (GameCanvas.isTouchTall) {
                GameScr.kz = 2;
                GameScr.la = 55;
                GameScr.lb = 5;
                for (int i = 0; i < GameScr.kx.length; i++) {
                    GameScr.kx[i] = i * (25 + GameScr.lb);
                    GameScr.ky[i] = GameScr.la;
                }
            } else {
                // With 5 entries and gW 480: 240 - 125 / 2 = 240 - 62 = 178; screens 320 wide or
                // narrower shift 15 further left.
                if (GameCanvas.screenWidth <= 320) {
                    GameScr.kz = GameScr.gW2 - SkillShortcuts.onScreenSkill.length * 25 / 2 - 15;
                } else {
                    GameScr.kz = GameScr.gW2 - SkillShortcuts.onScreenSkill.length * 25 / 2;
                }
                GameScr.la = GameScr.kg + 58;
                GameScr.lb = 5;
                for (int i = 0; i < GameScr.kx.length; i++) {
                    GameScr.kx[i] = i * (25 + GameScr.lb);
                    GameScr.ky[i] = GameScr.la;
                }
            }
        } else {
            GameScr.kz = 0;
            // Without touch the entries form a column at x = 2 spaced 25 apart: y = 2, 27, 52 and
            // so on.
            for (int i = 0; i < GameScr.ky.length; i++) {
                GameScr.kx[i] = 2;
                GameScr.ky[i] = 2 + i * 25;
            }
        }
    }

    /**
     * Keeps the camera origin inside the map; when the map is narrower or shorter than the
     * viewport, the origin is set to half the (negative or small) slack instead.
     */
    static void clampCameraPosition() {
        int camMaxX = TileMap.pixelWidth - GameScr.gW;
        // Example: pixelWidth 200 and gW 240 give camMaxX -40, so gW23 = -20, leaving 20 pixels on
        // each side.
        if (camMaxX < 24) {
            GameScr.gW23 = camMaxX / 2;
        } else {
            if (GameScr.gW23 < 24) {
                GameScr.gW23 = 24;
            }
            if (GameScr.gW23 > GameScr.cmy) {
                GameScr.gW23 = GameScr.cmy;
            }
        }
        int camMaxY = TileMap.pixelHeight - GameScr.gH;
        if (camMaxY < 0) {
            GameScr.gH2 = camMaxY / 2;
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
     * Converts the clamped pixel origin into a tile range: cmdy to cmvy across, cmvx to cmvxEnd
     * down, each span as wide as gssw or gssh.
     */
    static void updateCameraTileBounds() {
        if ((GameScr.cmdy = (GameScr.gW23 / TileMap.tileSize) - 1) < 0) {
            GameScr.cmdy = 0;
        }
        GameScr.cmvx = GameScr.gH2 / TileMap.tileSize;
        GameScr.cmvy = GameScr.cmdy + GameScr.gssw;
        GameScr.cmvxEnd = GameScr.cmvx + GameScr.gssh;
        // In high-fps mode the range is widened because camLerp can trail its target. With
        // tileSize 24 and slack 48 pixels, slack is 2 tiles: 2 rows above, 1 column left, and 2 on
        // the right and bottom sides.
        if (GameCanvas.highFps) {
            int slackPixels = getCameraMaxSlack();
            int slack = (slackPixels + TileMap.tileSize - 1) / TileMap.tileSize;
            GameScr.cmvx -= slack;
            GameScr.cmdy -= slack - 1;
            if (GameScr.cmdy < 0) {
                GameScr.cmdy = 0;
            }
            GameScr.cmvy += slack;
            GameScr.cmvxEnd += slack;
        }
        if (GameScr.cmvy > TileMap.mapWidth) {
            GameScr.cmvy = TileMap.mapWidth;
        }
        if (GameScr.cmvx < 0) {
            GameScr.cmvx = 0;
        }
        if (GameScr.cmvxEnd > TileMap.mapHeight) {
            GameScr.cmvxEnd = TileMap.mapHeight;
        }
    }

    /**
     * Returns the larger of two tiles or twice the character speed; with no character it uses
     * speed 4, so tileSize 24 gives max(48, 8) = 48.
     */
    public static int getCameraMaxSlack() {
        int myCharSpeed = (Char.getMyChar() != null) ? Char.getMyChar().getSpeed() : 4;
        return Math.max(2 * TileMap.tileSize, 2 * myCharSpeed);
    }

    /**
     * Eases current toward target by GameCanvas.lerp/256 of the gap, snapping when high fps is
     * off, camSnap is set, or the gap reaches getCameraMaxSlack.
     */
    static int camLerp(int current, int target) {
        if (!GameCanvas.highFps || GameScr.camSnap) {
            return target;
        }
        int delta = target - current;
        int maxSlack = getCameraMaxSlack();
        if (Res.abs(delta) >= maxSlack) {
            return target;
        }
        // Example: current 100, target 110, lerp 64: delta 10, 10 * 192 / 256 = 7, result 103;
        // lerp 256 returns target and lerp 0 returns current.
        return target - (delta * (256 - GameCanvas.lerp) / 256);
    }

    /**
     * Extends the visible rectangle by 24 pixels in high-fps mode to match the widened tile range;
     * the bottom edge also allows playerHeight.
     */
    public static boolean isEntityInView(int worldX, int worldY, int playerHeight) {
        int margin = GameCanvas.highFps ? 24 : 0;
        return worldX >= GameScr.gW23 - margin
                && worldX <= GameScr.gW23 + GameScr.gW + margin
                && worldY >= GameScr.gH2 - margin
                && worldY <= GameScr.gH2 + GameScr.gH + playerHeight + margin;
    }
}
