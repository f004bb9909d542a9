package s3;

import java.util.function.BooleanSupplier;

/**
 * On each run, records whether the overlay may be drawn: in the game world with no menu,
 * chat popup or panel open.
 */
final class OverlayGateProbe implements Runnable {
    /**
     * Volatile because it is written by run and read from other threads.
     */
    static volatile boolean allowed;

    private final BooleanSupplier inGameWorld;

    OverlayGateProbe(BooleanSupplier inGameWorld) {
        this.inGameWorld = inGameWorld;
    }

    static boolean allowed(boolean inGameWorld, boolean menuOpen,
            boolean chatPopupOpen, boolean panelOpen) {
        return inGameWorld
                && SkillBarProbe.panelsClosed(menuOpen, chatPopupOpen, panelOpen);
    }

    @Override
    public void run() {
        Menu m = GameCanvas.menu;
        boolean menuOpen = m != null && m.showMenu;
        // A chat popup or open panel blocks the overlay just as an open menu does.
        allowed = allowed(inGameWorld.getAsBoolean(), menuOpen,
                ChatPopup.b != null, GameScr.ci());
    }
}
