/*
 * Builds each trade request as one message keyed by its command byte; the invite and accept-invite
 * calls pass their single int on to SocialRequests.sendInt.
 */
package s1;

import java.io.IOException;

/**
 * Client requests of trade.
 */
public class TradeRequests {
    static final byte TRADE_INVITE = 90;
    static final byte TRADE_ACCEPT_INVITE = 91;
    static final byte TRADE_LOCK = 92;
    static final byte TRADE_ACCEPT = 94;
    static final byte TRADE_CANCEL = 95;

    public static void cancelTrade(ISession session) {
        session.sendMessage(new Message(TRADE_CANCEL));
    }

    public static void tradeAccept(ISession session) {
        session.sendMessage(new Message(TRADE_ACCEPT));
    }

    public static void tradeInvite(ISession session, int value) {
        SocialRequests.sendInt(session, TRADE_INVITE, value);
    }

    /** Locks the offer of trade session {@code value}: the bag items given and the xu put in. */
    public static void tradeItemLock(ISession session, int value, Item[] items) {
        try {
            Message message = new Message(TRADE_LOCK);
            message.writer().writeInt(value);
            ItemRequests.writeIndexes(message.writer(), items);
            // The xu amount comes from the game screen rather than a parameter, so it must be set
            // there before the lock is sent.
            message.writer().writeInt(GameScr.gI().tradeXu);
            session.sendMessage(message);
            // If any write throws, the message is neither sent nor closed.
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void acceptTradeInvite(ISession session, int charId) {
        SocialRequests.sendInt(session, TRADE_ACCEPT_INVITE, charId);
    }
}
