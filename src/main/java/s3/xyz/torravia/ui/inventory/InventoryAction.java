package s3.xyz.torravia.ui.inventory;

/** The actions an inventory gesture can resolve to. */
public enum InventoryAction {
    /** Equip the item; also the primary action for mount gear. */
    EQUIP,
    /** Unequip a worn item back into the bag. */
    UNEQUIP,
    /** Use: consumables and other non-equipment items. */
    USE,
    /** Throw the item away. */
    THROW,
    /** Inspect the item. */
    VIEW,
    /** Sort the bag. */
    SORT
}
