/*
 * Static handlers for trade screen commands: locking the offer, accepting, taking an offered item
 * back into the bag, and showing its info. Each one sends a request or changes trade state held on
 * GameScr.
 */
package s2;

public final class TradeActions {
    private TradeActions() {
    }

    /**
     * Sends the current offer with the lock request and marks our side locked. When both sides
     * read as locked on GameScr.gI(), it sets a deadline 5 seconds ahead in whole seconds. The
     * check reads GameScr.gI(), not screen.
     */
    public static void lockTradeOffer(GameScr screen) {
        TradeRequests.tradeItemLock(Session_ME.getInstance(),
                screen.tradeSessionId,
                GameScr.arrItemTradeMe);
        screen.myTradeState = 1;
        if (GameScr.gI().myTradeState == 1
                && GameScr.gI().partnerTradeState == 1) {
            GameScr.gI().lockDeadlineSeconds = (int) ((System.currentTimeMillis() / 1000L) + 5L);
        }
        screen.left = screen.defaultLeftItem;
    }

    public static void acceptTrade(GameScr screen) {
        TradeRequests.tradeAccept(Session_ME.getInstance());
        screen.myTradeState = 2;
        // The wait dialog appears only once both sides have reached state 2 or more.
        if (GameScr.gI().myTradeState >= 2
                && GameScr.gI().partnerTradeState >= 2) {
            InfoDlg.showWait();
        }
    }

    /**
     * Puts the selected offered item back in the bag slot recorded in its indexUI. It then clears
     * the center and left commands before the command bar is rebuilt.
     */
    public static void returnTradeSlotToBag(GameScr screen) {
        Item item = GameScr.arrItemTradeMe[GameScr.indexSelect];
        GameScr.arrItemTradeMe[GameScr.indexSelect] = null;
        Char.getMyChar().inv.arrItemBag[item.indexUI] = item;
        screen.center = null;
        screen.left = null;
        CommandBar.updateCommandForUI(screen);
    }

    public static void viewTradeSlotInfo(GameScr screen) {
        Item item = GameScr.arrItemTradeMe[GameScr.indexSelect];
        ItemFocus.updateItemInfo(screen, 3, item);
    }
}
