package s1;

import s1.xyz.torravia.gdx.MidpInputAdapter;
import s1.xyz.torravia.ui.HudLayout;
import s1.xyz.torravia.ui.SkillStripHit;

/**
 * Records each frame where every HUD element sits and whether it is
 * visible, into {@link HudLayout}, and marks pressed elements.
 *
 * With {@code -Dnso.hud.debug=true} the layout is printed whenever it
 * changes.
 */
final class HudLayoutProbe implements Runnable {

    private static final boolean LOG = Boolean.getBoolean("nso.hud.debug");
    private String last = "";

    /** Canvas presses seen so far: a new count means the canvas was tapped
     *  since the last frame. */
    private int lastPresses = MidpInputAdapter.canvasPresses();

    @Override
    public void run() {
        // Outside the game screen every element is hidden, so stale rectangles are never used.
        if (!(GameCanvas.currentScreen instanceof GameScr)) {
            HudLayout.hideAll();
            return;
        }
        GameScr scr = (GameScr) GameCanvas.currentScreen;
        Char my = Char.getMyChar();

        // World elements are shown only when a character exists, nothing is loading and no captcha
        // is up.
        boolean world = my != null && !GameCanvas.isLoading && !Char.flag
                && !my.isCaptcha;

        // The touch panel is shown only with no menu, dialog or popup open.
        boolean panel = world && GameCanvas.isTouch && GameCanvas.isTouchWide
                && (GameCanvas.menu == null || !GameCanvas.menu.showMenu)
                && GameCanvas.currentDialog == null && ChatPopup.currentPopup == null
                && !GameScr.isPanelOpen();
        // Buttons, d-pad and mount rows all depend on the panel, so closing a menu or dialog hides
        // them together.
        boolean buttons = panel && !scr.cj();
        boolean dpad = buttons && GameScr.fe;
        boolean mount = buttons && my.ctaskId > 1;
        Command1 menu = scr.jx;
        boolean menuOn = panel && menu != null && scr.left == menu && menu.img != null;

        HudLayout.set(0, GameScr.kn, GameScr.ko, 54, 54, buttons);
        HudLayout.set(1, GameScr.kp, GameScr.kq, 34, 34, dpad);
        // The d-pad is laid out around one anchor: 2 sits 30 pixels left of it and 3 sits 34
        // pixels right.
        HudLayout.set(2, GameScr.kp - 30, GameScr.kq, 30, 34, dpad);
        HudLayout.set(3, GameScr.kp + 34, GameScr.kq, 30, 34, dpad);
        HudLayout.set(4, GameScr.kh, GameScr.ki, 34, 34, dpad);
        HudLayout.set(5, GameScr.kl - 5, GameScr.km, 40, 34, dpad);
        // chat: hidden while the chat text field is showing.
        HudLayout.set(6, GameScr.kj, GameScr.kk, 34, 34,
                panel && !ChatTextField.gI().isShow);
        HudLayout.set(7, GameScr.kr, GameScr.ks, 34, 34, mount);
        HudLayout.set(8, GameScr.kt, GameScr.ku, 34, 34, mount);
        HudLayout.set(9, GameScr.kv, GameScr.kw, 34, 34, mount);
        // The InfoDlg size is not known here; only its position is recorded.
        InfoDlg ifd = GameScr.infoDlg;
        // Element 10 is shown only while the d-pad is off; it is given a zero size.
        boolean focus = buttons && !GameScr.fe && ifd != null;
        HudLayout.set(10, focus ? ifd.a : 0, focus ? ifd.b : 0, 0, 0, focus);

        // Skill shortcuts; they get no separate touch rectangle.
        boolean skill = SkillBarProbe.barShown(scr, my);
        for (int c = 0; c < 5; c++) {
            // Each slot is shown only when both coordinate arrays are long enough for its index.
            boolean on = skill && GameScr.kx != null && c < GameScr.kx.length
                    && c < GameScr.ky.length;
            HudLayout.set(11 + c,
                    on ? GameScr.kz + GameScr.kx[c] - 1 : 0,
                    on ? GameScr.ky[c] - 1 : 0,
                    25, 25, on);
            // Skill slots get an empty touch rectangle; presses on them are resolved by
            // markHeldSkill.
            HudLayout.setTouch(11 + c, 0, 0, 0, 0);
        }

        HudLayout.set(20, menuOn ? menu.x : 0, menuOn ? menu.y : 0,
                menuOn ? mGraphics.getImageWidth(menu.img) : 0,
                menuOn ? mGraphics.getImageHeight(menu.img) : 0, menuOn);
        if (menuOn) {
            // The menu's touch area is 3 pixels wider than the button on every side.
            HudLayout.setTouch(20, menu.x - 3, menu.y - 3, menu.w + 6, menu.h + 6);
        }

        HudLayout.set(16, TileMap.miniMapX, TileMap.miniMapY, TileMap.miniMapW, TileMap.miniMapH, world); // mini-map
        HudLayout.set(17, GameScr.lu, GameScr.lv, GameScr.lw, 7, world); // hp
        HudLayout.set(18, GameScr.lu, GameScr.lv + 13, GameScr.lx, 7, world); // mp
        HudLayout.set(19, 0, GameScr.lv - 10, GameScr.ly, 3, world); // exp
        boolean topbar = world && GameScr.imgTopBar != null;
        HudLayout.set(21, 0, GameScr.lv - 7,
                topbar ? mGraphics.getImageWidth(GameScr.imgTopBar) : 0,
                topbar ? mGraphics.getImageHeight(GameScr.imgTopBar) : 0, topbar);

        int presses = MidpInputAdapter.canvasPresses();
        // A changed press counter means at least one tap since the last frame, even one that was
        // pressed and released in between.
        boolean tapped = presses != lastPresses;
        lastPresses = presses;
        HudLayout.updatePressed(GameCanvas.isPointerDown, GameCanvas.pointerX, GameCanvas.pointerY,
                tapped, GameCanvas.pointerStartX, GameCanvas.pointerStartY);

        markHeldSkill(scr, my, buttons && skill, tapped);

        if (!LOG) return;
        // The layout is described every frame but printed only when its text changes.
        String now = HudLayout.describe();
        if (!now.equals(last)) {
            last = now;
            System.out.print("HUDLAYOUT\n" + now + "HUDLAYOUT END\n");
        }
    }

    /** Marks the skill slot under the current press as pressed; without a
     *  held pointer only a fresh tap counts. */
    private static void markHeldSkill(GameScr scr, Char my, boolean mapped,
                                      boolean freshTap) {
        // Fewer than two skills means the strip is not hit-tested.
        if (!mapped || my.vSkill == null || my.vSkill.size() < 2
                || SkillShortcuts.onScreenSkill == null)
            return;
        // While a pointer is held its own state decides the pick; otherwise only a tap since the
        // last frame counts.
        boolean pick = GameCanvas.isPointerDown ? GameCanvas.isPointerJustDown : freshTap;
        if (!pick) return;
        int slots = Math.min(5, SkillShortcuts.onScreenSkill.length);
        int slot = SkillStripHit.slotAt(
                GameCanvas.isTouchWide, GameScr.kz + GameScr.kx[0], GameScr.ky[0],
                GameScr.la + GameScr.ky[0], slots, GameCanvas.pointerStartX,
                GameCanvas.pointerStartY);
        // A hit on a slot that is hidden this frame is ignored.
        if (slot >= 0 && HudLayout.visible[11 + slot])
            HudLayout.pressed[11 + slot] = true;
    }
}
