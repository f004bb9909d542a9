/*
 * Mirrors the on-screen skill bar into SkillCooldowns each time it runs. It hides the overlay
 * unless the game screen is current and barShown finds the bar drawn. It then copies up to five
 * slot positions, along with each filled slot's last-use time and cooldown.
 */
package s1;

import s1.xyz.torravia.ui.SkillCooldowns;

final class SkillBarProbe implements Runnable {

    static boolean panelsClosed(boolean menuOpen, boolean chatPopupOpen, boolean panelOpen) {
        return !menuOpen && !chatPopupOpen && !panelOpen;
    }

    static boolean barShown(GameScr screen, Char me) {
        Menu menu = GameCanvas.menu;
        boolean menuOpen = menu != null && menu.showMenu;
        // On touch screens the bar counts as shown only with at least two skills.
        return me != null
                && GameScr.skillButtonX != null
                && GameScr.skillButtonY != null
                && !GameCanvas.isLoading
                && !Char.flag
                && !me.isCaptcha
                && !ChatTextField.gI().isShow
                && GameCanvas.currentDialog == null
                && panelsClosed(menuOpen, ChatPopup.currentPopup != null, GameScr.isPanelOpen())
                && screen.center != screen.centerWithoutBar
                && (!GameCanvas.isTouch || me.vSkill.size() >= 2)
                && GameScr.skillBarEnabled;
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
        boolean shown = slots != null && barShown(screen, me);
        SkillCooldowns.visible = shown;
        if (!shown) return;
        // Takes the smallest of the slot and position array lengths, so no array is read past its
        // end.
        int n = Math.min(5,
                Math.min(slots.length, Math.min(GameScr.skillButtonX.length, GameScr.skillButtonY.length)));
        for (int i = 0; i < 5; i++) {
            Skill skill = i < n ? slots[i] : null;
            SkillCooldowns.filled[i] = skill != null;
            // Slots past n keep their old positions but are marked empty, and empty slots keep
            // their old timing values.
            if (i < n) {
                SkillCooldowns.x[i] = GameScr.skillBarOffsetX + GameScr.skillButtonX[i];
                SkillCooldowns.y[i] = GameScr.skillButtonY[i];
            }
            if (skill != null) {
                SkillCooldowns.lastUseMs[i] = skill.lastTimeUseThisSkill;
                SkillCooldowns.cooldownMs[i] = skill.coolDown;
            }
        }
    }
}
