/*
 * Copies the legacy game screen's HUD state into HudLayout on each run, setting the rectangle and
 * visibility of every element id from 0 to 21. When the current screen is not a GameScr all
 * elements are hidden and nothing else happens. Visibility gates nest: world, then touchPanel,
 * then controls, with the d-pad, extra buttons and analog stick each adding a condition. After the
 * layout, pointer fields from GameCanvas update pressed flags, a tap is detected from the canvas
 * press counter, and a touched skill slot is marked pressed. With nso.hud.debug set, the whole
 * layout is printed when its description changes.
 */
package s3;

import s3.xyz.torravia.gdx.MidpInputAdapter;
import s3.xyz.torravia.ui.HudLayout;
import s3.xyz.torravia.ui.SkillStripHit;

final class HudLayoutProbe implements Runnable {
    /**
     * True only when the property is "true", ignoring case.
     */
    private static final boolean LOG = Boolean.getBoolean("nso.hud.debug");
    private String last = "";
    /**
     * Press counter seen at the previous run; a change between runs means a tap happened.
     */
    private int lastPresses = MidpInputAdapter.canvasPresses();

    @Override
    public void run() {
        if (!(GameCanvas.currentScreen instanceof GameScr)) {
            HudLayout.hideAll();
            return;
        }
        GameScr screen = (GameScr) GameCanvas.currentScreen;
        Char me = Char.getMyChar();
        boolean world = me != null && !GameCanvas.isLoading && !Char.flag && !me.isCaptcha;
        boolean touchPanel = world && GameCanvas.isTouch && GameCanvas.g
                && (GameCanvas.menu == null || !GameCanvas.menu.showMenu)
                && GameCanvas.currentDialog == null
                && ChatPopup.b == null && !GameScr.ci();
        boolean controls = touchPanel && !screen.cj();
        // The d-pad needs GameScr.fe and the analog stick needs it false, so at most one of them
        // is shown.
        boolean dpad = controls && GameScr.fe;
        boolean extras = controls && me.ctaskId > 1;
        HudLayout.set(0, GameScr.kn, GameScr.ko, 54, 54, controls);
        HudLayout.set(1, GameScr.kp, GameScr.kq, 34, 34, dpad);
        // Ids 2 and 3 sit beside id 1 at the same y, e.g. with kp at 100 they start at 70 and 134.
        HudLayout.set(2, GameScr.kp - 30, GameScr.kq, 30, 34, dpad);
        HudLayout.set(3, GameScr.kp + 34, GameScr.kq, 30, 34, dpad);
        HudLayout.set(4, GameScr.kh, GameScr.ki, 34, 34, dpad);
        HudLayout.set(5, GameScr.kl - 5,
                GameScr.km, 40, 34, dpad);
        HudLayout.set(6, GameScr.kj, GameScr.kk, 34, 34,
                touchPanel && !ChatTextField.gI().isShow);
        HudLayout.set(7, GameScr.kr, GameScr.ks, 34, 34, extras);
        HudLayout.set(8, GameScr.kt, GameScr.ku, 34, 34, extras);
        HudLayout.set(9, GameScr.kv, GameScr.kw, 34, 34, extras);
        InfoDlg analog = GameScr.qe;
        boolean analogOn = controls && !GameScr.fe && analog != null;
        // The analog entry has zero size; when hidden its position is also zeroed.
        HudLayout.set(10, analogOn ? analog.a : 0, analogOn ? analog.b : 0, 0, 0, analogOn);

        boolean skills = SkillBarProbe.barShown(screen, me);
        // Each slot is 25x25 at kx[i]-1, ky[i]-1, and an index beyond either array's length hides
        // that slot.
        for (int i = 0; i < 5; i++) {
            boolean ok = skills && GameScr.kx != null
                    && i < GameScr.kx.length && i < GameScr.ky.length;
            HudLayout.set(11 + i,
                    ok ? GameScr.kz + GameScr.kx[i] - 1 : 0,
                    ok ? GameScr.ky[i] - 1 : 0,
                    25, 25, ok);
            // Slot touch rectangles are zeroed; slot presses come from markHeldSkill through
            // SkillStripHit instead.
            HudLayout.setTouch(11 + i, 0, 0, 0, 0);
        }

        Command1 menu = screen.jx;
        // Shown only when the screen's left command is that same object and it has an image.
        boolean menuOn = touchPanel && menu != null && screen.left == menu && menu.img != null;
        HudLayout.set(20, menuOn ? menu.x : 0, menuOn ? menu.y : 0,
                menuOn ? mGraphics.a(menu.img) : 0, menuOn ? mGraphics.b(menu.img) : 0, menuOn);
        if (menuOn) {
            // The touch area pads the command by 3 px on each side, so a 40x20 command at 50,60
            // gets 46x26 at 47,57.
            HudLayout.setTouch(20,
                    menu.x - 3,
                    menu.y - 3,
                    menu.w + 6,
                    menu.h + 6);
        }
        HudLayout.set(16, TileMap.s, TileMap.t, TileMap.q, TileMap.r, world);
        HudLayout.set(17, GameScr.lu, GameScr.lv, GameScr.lw, 7, world);
        HudLayout.set(18, GameScr.lu, GameScr.lv + 13, GameScr.lx, 7, world);
        HudLayout.set(19, 0, GameScr.lv - 10, GameScr.ly, 3, world);

        boolean topbarOn = world && GameScr.ja != null;
        HudLayout.set(21, 0, GameScr.lv - 7,
                topbarOn ? mGraphics.a(GameScr.ja) : 0, topbarOn ? mGraphics.b(GameScr.ja) : 0, topbarOn);

        // Several presses between two runs still count as one tap.
        int presses = MidpInputAdapter.canvasPresses();
        boolean tapped = presses != lastPresses;
        lastPresses = presses;
        HudLayout.updatePressed(GameCanvas.m, GameCanvas.p, GameCanvas.q, tapped,
                GameCanvas.r, GameCanvas.s);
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
     * Needs at least two skills and a strip of on-screen skills; when GameCanvas.m is true
     * GameCanvas.n decides, otherwise the tap flag does.
     */
    private static void markHeldSkill(GameScr screen, Char me, boolean enabled, boolean tapped) {
        if (!enabled || me.vSkill == null || me.vSkill.size() < 2
                || SkillShortcuts.onScreenSkill == null) {
            return;
        }
        if (!(GameCanvas.m ? GameCanvas.n : tapped)) {
            return;
        }
        // At most five slots are hit-tested, fewer if the on-screen array is shorter; a hit marks
        // a slot only if it is visible.
        int count = Math.min(5, SkillShortcuts.onScreenSkill.length);
        int slot = SkillStripHit.slotAt(GameCanvas.g,
                GameScr.kz + GameScr.kx[0], GameScr.ky[0], GameScr.la + GameScr.ky[0],
                count, GameCanvas.r, GameCanvas.s);
        if (slot >= 0 && HudLayout.visible[11 + slot]) {
            HudLayout.pressed[11 + slot] = true;
        }
    }
}
