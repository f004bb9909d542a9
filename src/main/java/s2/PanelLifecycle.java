/*
 * Opens and closes the game screen's popup panels by setting GameScr's static paint flags and row
 * or tab indices, sizing the popup through LayoutMetrics, and putting left, center and right soft
 * commands on the passed GameScr. Panel state is split between GameScr statics (flags, indexMenu,
 * indexRow, popup geometry) and fields of the instance (commands, alert text, lucky-draw data), so
 * each method takes the instance even when it mostly writes statics. The info-me open and close
 * paths record the flag's prior value and pass it to InfoMePanelHook. formatCountdown turns the
 * lucky-draw start time and duration into the text shown while the draw runs.
 */
package s2;

public final class PanelLifecycle {
    private PanelLifecycle() {
    }

    /**
     * Shows the info-me panel on whatever tab indexMenu already holds, never changing indexMenu
     * itself, and replaces the right command with action 11060.
     */
    public static void doMiniMenuInforMe(GameScr gameScr) {
        // Read before the flag is forced on, so fireOpened can tell a fresh open from a call while
        // the panel was already showing.
        boolean wasOpened = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = true;
        LayoutMetrics.setPopupSize(175, 200);
        CommandBar.updateMenuCommands(gameScr);
        // On tab 3, when the viewed character is the player's own, a fresh view-info request is
        // sent by name; currentCharViewInfo must be non-null whenever this runs on tab 3.
        if (GameScr.indexMenu == 3 && GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
            WorldRequests.viewInfo(Session_ME.getInstance(), GameScr.currentCharViewInfo.cName);
        }
        // Tab 5 lays out five slot positions from popupX and popupY as they stand after
        // setPopupSize. Content starts at popup plus (5,35), slots 0 and 1 sit at x+5, slots 2 and
        // 3 at x+131, with rows at y+35 and y+70. With popupX 10 and popupY 20, content is
        // (15,55), slot 0 is (20,90) and slot 3 is (146,125).
        if (GameScr.indexMenu == 5) {
            gameScr.infoMeSlotX = new int[5];
            gameScr.infoMeSlotY = new int[5];
            GameScr.contentX = GameScr.popupX + 5;
            GameScr.contentY = GameScr.popupY + 35;
            gameScr.infoMeSlotX[0] = GameScr.contentX + 5;
            gameScr.infoMeSlotY[0] = GameScr.contentY + 35;
            gameScr.infoMeSlotX[1] = GameScr.contentX + 5;
            gameScr.infoMeSlotY[1] = GameScr.contentY + 70;
            gameScr.infoMeSlotX[2] = GameScr.contentX + 131;
            gameScr.infoMeSlotY[2] = GameScr.contentY + 35;
            gameScr.infoMeSlotX[3] = GameScr.contentX + 131;
            gameScr.infoMeSlotY[3] = GameScr.contentY + 70;
            // Slot 4 sits one slotSize plus 7 pixels right of slot 0 and 5 pixels higher, so it
            // moves with slotSize rather than a fixed column.
            gameScr.infoMeSlotX[4] = gameScr.infoMeSlotX[0] + GameScr.slotSize + 7;
            gameScr.infoMeSlotY[4] = gameScr.infoMeSlotY[0] - 5;
        }
        gameScr.right = new Command1(mResources.infoMeRightText, 11060);
        InfoMePanelHook.fireOpened(wasOpened);
    }

    /**
     * Reopens on the tab saved in taskMenuIndex instead of tab 0, with close on the right and two
     * task actions on left and center.
     */
    public static void openTaskPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        GameScr.isPaintTask = true;
        GameScr.indexMenu = gameScr.taskMenuIndex;
        gameScr.isPopupShown = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
        gameScr.left = new Command1(mResources.taskCommandTexts[2], 110002);
        gameScr.center = new Command1(mResources.taskCenterText, 110019);
    }

    /**
     * A positive selectedCharId puts the cursor back on that character's row; zero or negative
     * counts as no selection and is normalized to -1, the same value clearCharFocus writes.
     */
    public static void openCharInMapPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        if (gameScr.selectedCharId > 0) {
            GameScr.indexRow = Char.getIndexByCharId(gameScr.selectedCharId);
        } else {
            GameScr.indexRow = 0;
            gameScr.selectedCharId = -1;
        }
        GameScr.isPaintCharInMap = true;
        gameScr.isPopupShown = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
    }

    public static void openTeamPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        GameScr.isPaintTeam = true;
        gameScr.isPopupShown = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
        // Runs after close is installed, so any right command it sets replaces close.
        ListCommands.setTeamCommands(gameScr);
    }

    /**
     * Clears left and center so close is the only command, and starts the cursor at row 0.
     */
    public static void openFlagPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        GameScr.isPaintFlag = true;
        gameScr.isPopupShown = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
        gameScr.center = null;
        gameScr.left = null;
        GameScr.indexRow = 0;
    }

    /**
     * Same shape as openFlagPanel but raises isPaintList.
     */
    public static void openListPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        GameScr.isPaintList = true;
        gameScr.isPopupShown = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
        gameScr.center = null;
        gameScr.left = null;
        GameScr.indexRow = 0;
    }

    /**
     * Resets the trade to empty: text cleared, coin and gold counters zeroed, fresh 12-slot arrays
     * in arrItemTradeMe and arrItemTradeOrder, tab 0. An exception is swallowed, leaving whatever
     * steps ran before it.
     */
    public static void openLuyenNgocTrade(GameScr gameScr) {
        try {
            ItemFocus.resetButton(gameScr);
            gameScr.tradeText = "";
            gameScr.tradeCoin = 0;
            gameScr.tradeGoldOrder = 0;
            gameScr.tradeCoinOrder = 0;
            gameScr.tradeGold = 0;
            gameScr.tradeCoin = 0;
            GameScr.isPaintLuyenNgoc = true;
            GameScr.arrItemTradeMe = new Item[12];
            GameScr.arrItemTradeOrder = new Item[12];
            GameScr.indexMenu = 0;
            LayoutMetrics.setPopupSize(175, 200);
            gameScr.right = gameScr.closeCommand;
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the zone list: one byte n, then n byte pairs, a player count and a state per zone,
     * kept in parallel arrays of length n. A read error is printed and the panel opens anyway with
     * what was filled; a negative n throws before either array is replaced, so the previous arrays
     * stay.
     */
    public static void loadZoneSelection(GameScr gameScr, Message msg) {
        InfoDlg.hide();
        try {
            gameScr.zonePlayerCounts = new int[msg.reader().readByte()];
            gameScr.zoneStates = new int[gameScr.zonePlayerCounts.length];
            for (int i = 0; i < gameScr.zonePlayerCounts.length; i++) {
                gameScr.zonePlayerCounts[i] = msg.reader().readByte();
                gameScr.zoneStates[i] = msg.reader().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameScr.isPaintZone = true;
        // The cursor starts on the current TileMap.zoneID.
        GameScr.indexSelect = TileMap.zoneID;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.left = new Command1(mResources.zoneSelectText, 11067);
        // The center command has an empty label but the same action 11067 as left, so both buttons
        // fire the same action.
        gameScr.center = new Command1("", 11067);
        gameScr.right = gameScr.closeCommand;
    }

    /**
     * Starts on the info view with cached clanDetail and clanList dropped, then asks the server
     * for clan info; right is set after updateCommandForUI so close replaces whatever that refresh
     * chose.
     */
    public static void openClanPanel(GameScr gameScr) {
        GameScr.isPaintClan = true;
        GameScr.isClanInfoShown = true;
        GameScr.isClanMemberShown = false;
        gameScr.clanDetail = null;
        gameScr.clanList = null;
        LayoutMetrics.setPopupSize(175, 200);
        CommandBar.updateCommandForUI(gameScr);
        gameScr.right = gameScr.closeCommand;
        SocialRequests.requestClanInfo(Session_ME.getInstance());
    }

    /**
     * Unlike doMiniMenuInforMe this refreshes menu commands before switching to tab 3 and raising
     * the flag, and forces the right command to close.
     */
    public static void openInfoMePanel(GameScr gameScr) {
        boolean wasOpened = GameScr.isPaintInfoMe;
        CommandBar.updateMenuCommands(gameScr);
        GameScr.indexMenu = 3;
        GameScr.isPaintInfoMe = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.closeCommand;
        InfoMePanelHook.fireOpened(wasOpened);
    }

    public static void doCloseItemInfo(GameScr gameScr) {
        // The first two tests reduce to: not touch, or screen narrower than 320. Item info is
        // therefore hidden on key devices and narrow touch screens; on wider touch screens it
        // stays up unless info-me is on a tab above 0 or the clan panel is on tab 0. Touch at
        // width 480 with info-me on tab 0 keeps it visible.
        if (!GameCanvas.isTouch || (GameCanvas.isTouch && GameCanvas.screenWidth < 320)
                || (GameScr.isPaintInfoMe && GameScr.indexMenu > 0)
                || (GameScr.isPaintClan && GameScr.indexMenu == 0)) {
            GameScr.isPaintItemInfo = false;
        }
        GameScr.isViewNext = false;
        // Restores the commands of the panel underneath: a UI panel gets its command set plus
        // close, otherwise the plain menu commands return.
        if (GameScr.isPaintUI()) {
            CommandBar.updateCommandForUI(gameScr);
            gameScr.right = gameScr.closeCommand;
        } else {
            CommandBar.updateMenuCommands(gameScr);
        }
    }

    /**
     * Drops the player's target, turns auto-focus off and hides the char-in-map panel; the -1
     * written here is what openCharInMapPanel reads as no selection.
     */
    public static void clearCharFocus(GameScr gameScr) {
        Char.getMyChar().charFocus = null;
        Char.isAutoFocus = false;
        gameScr.selectedCharId = -1;
        GameScr.isPaintCharInMap = false;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Full close: tab reset, default left and right restored, center cleared, a garbage-collection
     * hint, then the context menu is rebuilt before the hook hears the prior open state.
     */
    public static void closeInfoMePanel(GameScr gameScr) {
        boolean wasOpened = GameScr.isPaintInfoMe;
        GameScr.indexMenu = 0;
        GameScr.isPaintInfoMe = false;
        gameScr.left = gameScr.defaultLeftCommand;
        gameScr.right = gameScr.defaultRightCommand;
        gameScr.center = null;
        System.gc();
        ItemFocus.resetButton(gameScr);
        ContextMenus.updateContextMenu(gameScr);
        InfoMePanelHook.fireClosed(wasOpened);
    }

    /**
     * Unlike closeInfoMePanel this leaves the soft commands as they are and rebuilds the context
     * menu only when the viewed character is the player's own; currentCharViewInfo must be
     * non-null.
     */
    public static void closeCharViewInfo(GameScr gameScr) {
        boolean wasOpened = GameScr.isPaintInfoMe;
        GameScr.indexMenu = 0;
        GameScr.isPaintInfoMe = false;
        ItemFocus.resetButton(gameScr);
        if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
            ContextMenus.updateContextMenu(gameScr);
        }
        InfoMePanelHook.fireClosed(wasOpened);
    }

    /**
     * Text is wrapped to popupW minus 30. When isKiemKhach is true the height is cut by 60 after
     * setPopupSize, so the alert and any later scrollAlert layout use the shorter box.
     */
    public static void showAlert(GameScr gameScr, String title, String text, boolean isKiemKhach) {
        InfoDlg.hide();
        GameScr.isPaintAlert = true;
        gameScr.isPopupShown = true;
        GameScr.indexRow = 0;
        LayoutMetrics.setPopupSize(175, 200);
        if (isKiemKhach) {
            GameScr.popupH -= 60;
        }
        gameScr.right = new Command1(mResources.closeText, 3);
        gameScr.center = null;
        gameScr.left = null;
        gameScr.alertTitle = title;
        gameScr.alertLines = mFont.tahoma_7.splitLines(text, GameScr.popupW - 30);
    }

    /**
     * Hides the alert and drops its title and lines; left and right commands are left in place.
     */
    public static void hideAlert(GameScr gameScr) {
        GameScr.isPaintAlert = false;
        gameScr.alertTitle = null;
        gameScr.alertLines = null;
        gameScr.center = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Gives the scroller one 12-pixel row per wrapped line in a viewport starting 12 below
     * contentY, popupH minus 42 tall and 10 less with a title (popupH 200 with a title gives 148),
     * then selects and scrolls to the last line. alertLines must be set, so this only works
     * between showAlert and a close; an empty list gives row -1 and a negative scroll target.
     */
    public static void scrollAlert(GameScr gameScr) {
        GameScr.alertLineCount = gameScr.alertLines.size();
        GameScr.scroll.setStyle(GameScr.alertLineCount, 12, GameScr.popupX, GameScr.contentY + 12, GameScr.popupW, GameScr.popupH - 42 - (gameScr.alertTitle != null ? 10 : 0), true, 1);
        GameScr.indexRow = gameScr.alertLines.size() - 1;
        GameScr.scroll.moveTo(GameScr.indexRow * GameScr.scroll.itemHeight);
    }

    /**
     * Same reset as hideAlert.
     */
    public static void dismissAlert(GameScr gameScr) {
        GameScr.isPaintAlert = false;
        gameScr.alertTitle = null;
        gameScr.alertLines = null;
        gameScr.center = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Same reset as hideAlert.
     */
    public static void closeAlert(GameScr gameScr) {
        GameScr.isPaintAlert = false;
        gameScr.alertTitle = null;
        gameScr.alertLines = null;
        gameScr.center = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Starts the download for url, then clears the alert the same way hideAlert does.
     */
    public static void downloadGameAlert(GameScr gameScr, String url) {
        NinjaUtil.downloadGame(url);
        GameScr.isPaintAlert = false;
        gameScr.alertTitle = null;
        gameScr.alertLines = null;
        gameScr.center = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Unlike the alert closes this also clears left and right, leaving no soft commands.
     */
    public static void closeLuckyDraw(GameScr gameScr) {
        GameScr.isPaintLucky_Draw = false;
        gameScr.alertTitle = null;
        gameScr.alertLines = null;
        gameScr.center = null;
        gameScr.left = null;
        gameScr.right = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Stores each argument on the GameScr for painting. The message parameter is then reused as
     * scratch: the stored message is wrapped in messageOpenText and messageCloseText unless empty,
     * and placed after the first name, quantityText and qty2 and before the prize, with the c3 and
     * c0 prefixes passed through to splitLines.
     */
    public static void showLuckyDraw(GameScr gameScr, String title, short timeLeft, String name1, short qty1, String name2, short qty2, String prize, String message, byte type) {
        InfoDlg.hide();
        GameScr.isPaintLucky_Draw = true;
        gameScr.isPopupShown = true;
        GameScr.indexRow = 0;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.left = null;
        gameScr.center = new Command1(mResources.luckyDrawCenterText, 1701);
        gameScr.right = new Command1(mResources.closeText, 1702);
        GameScr.luckyDrawType = type;
        gameScr.alertTitle = title;
        gameScr.luckyDrawDuration = timeLeft;
        gameScr.luckyDrawFirstName = name1;
        gameScr.luckyDrawFirstQty = qty1;
        gameScr.luckyDrawSecondName = name2;
        gameScr.luckyDrawSecondQty = qty2;
        gameScr.luckyDrawPrize = prize;
        gameScr.luckyDrawMessage = message;
        message = "".equals(gameScr.luckyDrawMessage) ? "" : mResources.messageOpenText + gameScr.luckyDrawMessage + mResources.messageCloseText;
        message = "c3" + gameScr.luckyDrawFirstName + mResources.quantityText + qty2 + message + "c0" + gameScr.luckyDrawPrize;
        gameScr.alertLines = mFont.tahoma_7.splitLines(message, GameScr.popupW - 30);
        // The first countdown string is built right away: with timeLeft 90 and no elapsed
        // millisecond it reads 01:30, one millisecond later 01:29.
        gameScr.luckyDrawStartTime = System.currentTimeMillis();
        gameScr.luckyDrawCountdown = formatCountdown(gameScr.luckyDrawStartTime, gameScr.luckyDrawDuration);
        gameScr.luckyDrawDone = false;
    }

    // Remaining time as "mm:ss", or seconds alone when under a minute; empty once expired.
    public static String formatCountdown(long startTime, int duration) {
        // Whole seconds left, truncated: duration 125 with 300 ms elapsed gives (125000 - 300) /
        // 1000 = 124.
        long remaining = (startTime + duration * 1000 - System.currentTimeMillis()) / 1000;
        if (remaining <= 0)
            return "";
        long minutes = remaining / 60;
        // Under a minute only seconds show, padded to two digits: 7 gives 07s, 45 gives 45s.
        if (minutes <= 0) {
            return remaining < 10 ? "0" + remaining + "s" : remaining + "s";
        }
        // Below ten minutes the minutes get a leading zero and seconds are padded, so 124 gives
        // 02:04.
        if (minutes < 10) {
            return remaining % 60 >= 0 && remaining % 60 < 10 ? "0" + minutes + ":0" + remaining % 60 : "0" + minutes + ":" + remaining % 60;
        }
        // From ten minutes up the minutes print unpadded: 725 gives 12:05 and 6000 gives 100:00.
        return remaining % 60 >= 0 && remaining % 60 < 10 ? minutes + ":0" + remaining % 60 : minutes + ":" + remaining % 60;
    }
}
