package s1.xyz.torravia.ui.inventory;

/**
 * The per-item action set.
 */
public enum InventoryAction {
    EQUIP,    // bag item -> equipment
    UNEQUIP,  // equipment slot -> bag
    USE,      // everything that is not equipment
    THROW,    // discard
    VIEW,     // inspect an item
    SORT      // tidy the bag
}
