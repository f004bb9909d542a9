package s1;

/** Sizes and places the game screen's popup panels. */
public final class LayoutMetrics {

    private LayoutMetrics() {
    }

    /**
     * Makes the popup {@code w × h}, cut to the screen, centred on the game view's width and on
     * the screen's height.
     */
    public static void setPopupSize(int w, int h) {
        GameScr.popupWidth = Math.min(w, GameCanvas.screenWidth);
        GameScr.popupHeight = Math.min(h, GameCanvas.screenHeight);
        // For example, with a screen height of 240 and a popup height of 200, popupY is 20.
        GameScr.popupX = GameScr.gW2 - GameScr.popupWidth / 2;
        GameScr.popupY = (GameCanvas.screenHeight - GameScr.popupHeight) / 2;
    }
}
