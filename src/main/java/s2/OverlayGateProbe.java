package s2;

import java.util.function.BooleanSupplier;

/**
 * Polls whether the overlay may be shown: the player must be in the game world with the menu,
 * chat popup and panels closed. The result is published in {@link #allowed}.
 */
final class OverlayGateProbe implements Runnable {

  /** The latest verdict. */
  static volatile boolean allowed;

  private final BooleanSupplier inGameWorld;

  OverlayGateProbe(BooleanSupplier inGameWorld) {
    this.inGameWorld = inGameWorld;
  }

  static boolean allowed(boolean inGameWorld, boolean menu, boolean chat, boolean panel) {
    return inGameWorld && SkillBarProbe.panelsClosed(menu, chat, panel);
  }

  @Override
  public void run() {
    // Read once so that a concurrent change cannot null it between the check and the field access.
    Menu m = GameCanvas.menu;
    boolean menu = m != null && m.showMenu;
    // Published volatile so readers on other threads see each finished verdict.
    allowed = allowed(inGameWorld.getAsBoolean(), menu, ChatPopup.b != null, GameScr.ci());
  }
}
