package s1;

/**
 * Client requests of trade.
 */
public class TradeRequests {
    public static void cancelTrade(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void tradeAccept(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void tradeInvite(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void tradeItemLock(ISession session, int value, Item[] items) {
        throw new UnsupportedOperationException("[net]");
    }
}
