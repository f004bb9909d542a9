/*
 * Handlers for trade screen commands. Locking and accepting send a trade request over the session
 * and record stage 1 or 2 in screen.cy. The slot actions either move the selected offer item back
 * to the bag or show its details.
 */
package s3;

public final class TradeActions {
    private TradeActions() {
    }

    public static void lockTradeOffer(GameScr screen) {
        TradeRequests.tradeItemLock(Session_ME.getInstance(), screen.da, GameScr.arrItemTradeMe);
        screen.cy = 1;
        // When both cy and cz of the shared GameScr are 1, dc is set to the current epoch seconds
        // plus 5.
        if (GameScr.gI().cy == 1 && GameScr.gI().cz == 1) {
            GameScr.gI().dc = (int) (System.currentTimeMillis() / 1000L + 5L);
        }
        screen.left = screen.mh;
    }

    public static void acceptTrade(GameScr screen) {
        TradeRequests.tradeAccept(Session_ME.getInstance());
        screen.cy = 2;
        if (GameScr.gI().cy >= 2 && GameScr.gI().cz >= 2) {
            InfoDlg.showWait();
        }
    }

    public static void returnTradeSlotToBag(GameScr screen) {
        // The selected slot must hold an item; its indexUI gives the bag slot it returns to.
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
