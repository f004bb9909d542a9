package s2;

import s2.xyz.torravia.ui.SkillCooldowns;

/**
 * Feeds the skill cooldown HUD: for each of the 5 visible slots copies the slot
 * position, the last-use time and the cooldown, and hides the HUD whenever the
 * skill bar is not shown.
 */
final class SkillBarProbe implements Runnable {

	/**
	 * Every condition must hold. On touch devices the bar also needs at least two skills.
	 */
	static boolean barShown(GameScr screen, Char me) {
		Menu m = GameCanvas.menu;
		boolean menuOpen = m != null && m.showMenu;
		return me != null
				&& GameScr.skillSlotX != null
				&& GameScr.skillSlotY != null
				&& !GameCanvas.isLoading
				&& !Char.flag
				&& !me.isCaptcha
				&& !ChatTextField.gI().isShow
				&& GameCanvas.currentDialog == null
				&& panelsClosed(menuOpen, ChatPopup.currentPopup != null, GameScr.isPanelOpen())
				&& screen.center != screen.hiddenCenter
				&& (!GameCanvas.isTouch || me.vSkill.size() >= 2)
				&& GameScr.skillBarEnabled;
	}

	/**
	 * True when no menu, chat popup or panel is open in front of the bar.
	 */
	static boolean panelsClosed(boolean menuOpen, boolean chatPopupOpen, boolean panelOpen) {
		return !menuOpen && !chatPopupOpen && !panelOpen;
	}

	@Override
	public void run() {
		// The cooldown HUD is hidden whenever the current screen is not the game screen.
		if (!(GameCanvas.currentScreen instanceof GameScr)) {
			SkillCooldowns.visible = false;
			return;
		}
		GameScr screen = (GameScr) GameCanvas.currentScreen;
		Skill[] slots = SkillShortcuts.onScreenSkill;
		Char me = Char.getMyChar();
		// slots is checked first because barShown does not look at it.
		boolean shown = slots != null && barShown(screen, me);
		SkillCooldowns.visible = shown;
		if (!shown)
			return;
		/*
		 * Only slots covered by the skill array and both position arrays are filled.
		 */
		int n = Math.min(5, Math.min(slots.length,
				Math.min(GameScr.skillSlotX.length, GameScr.skillSlotY.length)));
		// Loops over all 5 slots so that slots beyond n are marked unfilled. Positions and times
		// of unfilled slots keep their old values.
		for (int i = 0; i < 5; i++) {
			Skill s = i < n ? slots[i] : null;
			SkillCooldowns.filled[i] = s != null;
			if (i < n) {
				SkillCooldowns.x[i] = GameScr.skillBarX + GameScr.skillSlotX[i];
				SkillCooldowns.y[i] = GameScr.skillSlotY[i];
			}
			if (s != null) {
				SkillCooldowns.lastUseMs[i] = s.lastTimeUseThisSkill;
				SkillCooldowns.cooldownMs[i] = s.coolDown;
			}
		}
	}
}
