/*
 * Holds the static handlers that screen actions call. Each one changes GameScr fields or static
 * state, and some then refresh the command bar, re-sort item stands or size a popup. The class
 * holds no state of its own.
 */
package s2;

public final class UiActions {

    private UiActions() {
    }

    public static void closeMenuResetCommands(GameScr screen) {
        GameCanvas.closeDialog();
        // center and left are cleared before the command bar update, so that update runs against
        // the cleared commands.
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void toggleEquipTab(GameScr screen) {
        // indextabTrangbi flips between 0 and 16; any non-zero value goes back to 0, and the
        // caption changes with it.
        if (GameScr.indextabTrangbi == 0) {
            GameScr.indextabTrangbi = 16;
            screen.center.caption = "Tbi 1";
        } else {
            GameScr.indextabTrangbi = 0;
            screen.center.caption = "Tbi 2";
            // On touch screens the right command is left as it was.
            if (GameCanvas.isTouch) {
                return;
            }
            screen.right = new Command1("\u0110ang \u0111\u0103ng k\u00FD", 11082);
        }
    }

    public static void downloadGameFromUrl(GameScr screen, Object value) {
        // The value must be a String; anything else throws ClassCastException here.
        String alertText = (String) value;
        PanelLifecycle.downloadGameAlert(screen, alertText);
    }

    public static void closeDialogResetCommands(GameScr screen) {
        GameCanvas.closeDialog();
        CommandBar.updateCommandForUI(screen);
    }

    public static void cycleSortColumn1(GameScr screen) {
        // Selecting a column resets the other two columns to 0. This column's mode then goes 0→1,
        // 1→2, 2→1, so 0 only ever means unselected, and any other value is left unchanged before
        // sorting.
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
        // The rule is the same as for column 1: the others reset, and this mode cycles 0→1, 1→2,
        // 2→1.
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
        // The rule is the same as for column 1, applied to column 3.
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
        // The popup size is fixed at 175 by 200 whatever the screen size.
        LayoutMetrics.setPopupSize(175, 200);
    }
}
