package s1;

/**
 * Client requests on items: use, buy, sell, move, upgrade, split and pick up.
 */
public class ItemRequests {
    public static void bagSort(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void buyItem(ISession session, int typeUI, int indexUI, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void buyItemAuction(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void buyItem_food(ISession session, int value1, int value2, int value3) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void crystalCollect(ISession session, Item[] arrItemUpPeal) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void crystalCollectLock(ISession session, Item[] arrItemUpPeal) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void itemBagToBox(ISession session, int indexUI) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void itemBodyToBag(ISession session, int index) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void itemMonToBag(ISession session, int indexSelect) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void ngockham(ISession session, byte value, Item item, Item itemSplit, Item[] arrItemSplit) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void pickItem(ISession session, int id) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void saleItem(ISession session, int indexSelect, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void saleItemSilent(ISession session, int slot, int quantity) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void sendToSaleItem(ISession session, Item itemSell, int money) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void splitItem(ISession session, Item item) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void textBoxId(ISession session, short value, String text) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void throwItem(ISession session, int slot) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void unlockClanItem(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void upgradeItem(ISession session, Item target, Item[] items, boolean flag) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void useClanItem(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void useItem(ISession session, int slot) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void useItemChangeMap(ISession session, int indexUI, int menuSelectedItem) {
        throw new UnsupportedOperationException("[net]");
    }
}
