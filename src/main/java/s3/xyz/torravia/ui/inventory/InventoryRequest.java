package s3.xyz.torravia.ui.inventory;

/** A resolved inventory action, ready to hand to the engine. It carries the expected item
 *  (slot + template) so a request built from stale data can be recognised. */
public final class InventoryRequest {
    public final InventoryAction action;
    public final Container container;
    /**
     * Sort targets the whole bag, not a slot.
     */
    public final int slot;          //-1 for sort
    public final BagItem expected;  //snapshot row the action applies to (null for sort)

    public InventoryRequest(InventoryAction action, Container container, int slot, BagItem expected) {
        this.action = action;
        this.container = container;
        this.slot = slot;
        this.expected = expected;
    }

    /** The sort request. */
    public static InventoryRequest sort() {
        // Carries BAG so toString and container checks never meet a null container.
        return new InventoryRequest(InventoryAction.SORT, Container.BAG, -1, null);
    }

    /** Whether the request is internally consistent for its action: equip/use/throw act on the
     *  bag; unequip acts on a worn container. SORT carries no item; VIEW needs the item but
     *  accepts any container. */
    public boolean validPair() {
        switch (action) {
            // Equip, use and throw act only from the bag.
            case EQUIP: case USE: case THROW: return container == Container.BAG && expected != null;
            // Unequip accepts BODY or MOUNTS only.
            case UNEQUIP:                     return container != Container.BAG && expected != null;
            case VIEW:                        return expected != null;
            // Only SORT reaches here, so this holds exactly for SORT.
            default:                          return action == InventoryAction.SORT;
        }
    }

    /** Template id of the expected item, {@code -1} when there is none. */
    public int templateId() { return expected == null ? -1 : expected.templateId; }

    @Override public String toString() {
        // Example: "EQUIP BAG[3] #1042", or "SORT BAG[-1] #-1" for sort.
        return action + " " + container + "[" + slot + "] #" + templateId();
    }
}
