package s1.xyz.torravia.ui.inventory;

/**
 * Pure per-item action logic: what an item can do and why it is blocked. Stateless -
 * it reads only the passed snapshot/item.
 */
public final class ItemRules {
    /** Why an action is blocked; null = allowed. */
    public enum Blocker { GENDER, LEVEL, LOCKED }

    private ItemRules() {}

    /** type 0..15 are worn equip classes. */
    public static boolean isWearable(BagItem item) {
        // Both ends of the range are inclusive; type 16 onward is not wearable.
        return item.type >= 0 && item.type <= 15;
    }

    /** type 29..33 are mount-family gear. */
    public static boolean isMountGear(BagItem item) {
        // The range is inclusive; types 16..28 and 34 onward fall to USE.
        return item.type >= 29 && item.type <= 33;
    }

    /** What activating an item does: equip-family -> EQUIP, rest -> USE. */
    public static InventoryAction primaryAction(BagItem item) {
        // Everything outside both ranges, including negative types, resolves to USE.
        return (isWearable(item) || isMountGear(item)) ? InventoryAction.EQUIP : InventoryAction.USE;
    }

    /**
     * Why USE would be blocked for `owner` (gender 2 fits any gender; the item level must
     * not exceed the owner's), or null when usable. GENDER is checked before LEVEL; at
     * most one blocker is reported.
     */
    public static Blocker useBlocker(BagItem item, InventorySnapshot owner) {
        // Gender 2 is the wildcard; any other mismatch blocks, and it is reported ahead of LEVEL.
        if (item.gender != 2 && item.gender != owner.charGender) return Blocker.GENDER;
        // An equal level passes; only a strictly higher item level blocks.
        if (item.level > owner.charLevel) return Blocker.LEVEL;
        return null;
    }

    /** Why THROW would be blocked (a locked item cannot be thrown). */
    public static Blocker throwBlocker(BagItem item) {
        return item.locked ? Blocker.LOCKED : null;
    }

}
