package s1;

/**
 * Client requests for item lists and item details.
 */
public class InventoryRequests {
    public static void requestClanItem(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestItem(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestItemAuction(ISession session, int auctionId) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestItemInfo(ISession session, int typeUI, int indexUI) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestItemPlayer(ISession session, int value1, int value2) {
        throw new UnsupportedOperationException("[net]");
    }
}
