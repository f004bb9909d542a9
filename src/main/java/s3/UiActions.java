/*
 * Static handlers that change GameScr command slots, sort modes and static screen flags, then
 * refresh the command bar, re-sort or size a popup.
 */
package s3;

/** Static UI actions on the game screen. */
public final class UiActions {
    private UiActions() {}

    /**
     * Clears the center and left commands before rebuilding the bar, so the bar is built from the
     * emptied slots.
     */
    public static void closeMenuResetCommands(GameScr screen) {
        GameCanvas.endDialog();
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void toggleEquipTab(GameScr screen) {
        // Any value other than 0 counts as the second tab and is set back to 0. The right command
        // is replaced only on that path, and only without touch input.
        if (GameScr.indextabTrangbi == 0) {
            GameScr.indextabTrangbi = 16;
            screen.center.caption = "Tbi 1";
        } else {
            GameScr.indextabTrangbi = 0;
            screen.center.caption = "Tbi 2";
            if (!GameCanvas.isTouch) {
                screen.right = new Command1("Đang đăng ký", 11082);
            }
        }
    }

    public static void downloadGameFromUrl(GameScr screen, Object value) {
        // The cast fails with ClassCastException if value is not a String.
        String url = (String) value;
        PanelLifecycle.openUrl(screen, url);
    }

    public static void closeDialogResetCommands(GameScr screen) {
        GameCanvas.endDialog();
        CommandBar.updateCommandForUI(screen);
    }

    /**
     * Choosing a column zeroes the other two. Its own mode goes 0→1→2→1, so once chosen it
     * alternates between 1 and 2 and never returns to 0 here. Values outside 0–2 stay unchanged
     * before the re-sort.
     */
    public static void cycleSortColumn1(GameScr screen) {
        screen.sortColumn3Mode = 0;
        screen.sortColumn2Mode = 0;
        if (screen.sortColumn1Mode == 0) {
            screen.sortColumn1Mode = 1;
        } else if (screen.sortColumn1Mode == 1) {
            screen.sortColumn1Mode = 2;
        } else if (screen.sortColumn1Mode == 2) {
            screen.sortColumn1Mode = 1;
        }
        ItemFocus.sortItemStands(screen);
    }

    public static void cycleSortColumn2(GameScr screen) {
        screen.sortColumn3Mode = 0;
        screen.sortColumn1Mode = 0;
        if (screen.sortColumn2Mode == 0) {
            screen.sortColumn2Mode = 1;
        } else if (screen.sortColumn2Mode == 1) {
            screen.sortColumn2Mode = 2;
        } else if (screen.sortColumn2Mode == 2) {
            screen.sortColumn2Mode = 1;
        }
        ItemFocus.sortItemStands(screen);
    }

    public static void cycleSortColumn3(GameScr screen) {
        screen.sortColumn1Mode = 0;
        screen.sortColumn2Mode = 0;
        if (screen.sortColumn3Mode == 0) {
            screen.sortColumn3Mode = 1;
        } else if (screen.sortColumn3Mode == 1) {
            screen.sortColumn3Mode = 2;
        } else if (screen.sortColumn3Mode == 2) {
            screen.sortColumn3Mode = 1;
        }
        ItemFocus.sortItemStands(screen);
    }

    public static void openTradePopup(GameScr screen) {
        // Swaps in the trade command and resets the menu index before the popup is shown at
        // 175×200.
        screen.right = screen.tradeRightCommand;
        GameScr.indexMenu = 0;
        GameScr.isPaintTrade = true;
        LayoutMetrics.setPopupSize(175, 200);
    }
}
