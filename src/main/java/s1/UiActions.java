/*
 * Static handlers that rewrite a GameScr's command slots and shared GameScr flags, then pass
 * control to CommandBar, ItemFocus, PanelLifecycle or LayoutMetrics. toggleEquipTab and the sort
 * cyclers keep their state between calls in GameScr fields.
 */
package s1;

public final class UiActions {
    private UiActions() {}

    public static void closeMenuResetCommands(GameScr screen) {
        GameCanvas.closeDialogs();
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void toggleEquipTab(GameScr screen) {
        // Flips indextabTrangbi between 0 and 16, and center must be non-null because both
        // branches set its caption. Only the switch back to 0 replaces the right command, and only
        // on non-touch devices.
        if (GameScr.indextabTrangbi == 0) {
            GameScr.indextabTrangbi = 16;
            screen.center.caption = "Tbi 1";
            return;
        }
        GameScr.indextabTrangbi = 0;
        screen.center.caption = "Tbi 2";
        if (!GameCanvas.isTouch) {
            screen.right = new Command1("\u0110ang \u0111\u0103ng k\u00fd", 11082);
        }
    }

    public static void downloadGameFromUrl(GameScr screen, Object urlArg) {
        // The argument must be a String or null, since any other type throws ClassCastException.
        String url = (String) urlArg;
        PanelLifecycle.downloadGameFromAlert(screen, url);
    }

    public static void closeDialogResetCommands(GameScr screen) {
        GameCanvas.closeDialogs();
        CommandBar.updateCommandForUI(screen);
    }

    /**
     * Cycles this column 0→1→2→1→2…, so once chosen it alternates between 1 and 2 and this method
     * never returns it to 0. The other two columns are zeroed first, so one sort is active when
     * sortItemStands runs. Values outside 0–2 stay as they are.
     */
    public static void cycleSortColumn1(final GameScr screen) {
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

    public static void cycleSortColumn2(final GameScr screen) {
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

    public static void cycleSortColumn3(final GameScr screen) {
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
        screen.right = screen.tradeRightCommand;
        GameScr.indexMenu = 0;
        GameScr.isPaintTrade = true;
        LayoutMetrics.setPopupSize(175, 200);
    }
}
