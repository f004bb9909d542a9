/*
 * Builds and sends client messages that ask the server for item lists and item details. Each
 * message starts with a command byte from the constants below, followed by fields in a fixed
 * order. An I/O failure while writing prints its stack trace and the message is not sent.
 */
package s1;

import java.io.IOException;

/**
 * Client requests for item lists and item details.
 */
public class InventoryRequests {
    static final byte ITEM_LIST = 30;
    static final byte ITEM_INFO = 31;
    static final byte ITEM_PLAYER = 32;
    static final byte CLAN_ITEMS = 33;
    static final byte AUCTION_ITEM = 34;

    public static void requestClanItem(ISession session) {
        session.sendMessage(new Message(CLAN_ITEMS));
    }

    /** The list of one panel (shop, box, …) by its typeUI. */
    public static void requestItem(ISession session, int value) {
        // Sets Controller.listPicked to false before the request goes out, so it stays false until
        // some later code sets it again. The value travels as the single byte that sendByte
        // writes.
        Controller.listPicked = false;
        ItemRequests.sendByte(session, ITEM_LIST, value);
    }

    public static void requestItemAuction(ISession session, int auctionId) {
        try {
            Message message = new Message(AUCTION_ITEM);
            // The auction id is written as a full int.
            message.writer().writeInt(auctionId);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void requestItemInfo(ISession session, int typeUI, int indexUI) {
        try {
            Message message = new Message(ITEM_INFO);
            message.writer().writeByte(typeUI);
            message.writer().writeByte(indexUI);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Details of item {@code value2} worn by character {@code value1}. */
    public static void requestItemPlayer(ISession session, int value1, int value2) {
        try {
            Message message = new Message(ITEM_PLAYER);
            // The character id goes as an int and the worn item's place as one byte.
            message.writer().writeInt(value1);
            message.writer().writeByte(value2);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
