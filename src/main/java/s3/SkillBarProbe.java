/*
 * Each run reads the current screen, the player and the on-screen skill array, decides through
 * barShown whether the bar is visible, and writes that flag plus each slot's fill, position, last
 * use and cooldown into SkillCooldowns' static fields. Nothing is kept between runs; fields of
 * empty or out-of-range slots keep their previous values.
 */
package s3;

import s3.xyz.torravia.ui.SkillCooldowns;

/**
 * Publishes the on-screen skill-bar state (up to five slots) into {@link SkillCooldowns}:
 * visibility, slot positions and each slot skill's last use and cooldown.
 */
final class SkillBarProbe implements Runnable {
    /**
     * True only when the menu, chat popup and panel are all closed; barShown passes in their live
     * states.
     */
    static boolean panelsClosed(boolean menuShowing, boolean chatPopupShowing, boolean panelShowing) {
        return !menuShowing && !chatPopupShowing && !panelShowing;
    }

    /**
     * Every test must pass: a player and slot coordinate arrays exist, nothing is loading or
     * overlaying the screen, the center differs from its no-skill-bar value, and on touch devices
     * the player has at least two skills.
     */
    static boolean barShown(GameScr screen, Char me) {
        Menu m = GameCanvas.menu;
        boolean menuShowing = m != null && m.showMenu;
        return me != null
                && GameScr.skillSlotX != null && GameScr.skillSlotY != null
                && !GameCanvas.isLoading && !Char.flag
                && !me.isCaptcha
                && !ChatTextField.gI().isShow
                && GameCanvas.currentDialog == null
                && panelsClosed(menuShowing, ChatPopup.currentPopup != null, GameScr.isPanelOpen())
                && screen.center != screen.centerWithoutSkillBar
                && (!GameCanvas.isTouch || me.vSkill.size() >= 2)
                && GameScr.skillBarVisible;
    }

    @Override
    public void run() {
        if (!(GameCanvas.currentScreen instanceof GameScr)) {
            SkillCooldowns.visible = false;
            return;
        }
        GameScr screen = (GameScr) GameCanvas.currentScreen;
        Skill[] slots = SkillShortcuts.onScreenSkill;
        Char me = Char.getMyChar();
        // slots is checked first so barShown never runs without a skill array; visible is always
        // written, so a hidden bar clears the last run's flag.
        boolean shown = slots != null && barShown(screen, me);
        SkillCooldowns.visible = shown;

        if (!shown) {
            return;
        }
        // n is the shortest of the three arrays, capped at five; e.g. 8 skills with 4 coordinates
        // gives n = 4, so no index overruns.
        int n = Math.min(5, Math.min(slots.length,
                Math.min(GameScr.skillSlotX.length, GameScr.skillSlotY.length)));
        // All five filled flags are rewritten each run; slots at or past n read as empty.
        for (int i = 0; i < 5; i++) {
            Skill s = i < n ? slots[i] : null;
            SkillCooldowns.filled[i] = s != null;
            if (i < n) {
                SkillCooldowns.x[i] = GameScr.skillSlotOffsetX + GameScr.skillSlotX[i];
                SkillCooldowns.y[i] = GameScr.skillSlotY[i];
            }
            // An empty slot keeps its old last-use and cooldown values; only filled marks it
            // empty.
            if (s != null) {
                SkillCooldowns.lastUseMs[i] = s.lastTimeUseThisSkill;
                SkillCooldowns.cooldownMs[i] = s.coolDown;
            }
        }
    }
}
