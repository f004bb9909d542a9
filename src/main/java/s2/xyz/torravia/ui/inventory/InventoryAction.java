package s2.xyz.torravia.ui.inventory;

/** What the player intends to do with an inventory cell. */
public enum InventoryAction {
    /** Put a wearable or mount gear onto the character. */
    EQUIP,
    /** Take a worn item off back into the bag. */
    UNEQUIP,
    /** Consume / apply a non-wearable item. */
    USE,
    /** Delete it from the world (trash-can). */
    THROW,
    /** Inspect it read-only (item-info). */
    VIEW,
    /** Re-flow the bag. */
    SORT;
}
