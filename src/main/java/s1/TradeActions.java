package s1;

/**
 * Trade actions performed from the GameScr screen.
 */
public final class TradeActions {
    private TradeActions() {
    }

    /**
     * Marks our side as locked; if both sides are now locked, luyenNgocEndTime becomes a time in
     * seconds five seconds from now.
     */
    public static void lockTradeOffer(GameScr screen) {
        TradeRequests.tradeItemLock(Session_ME.getInstance(), screen.tradeSessionId,
                GameScr.arrItemTradeMe);
        screen.myTradeState = 1;
        if (GameScr.gI().myTradeState == 1 && GameScr.gI().partnerTradeState == 1) {
            GameScr.gI().luyenNgocEndTime = System.currentTimeMillis() / 1000L + 5L;
        }
        screen.left = screen.mh;
    }

    public static void acceptTrade(GameScr screen) {
        TradeRequests.tradeAccept(Session_ME.getInstance());
        screen.myTradeState = 2;
        // Shows the wait dialog once both sides have accepted.
        if (GameScr.gI().myTradeState >= 2 && GameScr.gI().partnerTradeState >= 2) {
            InfoDlg.showWait();
        }
    }

    /**
     * Puts the item back at its original bag slot given by indexUI; the selected trade slot must
     * not be empty.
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
