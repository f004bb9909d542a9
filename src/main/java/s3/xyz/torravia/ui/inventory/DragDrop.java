package s3.xyz.torravia.ui.inventory;

/** Drag & drop matrix: a BAG item dropped on the equipment equips (when equippable) or dropped
 *  on the trash is thrown away (when not locked); a BODY or MOUNTS item dropped on the bag is
 *  unequipped. Any other drop resolves to {@code null}. */
public final class DragDrop {

    /** Where a drag ends. {@code BAG} = over the bag grid (slot resolution is the screen's).
     *  {@code EQUIPMENT} = over the body slots. {@code TRASH} = the trash target. */
    public enum Target { BAG, EQUIPMENT, TRASH, NOWHERE }

    private DragDrop() {}

    /** The action a drag-and-drop expresses, or {@code null} when none is possible — out-of-range
     *  slot, empty source, an unequippable equip drop, or a TRASH drop of a locked item. */
    public static InventoryRequest resolve(InventorySnapshot s, Container from, int slot, Target to) {
        // at() yields null for empty and out-of-range slots, so both end here as dead drops.
        BagItem item = s.at(from, slot);
        if (item == null) return null;
        switch (from) {
            case BAG:
                // Only EQUIP-primary items qualify; dropping a usable item on the equipment does
                // nothing.
                if (to == Target.EQUIPMENT && ItemRules.primaryAction(item) == InventoryAction.EQUIP)
                    return new InventoryRequest(InventoryAction.EQUIP, from, slot, item);
                // Locking is the only throw gate; gender, level and expiry are not checked.
                if (to == Target.TRASH && ItemRules.throwBlocker(item) == null)
                    return new InventoryRequest(InventoryAction.THROW, from, slot, item);
                return null;
            case BODY:
            case MOUNTS:
                // only a drop back onto the BAG acts
                return to == Target.BAG
                        ? new InventoryRequest(InventoryAction.UNEQUIP, from, slot, item)
                        : null;
            // Every Container value is covered above; this branch only satisfies the switch.
            default:
                return null;
        }
    }
}
