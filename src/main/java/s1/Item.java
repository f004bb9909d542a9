package s1;

/**
 * An item in a bag, box, shop or on a character.
 */
public class Item {
    /**
     * Template types: 0..15 are worn on the body; of those 1 is the weapon, the even types up to
     * 8 are clothes and the odd ones from 3 to 9 adornments; 0..9 can be upgraded.
     */
    private static final int TYPE_WEAPON = 1;
    /**
     * Types 0 to 15 count as body types.
     */
    private static final int TYPE_BODY_END = 16;
    /**
     * Only types 0 to 9 have an upgrade table in getUpMax.
     */
    private static final int TYPE_UPGRADE_END = 10;
    private static final int TYPE_GEM = 27;
    private static final int TYPE_MOUNT_FIRST = 29;
    private static final int TYPE_MOUNT_LAST = 33;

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

    /** The highest upgrade: the length of the crystal table of the item's kind, 0 for others. */
    public int getUpMax() {
        int[] table = isTypeWeapon() ? GameScr.upWeaponCrystals
                : isTypeClothe() ? GameScr.upClotheCrystals
                : isTypeAdorn() ? GameScr.upAdornCrystals : null;
        return table == null ? 0 : table.length;
    }

    /**
     * This matches types 3, 5, 7 and 9. Type 1 is the weapon, so it is left out.
     */
    public boolean isTypeAdorn() {
        int type = template.type;
        return type < TYPE_UPGRADE_END && type > TYPE_WEAPON && type % 2 == 1;
    }

    public boolean isTypeBody() {
        return template.type >= 0 && template.type < TYPE_BODY_END;
    }

    /**
     * This matches the even types 0, 2, 4, 6 and 8.
     */
    public boolean isTypeClothe() {
        int type = template.type;
        return type >= 0 && type < TYPE_UPGRADE_END && type % 2 == 0;
    }

    public boolean isTypeMounts() {
        return template.type >= TYPE_MOUNT_FIRST && template.type <= TYPE_MOUNT_LAST;
    }

    /** A gem that can be set into an item. */
    public boolean isTypeNgocKham() {
        return template.type == TYPE_GEM;
    }

    public boolean isTypeWeapon() {
        return template.type == TYPE_WEAPON;
    }

    /**
     * Kinds without an upgrade table have a maximum of 0, so this is always true for them.
     */
    public boolean isUpMax() {
        return upgrade >= getUpMax();
    }
}
