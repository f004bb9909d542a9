package s1.xyz.torravia.ui.inventory;

/**
 * The single-drop dispatch table: given what is dragged (source container + slot) and
 * where it lands, resolve the request it yields - or null when the drag is a no-op or
 * invalid.
 */
public final class DragDrop {
    /** Drop targets: the inventory window regions a drag can end on. */
    public enum Target { BAG, EQUIPMENT, TRASH, NOWHERE }

    private DragDrop() {}

    /**
     * Resolve a drag. {@code from}/{@code fromSlot} identify the dragged item in the snapshot;
     * {@code to} is the region under the cursor at drop. Null = no request.
     */
    public static InventoryRequest resolve(InventorySnapshot snap, Container from, int fromSlot, Target to) {
        BagItem item = snap.at(from, fromSlot);
        // An empty slot, an out-of-range slot and a negative slot all come back null from at, so
        // the drag yields no request.
        if (item == null) return null;      // no source item to drag
        switch (from) {
            case BAG:
                // Only items whose primary action is EQUIP can land on equipment; any other drop
                // onto equipment is a no-op.
                if (to == Target.EQUIPMENT && ItemRules.primaryAction(item) == InventoryAction.EQUIP) {
                    return new InventoryRequest(InventoryAction.EQUIP, from, fromSlot, item);
                }
                // Use blockers are not checked for either drop; only the lock flag gates a throw.
                if (to == Target.TRASH && ItemRules.throwBlocker(item) == null) {
                    return new InventoryRequest(InventoryAction.THROW, from, fromSlot, item);
                }
                return null;
            case BODY:
            case MOUNTS:
                // equipment -> bag always unequips.
                return to == Target.BAG
                        ? new InventoryRequest(InventoryAction.UNEQUIP, from, fromSlot, item)
                        : null;
            default:
                return null;
        }
    }
}
