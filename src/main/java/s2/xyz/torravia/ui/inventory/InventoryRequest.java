package s2.xyz.torravia.ui.inventory;

/**
 * An immutable intent produced by the UI layer and consumed at the world's
 * safe point. It carries a snapshot of the item it targeted ({@link #expected}).
 */
public final class InventoryRequest {

    public final InventoryAction action;
    /** Where the item sits (the source of the gesture). */
    public final Container container;
    public final int slot;
    /** The item snapshotted at the moment of the gesture; null for {@link InventoryAction#SORT}. */
    public final BagItem expected;

    public InventoryRequest(InventoryAction action, Container container, int slot, BagItem expected) {
        this.action = action;
        this.container = container;
        this.slot = slot;
        this.expected = expected;
    }

    /** A sort request carries no item. */
    public static InventoryRequest sort() {
        // Slot -1 and a null item mark a sort; validPair accepts this only for SORT.
        return new InventoryRequest(InventoryAction.SORT, Container.BAG, -1, null);
    }

    /**
     * Whether the (action, container, item) combination is a legal pairing: EQUIP/USE/THROW
     * come from the bag, UNEQUIP from outside it, and every action but SORT needs an item.
     */
    public boolean validPair() {
        switch (action) {
            case EQUIP:  case USE: case THROW: return container == Container.BAG && expected != null;
            case UNEQUIP:                       return container != Container.BAG && expected != null;
            case VIEW:                          return expected != null;
            // Any action not listed above fails unless it is SORT; SORT needs no item or slot.
            case SORT:   default:               return action == InventoryAction.SORT;
        }
    }

    /** The expected item's template id, or -1 when there is none. */
    public int templateId() { return expected == null ? -1 : expected.templateId; }

    @Override
    public String toString() {
        return action + " " + container + "[" + slot + "] #" + templateId();
    }
}
