package s1;

/**
 * An item in a bag, box, shop or on a character.
 */
public class Item {
    public int auctionId;
    public int expires;
    public int indexUI;
    public boolean isExpires;
    public boolean isLock;
    public MyVector options;
    public int quantity;
    public int sys;
    public ItemTemplate template;
    public int typeUI;
    public int upgrade;

    public int getUpMax() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeAdorn() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeBody() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeClothe() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeMounts() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeNgocKham() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isTypeWeapon() {
        throw new UnsupportedOperationException("[world]");
    }

    public boolean isUpMax() {
        throw new UnsupportedOperationException("[world]");
    }
}
