package s2.xyz.torravia.ui.inventory;

/**
 * The drag/drop rail: from a {@link Container} cell, dropped on a target,
 * produces at most one legal {@link InventoryRequest}. Stateless and
 * snapshot-pure — it never mutates the world or touches libGDX.
 *
 * <pre>
 *   BAG        → EQUIPMENT → EQUIP   (only for primaryAction == EQUIP)
 *   BAG        → TRASH     → THROW   (only when not locked)
 *   BODY/MOUNTS→ BAG       → UNEQUIP
 *   anything else          → null
 *   empty cell             → null
 * </pre>
 */
public final class DragDrop {

    /** Where a drag is released. */
    public enum Target { BAG, EQUIPMENT, TRASH, NOWHERE }

    private DragDrop() {}

    /**
     * Resolves the request for moving the item at {@code (from, slot)} onto
     * {@code to}, or {@code null} if the drop is illegal under the rules above.
     * The request carries the item's snapshot as {@code expected}.
     */
    public static InventoryRequest resolve(InventorySnapshot s, Container from, int slot, Target to) {
        BagItem item = s.at(from, slot);
        // The slot is looked up in the snapshot; an out-of-range slot also reads as empty, so no
        // range check is needed here.
        if (item == null) return null; // empty cell → no drag

        switch (from) {
            case BAG:
                // Only wearables and mount gear reach EQUIP; other items dropped on the equipment
                // area are refused.
                if (to == Target.EQUIPMENT && ItemRules.primaryAction(item) == InventoryAction.EQUIP) {
                    return new InventoryRequest(InventoryAction.EQUIP, from, slot, item);
                }
                // Throwing is gated only on the lock; gender and level do not matter here.
                if (to == Target.TRASH && ItemRules.throwBlocker(item) == null) {
                    return new InventoryRequest(InventoryAction.THROW, from, slot, item);
                }
                // A bag item dropped on the bag or nowhere yields no request, so the UI snaps the
                // slot back.
                return null;
            case BODY:
            case MOUNTS:
                // Equipped items can only be dropped back into the bag.
                return to == Target.BAG
                        ? new InventoryRequest(InventoryAction.UNEQUIP, from, slot, item)
                        : null;
            default:
                return null;
        }
    }
}
