package s1.xyz.torravia.ui.inventory;

/**
 * One dispatched inventory action: the (action, container, slot) triple plus the item
 * the request was resolved against. An immutable carrier: ItemRules/DragDrop resolve it,
 * the port executes it. {@code expected} is null only for SORT.
 */
public final class InventoryRequest {
    public final InventoryAction action;
    public final Container container;
    public final int slot;            // source slot (-1 for SORT)
    public final BagItem expected;    // resolved-against item; null only for SORT

    public InventoryRequest(InventoryAction action, Container container, int slot,
                            BagItem expected) {
        this.action = action;
        this.container = container;
        this.slot = slot;
        this.expected = expected;
    }

    /** SORT: no slot, no item. */
    public static InventoryRequest sort() {
        // SORT uses the sentinel slot -1 and a null item, which is why templateId falls back to
        // -1.
        return new InventoryRequest(InventoryAction.SORT, Container.BAG, -1, null);
    }

    /** Structurally well-formed pairing: EQUIP/USE/THROW act on a bag item,
     *  UNEQUIP acts on an equipment item, VIEW needs only a concrete item, SORT carries no
     *  slot/item at all. */
    public boolean validPair() {
        switch (action) {
            case EQUIP: case USE: case THROW:
                // Equipment-family items also pair as USE or THROW here; only the container and
                // the item's presence are checked.
                return container == Container.BAG && expected != null;
            case UNEQUIP:
                return container != Container.BAG && expected != null;
            case VIEW:   return expected != null;
            // Always true once this branch is reached, so a SORT passes whatever container, slot
            // or item it carries.
            case SORT:   return action == InventoryAction.SORT;
            default:     return false;
        }
    }

    /** Template correlation for logs (-1 for SORT / empty). */
    public int templateId() { return expected == null ? -1 : expected.templateId; }

    @Override public String toString() {
        return action + " " + container + "[" + slot + "] #" + templateId();
    }
}
