package s1;

import java.util.function.BooleanSupplier;

/**
 * Publishes whether window overlays may be shown: only in the game world while no menu,
 * chat popup or panel is open. {@link #run()} reads the game's UI state; {@link #allowed}
 * is volatile so other threads can read the result.
 */
final class OverlayGateProbe implements Runnable {
	/**
	 * Written by run on the game thread, read from others.
	 */
	static volatile boolean allowed;
	private final BooleanSupplier inGameWorld;

	OverlayGateProbe(BooleanSupplier inGameWorld) {
		this.inGameWorld = inGameWorld;
	}

	/** Pure decision: in the game world with no menu, chat popup or panel open. */
	static boolean allowed(boolean inGameWorld, boolean menuOpen, boolean chatPopupOpen,
			boolean panelOpen) {
		// The menu, popup and panel check is shared with SkillBarProbe so both gates agree.
		return inGameWorld && SkillBarProbe.panelsClosed(menuOpen, chatPopupOpen, panelOpen);
	}

	@Override
	public void run() {
		Menu m = GameCanvas.menu;
		boolean menuOpen = m != null && m.showMenu;
		// Reads the menu once into a local so a concurrent change cannot null it between the check
		// and the field read.
		allowed = allowed(inGameWorld.getAsBoolean(), menuOpen, ChatPopup.currentPopup != null, GameScr.isPanelOpen());
	}
}
