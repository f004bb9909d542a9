package s1.xyz.torravia.ui.inventory;

import java.util.concurrent.Executor;

/**
 * The single intent-to-request dispatch owner: binds {@link ItemRules} + {@link DragDrop}
 * to an {@link InventoryPort}. Intents resolve locally against the cached snapshot; the
 * resulting request is executed on the port via the safe-point executor.
 *
 * No client-side success checks in here: dispatch is fire-and-forget.
 */
public final class InventoryController {
    private final InventoryPort port;
    private final Executor safePoint;   // where port.execute is run
    /**
     * Volatile, so UI-thread reads see the snapshot assigned at the safe point; intents resolve
     * against whatever snapshot was last assigned.
     */
    private volatile InventorySnapshot snapshot = InventorySnapshot.EMPTY;

    public InventoryController(InventoryPort port, Executor safePoint) {
        this.port = port;
        this.safePoint = safePoint;
    }

    /** Assign the latest snapshot. Must only be called at an engine safe point. */
    public void refreshAtSafePoint() {
        // The port's snapshot contract requires the engine safe point; calling this anywhere else
        // breaks that contract.
        snapshot = port.snapshot();
    }

    public InventorySnapshot snapshot() { return snapshot; }

    /**
     * Drag `(from, fromSlot)` released on `to`: resolve and dispatch. Returns the request
     * that was fired (null = invalid/no-op). The send is queued to the safe point.
     */
    public InventoryRequest drop(Container from, int fromSlot, DragDrop.Target to) {
        // The request is resolved now against the cached snapshot, but runs later on the executor,
        // so the live slot may differ by then; the request carries the item it was resolved
        // against in expected.
        return submit(DragDrop.resolve(snapshot, from, fromSlot, to));
    }

    /**
     * Primary action of a bag item: equipment family -> EQUIP, everything else -> USE.
     * Null for an empty slot.
     */
    public InventoryRequest activate(int bagSlot) {
        BagItem item = snapshot.at(Container.BAG, bagSlot);
        if (item == null) return null;
        // Use blockers are not checked here, so a gender-blocked or level-blocked item still
        // dispatches USE.
        return submit(new InventoryRequest(ItemRules.primaryAction(item), Container.BAG, bagSlot, item));
    }

    /** VIEW the item in the given slot. Null for an empty slot. */
    public InventoryRequest view(Container container, int slot) {
        BagItem item = snapshot.at(container, slot);
        if (item == null) return null;
        return submit(new InventoryRequest(InventoryAction.VIEW, container, slot, item));
    }

    /** SORT the bag. */
    public InventoryRequest sort() {
        return submit(InventoryRequest.sort());
    }

    /** Hand a resolved request to the safe point. Returns it unchanged for the caller. */
    private InventoryRequest submit(final InventoryRequest r) {
        // Null requests are never queued, so the port only ever sees resolved requests.
        if (r == null) return null;
        safePoint.execute(new Runnable() {
            // The result of execute is discarded; the caller gets back the request, not an
            // outcome.
            @Override public void run() { port.execute(r); }
        });
        return r;
    }
}
