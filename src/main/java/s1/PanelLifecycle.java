/*
 * Opens and closes the popup panels of GameScr by setting its static isPaint flags, sizing the
 * popup and installing left, center and right commands on the screen instance. Every opener calls
 * LayoutMetrics.setPopupSize(175, 200), and steps that read popup or content coordinates run after
 * that call. State is split between static GameScr fields that all panels share and per-screen
 * fields such as alertLines and the lucky-draw values. The info-me openers and closers pass the
 * earlier isPaintInfoMe value to InfoMePanelHook. Some openers also send a request through
 * Session_ME, and readZoneSelection parses a server message before it shows its panel.
 */
package s1;

public final class PanelLifecycle {
    private PanelLifecycle() {}

    /**
     * Shows the info-me popup and prepares its active tab. On tab 3, when the viewed character is
     * the player's own, it asks the server for that character's info by name. On tab 5 it lays out
     * five slot positions. wasOpen is read before the flag is set, so the hook learns whether the
     * panel was already showing.
     */
    public static void doMiniMenuInforMe(GameScr screen) {
        boolean wasOpen = GameScr.isPaintInfoMe;
        GameScr.isPaintInfoMe = true;
        LayoutMetrics.setPopupSize(175, 200);
        CommandBar.updateMenuCommands(screen);
        if (GameScr.indexMenu == 3 && GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
            WorldRequests.viewInfo(Session_ME.getInstance(), GameScr.currentCharViewInfo.cName);
        }
        if (GameScr.indexMenu == 5) {
            screen.infoSlotX = new int[5];
            screen.infoSlotY = new int[5];
            // The content origin is 5 px right of and 35 px below the popup origin, as it stands
            // after setPopupSize above. Example: a popup at (10, 20) gives content at (15, 55),
            // slots 0 and 1 at x 20 with y 90 and 125, and slots 2 and 3 at x 146 with the same y
            // values.
            GameScr.contentX = GameScr.popupX + 5;
            GameScr.contentY = GameScr.popupY + 35;
            screen.infoSlotX[0] = GameScr.contentX + 5;
            screen.infoSlotY[0] = GameScr.contentY + 35;
            screen.infoSlotX[1] = GameScr.contentX + 5;
            screen.infoSlotY[1] = GameScr.contentY + 70;
            screen.infoSlotX[2] = GameScr.contentX + 131;
            screen.infoSlotY[2] = GameScr.contentY + 35;
            screen.infoSlotX[3] = GameScr.contentX + 131;
            screen.infoSlotY[3] = GameScr.contentY + 70;
            // Slot 4 sits one cell plus 7 px to the right of slot 0 and 5 px above it.
            screen.infoSlotX[4] = screen.infoSlotX[0] + GameScr.cellSize + 7;
            screen.infoSlotY[4] = screen.infoSlotY[0] - 5;
        }
        // Assigned after updateMenuCommands, so this close command replaces any right command that
        // call installed.
        screen.right = new Command1(mResources.closeInfoCaption, 11060);
        InfoMePanelHook.fireOpened(wasOpen);
    }

    public static void openTaskPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintTask = true;
        // The starting tab comes from the screen's own taskMenuIndex rather than a fixed value.
        GameScr.indexMenu = screen.taskMenuIndex;
        screen.isShowPanel = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        screen.left = new Command1(mResources.taskCaptions[2], 110002);
        screen.center = new Command1(mResources.selectCaption, 110019);
    }

    public static void openCharInMapPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        // Only a positive id is looked up. Zero or a negative id means no focus, so row 0 is
        // selected and the id is normalised to -1.
        if (screen.focusCharId > 0) {
            GameScr.indexRow = Char.findCharIndex(screen.focusCharId);
        } else {
            GameScr.indexRow = 0;
            screen.focusCharId = -1;
        }
        GameScr.isPaintCharInMap = true;
        screen.isShowPanel = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
    }

    public static void openTeamPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintTeam = true;
        screen.isShowPanel = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        ListCommands.setTeamCommands(screen);
    }

    public static void openOtherListPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintOtherList = true;
        screen.isShowPanel = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        // Clearing left and center leaves close as the only command, and the list starts at its
        // first row.
        screen.center = null;
        screen.left = null;
        GameScr.indexRow = 0;
    }

    public static void openListPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintList = true;
        screen.isShowPanel = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        // Same command and row reset as openOtherListPanel, applied to the isPaintList panel.
        screen.center = null;
        screen.left = null;
        GameScr.indexRow = 0;
    }

    public static void openLuyenNgocPanel(GameScr screen) {
        // Any exception from these steps is caught and dropped, so the steps after it are skipped
        // without notice.
        try {
            ItemFocus.resetButton(screen);
            screen.luyenNgocText = "";
            screen.luyenNgocSelect = 0;
            screen.luyenNgocPrice = 0;
            screen.luyenNgocCoin = 0;
            screen.luyenNgocPercent = 0;
            screen.luyenNgocSelect = 0;

            GameScr.isPaintLuyenNgoc = true;
            // Both twelve-slot item arrays are replaced with empty ones on every open, which drops
            // their earlier contents.
            GameScr.arrItemTradeMe = new Item[12];
            GameScr.arrItemTradeOrder = new Item[12];
            GameScr.indexMenu = 0;
            LayoutMetrics.setPopupSize(175, 200);
            screen.right = screen.cmdClosePanel;
        } catch (Exception ex) {}
    }

    /**
     * The message holds one byte N, then N byte pairs giving each zone's character count and then
     * its party count. Example: bytes 2, 10, 1, 4, 0 give zoneCharCounts {10, 4} and
     * zonePartyCounts {1, 0}.
     */
    public static void readZoneSelection(GameScr screen, Message message) {
        InfoDlg.hide();

        // readByte is signed, so a negative N throws NegativeArraySizeException. That error and
        // any read failure are printed, and the panel is still shown with whatever arrays were
        // built.
        try {
            screen.zoneCharCounts = new int[message.reader().readByte()];
            screen.zonePartyCounts = new int[screen.zoneCharCounts.length];

            for (int i = 0; i < screen.zoneCharCounts.length; i++) {
                screen.zoneCharCounts[i] = message.reader().readByte();
                screen.zonePartyCounts[i] = message.reader().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameScr.isPaintZone = true;
        // Preselects the zone the player is in now.
        GameScr.indexSelect = TileMap.zoneID;
        LayoutMetrics.setPopupSize(175, 200);
        // Left and center carry the same action id, so either key fires the same action.
        screen.left = new Command1(mResources.changeZoneCaption, 11067);
        screen.center = new Command1("", 11067);
        screen.right = screen.cmdClosePanel;
    }

    public static void openClanPanel(GameScr screen) {
        GameScr.isPaintClan = true;
        GameScr.isViewClan = true;
        GameScr.isClanSubView = false;
        // Clears any earlier member and item selection, installs the UI commands, then overrides
        // right with close before asking the server for clan info.
        screen.selectedClanMember = null;
        screen.selectedClanItem = null;
        LayoutMetrics.setPopupSize(175, 200);
        CommandBar.updateCommandForUI(screen);
        screen.right = screen.cmdClosePanel;
        SocialRequests.requestClanInfo(Session_ME.getInstance());
    }

    /**
     * Unlike doMiniMenuInforMe, this forces tab 3 and sends no info request, and the commands are
     * refreshed before indexMenu changes.
     */
    public static void openInfoMePanel(GameScr screen) {
        boolean wasOpen = GameScr.isPaintInfoMe;
        CommandBar.updateMenuCommands(screen);
        GameScr.indexMenu = 3;
        GameScr.isPaintInfoMe = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        InfoMePanelHook.fireOpened(wasOpen);
    }

    public static void doCloseItemInfo(GameScr screen) {
        // Item info is hidden unless the device is a touch screen at least 320 px wide. Even then
        // it is hidden on info-me tabs above 0 and on clan tab 0.
        if (!GameCanvas.isTouch || (GameCanvas.isTouch && GameCanvas.screenWidth < 320)
                || (GameScr.isPaintInfoMe && GameScr.indexMenu > 0)
                || (GameScr.isPaintClan && GameScr.indexMenu == 0)) {
            GameScr.isPaintItemInfo = false;
        }

        GameScr.isViewNext = false;
        // Restores the commands of whatever is now on top: a UI panel gets its own commands plus
        // close, otherwise the main menu commands are used.
        if (GameScr.isPaintUI()) {
            CommandBar.updateCommandForUI(screen);
            screen.right = screen.cmdClosePanel;
        } else {
            CommandBar.updateMenuCommands(screen);
        }
    }

    /**
     * Drops the player's focus target and its lock and hides the in-map character list. The -1
     * matches the no-focus value that openCharInMapPanel uses.
     */
    public static void clearCharFocus(GameScr screen) {
        Char.getMyChar().charFocus = null;
        Char.isFocusLocked = false;
        screen.focusCharId = -1;
        GameScr.isPaintCharInMap = false;
        ItemFocus.resetButton(screen);
    }

    public static void closeInfoMePanel(GameScr screen) {
        boolean wasOpen = GameScr.isPaintInfoMe;
        GameScr.indexMenu = 0;
        GameScr.isPaintInfoMe = false;
        screen.left = screen.defaultLeftCommand;
        screen.right = screen.defaultRightCommand;
        screen.center = null;
        // System.gc only requests a collection. restoreDefaultCommands runs after the defaults are
        // assigned, so any commands it sets are the final ones.
        System.gc();
        ItemFocus.resetButton(screen);
        ContextMenus.restoreDefaultCommands(screen);
        InfoMePanelHook.fireClosed(wasOpen);
    }

    public static void closeCharViewInfo(GameScr screen) {
        boolean wasOpen = GameScr.isPaintInfoMe;
        GameScr.indexMenu = 0;
        GameScr.isPaintInfoMe = false;
        ItemFocus.resetButton(screen);
        // Default commands are restored only when the viewed character is the player's own.
        // Viewing someone else leaves the current commands in place.
        if (GameScr.currentCharViewInfo.charID == Char.getMyChar().charID) {
            ContextMenus.restoreDefaultCommands(screen);
        }
        InfoMePanelHook.fireClosed(wasOpen);
    }

    public static void showAlert(GameScr screen, String title, String desc, boolean isAdd) {
        InfoDlg.hide();
        GameScr.isPaintAlert = true;
        screen.isShowPanel = true;
        GameScr.indexRow = 0;
        LayoutMetrics.setPopupSize(175, 200);
        // isAdd shrinks the popup by 60 px after it is sized. Lines wrap at popupWidth - 30, so a
        // 175 px wide popup wraps at 145 px.
        if (isAdd) {
            GameScr.popupHeight -= 60;
        }
        screen.right = new Command1(mResources.closeCaption, 3);
        screen.center = null;
        screen.left = null;
        screen.alertTitle = title;
        screen.alertLines = mFont.tahoma_7.splitToLines(desc, GameScr.popupWidth - 30);
    }

    /**
     * Clears the alert text and the center command but leaves left and right as they are.
     */
    public static void hideAlert(GameScr screen) {
        GameScr.isPaintAlert = false;
        screen.alertTitle = null;
        screen.alertLines = null;
        screen.center = null;
        ItemFocus.resetButton(screen);
    }

    /**
     * Needs alertLines from showAlert. The scroll area starts 12 px below the content top and is
     * popupHeight - 42 tall, or 10 px less with a title, so a 200 px popup with a title gives 148
     * px. The last line is selected and scrolled to: 5 lines select row 4 and move to 4 *
     * itemHeight, while an empty list gives row -1.
     */
    public static void layoutAlertList(GameScr screen) {
        GameScr.alertLineCount = screen.alertLines.size();
        GameScr.alertScroll.setStyle(GameScr.alertLineCount, 12, GameScr.popupX, GameScr.contentY + 12, GameScr.popupWidth, GameScr.popupHeight - 42 - (screen.alertTitle != null ? 10 : 0), true, 1);
        GameScr.indexRow = screen.alertLines.size() - 1;
        GameScr.alertScroll.moveTo(GameScr.indexRow * GameScr.alertScroll.itemHeight);
    }

    public static void hideAlertDialog(GameScr screen) {
        GameScr.isPaintAlert = false;
        screen.alertTitle = null;
        screen.alertLines = null;
        screen.center = null;
        ItemFocus.resetButton(screen);
    }

    public static void hideAlertPanel(GameScr screen) {
        GameScr.isPaintAlert = false;
        screen.alertTitle = null;
        screen.alertLines = null;
        screen.center = null;
        ItemFocus.resetButton(screen);
    }

    public static void downloadGameFromAlert(GameScr screen, String url) {
        // The download starts before the alert state is cleared.
        NinjaUtil.downloadGame(url);
        GameScr.isPaintAlert = false;
        screen.alertTitle = null;
        screen.alertLines = null;
        screen.center = null;
        ItemFocus.resetButton(screen);
    }

    /**
     * Unlike hideAlert, this also clears left and right, so the screen is left with no commands.
     */
    public static void closeLuckyDraw(GameScr screen) {
        GameScr.isPaintLucky_Draw = false;
        screen.alertTitle = null;
        screen.alertLines = null;
        screen.center = null;
        screen.left = null;
        screen.right = null;
        ItemFocus.resetButton(screen);
    }

    /**
     * Stores the draw details on the screen and builds the alert text from the winner, the item
     * count, an optional player name and the item zone. It then starts the countdown. itemName and
     * serverID are only stored, not shown.
     */
    public static void showLuckyDraw(GameScr screen, String title, short second, String winner, short serverID,
                                     String itemName, short itemCount, String itemZone, String playerName, byte winType) {
        InfoDlg.hide();
        GameScr.isPaintLucky_Draw = true;
        screen.isShowPanel = true;
        GameScr.indexRow = 0;
        LayoutMetrics.setPopupSize(175, 200);
        screen.left = null;
        screen.center = new Command1(mResources.joinCaption, 1701);
        screen.right = new Command1(mResources.closeCaption, 1702);
        GameScr.luckyDrawType = winType;
        screen.alertTitle = title;
        screen.luckyDrawSeconds = second;
        screen.luckyDrawWinner = winner;
        screen.luckyDrawServerId = serverID;
        screen.luckyDrawItemName = itemName;
        screen.luckyDrawItemCount = itemCount;
        screen.luckyDrawItemZone = itemZone;
        screen.luckyDrawPlayerName = playerName;
        // playerName is reused as a scratch variable. An empty player name adds nothing; otherwise
        // the name is wrapped in the prefix and suffix resources.
        playerName = "".equals(screen.luckyDrawPlayerName) ? "" : mResources.luckyDrawPlayerPrefix + screen.luckyDrawPlayerName + mResources.luckyDrawPlayerSuffix;
        playerName = "c3" + screen.luckyDrawWinner + mResources.luckyDrawWinnerSeparator + itemCount + playerName
                + "c0" + screen.luckyDrawItemZone;
        screen.alertLines = mFont.tahoma_7.splitToLines(playerName, GameScr.popupWidth - 30);
        screen.luckyDrawStartTime = System.currentTimeMillis();
        // Computed from the start time just taken, so it shows about the full duration: 90 seconds
        // gives 01:30, or 01:29 if a millisecond has passed.
        screen.luckyDrawCountdown = formatCountdown(screen.luckyDrawStartTime, screen.luckyDrawSeconds);
        screen.luckyDrawClosed = false;
    }

    // Time left until baseTime + second seconds, as "ss" + "s" or "mm:ss"; empty once expired.
    public static String formatCountdown(long baseTime, int second) {
        String result = "";
        // Remaining milliseconds are truncated to whole seconds, so 999 ms left gives 0 and an
        // empty string.
        long nowInSeconds = (baseTime + (second * 1000) - System.currentTimeMillis()) / 1000;

        if (nowInSeconds <= 0) {
            result = "";
        } else {
            // Examples: 7 s gives 07s, 45 s gives 45s, 125 s gives 02:05 and 700 s gives 11:40.
            // Minutes are not capped, so 3700 s gives 61:40.
            long minute = nowInSeconds / 60;

            if (minute <= 0) {
                result = nowInSeconds < 10 ? ("0" + nowInSeconds + "s") : (nowInSeconds + "s");
            } else {
                if (minute < 10) {
                    if (nowInSeconds % 60 >= 0 && nowInSeconds % 60 < 10) {
                        result = "0" + minute + ":" + "0" + nowInSeconds % 60;
                    } else {
                        result = "0" + minute + ":" + nowInSeconds % 60;
                    }
                } else {
                    if (nowInSeconds % 60 >= 0 && nowInSeconds % 60 < 10) {
                        result = minute + ":" + "0" + nowInSeconds % 60;
                    } else {
                        result = minute + ":" + nowInSeconds % 60;
                    }
                }
            }
        }

        return result;
    }
}
