package s3.xyz.torravia.ui.inventory;

/** The gating rules behind the item actions and the drag matrix.
 *  @see InventoryRequest#validPair() */
public final class ItemRules {

    /** Why an item can't be used or discarded. Screens map the cause to a message line. */
    public enum Blocker {
        GENDER,   //item gender doesn't match {@link InventorySnapshot#charGender}
        LEVEL,    //item level > char level
        LOCKED    //item is locked
    }

    private ItemRules() {}

    /** Wearable equipment: type codes 0..15. */
    public static boolean isWearable(BagItem item) {
        // Inclusive range: 16 through 28 are neither wearable nor mount gear.
        return item.type >= 0 && item.type <= 15;
    }

    /** Mount gear: type codes 29..33. */
    public static boolean isMountGear(BagItem item) {
        // Inclusive: 29 and 33 both count.
        return item.type >= 29 && item.type <= 33;
    }

    /** Primary action: wearables and mount gear equip, everything else is used. */
    public static InventoryAction primaryAction(BagItem item) {
        // Anything outside both ranges, negative types included, is used.
        return isWearable(item) || isMountGear(item) ? InventoryAction.EQUIP : InventoryAction.USE;
    }

    /** Gender/level use-gate for {@code item} against {@code snap.charGender/charLevel}:
     *  gender is checked first (gender 2 fits anyone), then level. Null = usable. */
    public static Blocker useBlocker(BagItem item, InventorySnapshot snap) {
        // Gender reported before level: an item failing both reports GENDER.
        if (item.gender != 2 && item.gender != snap.charGender) return Blocker.GENDER;
        // Equal levels pass; only a strictly higher item level blocks.
        if (item.level > snap.charLevel) return Blocker.LEVEL;
        return null;
    }

    /** Only a locked item can't be thrown away; expiry alone never blocks. Null = discardable. */
    public static Blocker throwBlocker(BagItem item) {
        // An expired but unlocked item is discardable.
        return item.locked ? Blocker.LOCKED : null;
    }
}
