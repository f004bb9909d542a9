/*
 * Builds and sends client messages for item actions. Each public method fills a Message that
 * starts with one of the command bytes below, writes its fields in a fixed order and hands it to
 * the session. The shared helpers sendByte, sendIndexes and writeIndexes carry the common layouts:
 * one byte, or a counted list of bag indexes. InventoryRequests also uses sendByte. An I/O failure
 * while writing is printed and that message is dropped.
 */
package s1;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client requests on items: use, buy, sell, move, upgrade, split and pick up. Items travel as
 * their index in the bag ({@link Item#indexUI}).
 */
public class ItemRequests {
    /**
     * Command bytes passed to the Message constructor; the server tells the request kinds apart by
     * them.
     */
    static final byte USE_ITEM = 10;
    static final byte THROW_ITEM = 11;
    static final byte SELL_ITEM = 12;
    static final byte PICK_ITEM = 13;
    static final byte BUY_ITEM = 14;
    static final byte USE_ITEM_CHANGE_MAP = 15;
    static final byte BAG_TO_BOX = 16;
    static final byte BODY_TO_BAG = 18;
    static final byte BAG_SORT = 19;
    static final byte SPLIT_ITEM = 20;
    static final byte UPGRADE_ITEM = 21;
    static final byte GEM = 22;
    static final byte CRYSTAL_COLLECT = 23;
    static final byte CRYSTAL_COLLECT_LOCK = 24;
    static final byte AUCTION_SELL = 25;
    static final byte AUCTION_BUY = 26;
    static final byte TEXT_BOX = 27;
    static final byte MON_TO_BAG = 28;
    static final byte CLAN_ITEM = 29;

    public static void bagSort(ISession session) {
        session.sendMessage(new Message(BAG_SORT));
    }

    /**
     * Layout: panel kind, place in that panel, then the quantity as a short.
     * DataOutputStream.writeShort keeps only the low 16 bits of value.
     */
    public static void buyItem(ISession session, int typeUI, int indexUI, int value) {
        try {
            Message message = new Message(BUY_ITEM);
            message.writer().writeByte(typeUI);
            message.writer().writeByte(indexUI);
            message.writer().writeShort(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void buyItemAuction(ISession session, int value) {
        try {
            Message message = new Message(AUCTION_BUY);
            message.writer().writeInt(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The food shop is an ordinary shop list: the same request as {@link #buyItem}. */
    public static void buyItem_food(ISession session, int value1, int value2, int value3) {
        buyItem(session, value1, value2, value3);
    }

    public static void crystalCollect(ISession session, Item[] arrItemUpPeal) {
        sendIndexes(session, CRYSTAL_COLLECT, arrItemUpPeal);
    }

    public static void crystalCollectLock(ISession session, Item[] arrItemUpPeal) {
        sendIndexes(session, CRYSTAL_COLLECT_LOCK, arrItemUpPeal);
    }

    public static void itemBagToBox(ISession session, int indexUI) {
        sendByte(session, BAG_TO_BOX, indexUI);
    }

    public static void itemBodyToBag(ISession session, int index) {
        sendByte(session, BODY_TO_BAG, index);
    }

    public static void itemMonToBag(ISession session, int indexSelect) {
        sendByte(session, MON_TO_BAG, indexSelect);
    }

    /** Gem work of {@code value} kind (0..3): the item to raise, the item to split, the gems. */
    public static void ngockham(ISession session, byte value, Item item, Item itemSplit, Item[] arrItemSplit) {
        try {
            Message message = new Message(GEM);
            message.writer().writeByte(value);
            // A missing item is sent as -1, so the server can tell an empty place from index 0.
            message.writer().writeByte(item == null ? -1 : item.indexUI);
            message.writer().writeByte(itemSplit == null ? -1 : itemSplit.indexUI);
            // The gem list follows as a count byte and the indexes, as writeIndexes lays them out.
            writeIndexes(message.writer(), arrItemSplit);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void pickItem(ISession session, int id) {
        try {
            Message message = new Message(PICK_ITEM);
            // The map item id is written as a short, so only its low 16 bits reach the server.
            message.writer().writeShort(id);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saleItem(ISession session, int indexSelect, int value) {
        sell(session, indexSelect, value, false);
    }

    /** A sale the server answers without a dialog (the automatic disposal's). */
    public static void saleItemSilent(ISession session, int slot, int quantity) {
        sell(session, slot, quantity, true);
    }

    /**
     * Shared by saleItem and saleItemSilent. Layout: slot byte, quantity int, then the silent
     * flag, which the two callers set to false and true.
     */
    private static void sell(ISession session, int slot, int quantity, boolean silent) {
        try {
            Message message = new Message(SELL_ITEM);
            message.writer().writeByte(slot);
            message.writer().writeInt(quantity);
            message.writer().writeBoolean(silent);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendToSaleItem(ISession session, Item itemSell, int money) {
        try {
            Message message = new Message(AUCTION_SELL);
            // itemSell must not be null; its bag index comes first, then the asking price as an
            // int.
            message.writer().writeByte(itemSell.indexUI);
            message.writer().writeInt(money);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void splitItem(ISession session, Item item) {
        sendByte(session, SPLIT_ITEM, item.indexUI);
    }

    public static void textBoxId(ISession session, short value, String text) {
        try {
            Message message = new Message(TEXT_BOX);
            message.writer().writeShort(value);
            // DataOutputStream.writeUTF throws UTFDataFormatException when the encoded text
            // exceeds 65535 bytes; the catch below prints it and nothing is sent.
            message.writer().writeUTF(text);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void throwItem(ISession session, int slot) {
        sendByte(session, THROW_ITEM, slot);
    }

    public static void unlockClanItem(ISession session) {
        // CLAN_ITEM carries one byte: 1 here, and 0 in useClanItem.
        sendByte(session, CLAN_ITEM, 1);
    }

    /** Raises {@code target} (from the bag or the body, by its typeUI) with the bag items given. */
    public static void upgradeItem(ISession session, Item target, Item[] items, boolean flag) {
        try {
            Message message = new Message(UPGRADE_ITEM);
            // target's typeUI comes before its index, so the server knows which place list the
            // index refers to.
            message.writer().writeByte(target.typeUI);
            message.writer().writeByte(target.indexUI);
            // The flag comes before the list of bag items used for the upgrade.
            message.writer().writeBoolean(flag);
            writeIndexes(message.writer(), items);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void useClanItem(ISession session) {
        sendByte(session, CLAN_ITEM, 0);
    }

    public static void useItem(ISession session, int slot) {
        sendByte(session, USE_ITEM, slot);
    }

    public static void useItemChangeMap(ISession session, int indexUI, int menuSelectedItem) {
        try {
            Message message = new Message(USE_ITEM_CHANGE_MAP);
            message.writer().writeByte(indexUI);
            message.writer().writeByte(menuSelectedItem);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a command followed by one byte; writeByte keeps only the low 8 bits of value.
     */
    static void sendByte(ISession session, byte command, int value) {
        try {
            Message message = new Message(command);
            message.writer().writeByte(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a command followed only by the counted list of bag indexes, as writeIndexes lays them
     * out.
     */
    static void sendIndexes(ISession session, byte command, Item[] items) {
        try {
            Message message = new Message(command);
            writeIndexes(message.writer(), items);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A count byte, then the bag index of each item present; empty places are left out. */
    static void writeIndexes(DataOutputStream out, Item[] items) throws IOException {
        // The count is computed in a first pass because it must precede the indexes. For example,
        // items {index 3, null, index 7} gives the bytes 2, 3, 7. A null array writes a single 0.
        int count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) count++;
        }
        out.writeByte(count);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) out.writeByte(items[i].indexUI);
        }
    }
}
