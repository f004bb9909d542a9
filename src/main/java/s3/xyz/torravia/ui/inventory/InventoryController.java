package s3.xyz.torravia.ui.inventory;

import java.util.concurrent.Executor;

/** Resolves inventory gestures into {@link InventoryPort#execute} calls, deferred to a frame safe
 *  point. */
public final class InventoryController {

    private final InventoryPort port;
    private final Executor safePoint;
    /**
     * Volatile so gesture calls on another thread see the latest snapshot reference; snapshots are
     * replaced whole, never mutated.
     */
    private volatile InventorySnapshot snapshot = InventorySnapshot.EMPTY;

    /** @param safePoint runs each submitted action; pass {@code Runnable::run} in tests. */
    public InventoryController(InventoryPort port, Executor safePoint) {
        this.port = port;
        this.safePoint = safePoint;
    }

    /** Capture fresh data. Call at the safe point. */
    public void refreshAtSafePoint() {
        // Gestures resolve against this snapshot until the next refresh, so a request may name an
        // item that has since moved.
        snapshot = port.snapshot();
    }

    public InventorySnapshot snapshot() {
        return snapshot;
    }

    /** A drag ended at {@code to}. Returns the submitted request, or {@code null} for a dead
     *  drop (gated, empty source, out-of-range slot). See {@link DragDrop#resolve}. */
    public InventoryRequest drop(Container from, int slot, DragDrop.Target to) {
        return submit(DragDrop.resolve(snapshot, from, slot, to));
    }

    /** Activate a bag slot: equip gear, use everything else. */
    public InventoryRequest activate(int bagSlot) {
        BagItem item = snapshot.at(Container.BAG, bagSlot);
        if (item == null) return null;
        // Activation bypasses the use gate; useBlocker is not checked here.
        return submit(new InventoryRequest(ItemRules.primaryAction(item), Container.BAG, bagSlot, item));
    }

    /** Inspect the item at {@code (c, slot)}. */
    public InventoryRequest view(Container c, int slot) {
        BagItem item = snapshot.at(c, slot);
        if (item == null) return null;
        return submit(new InventoryRequest(InventoryAction.VIEW, c, slot, item));
    }

    /** The sort button. */
    public InventoryRequest sort() {
        return submit(InventoryRequest.sort());
    }

    private InventoryRequest submit(final InventoryRequest r) {
        // Dead gestures submit nothing and return null.
        if (r == null) return null;
        // The port call runs whenever the executor runs it, so the request is returned before it
        // executes and port.execute's result is dropped.
        safePoint.execute(new Runnable() {
            @Override
            public void run() { port.execute(r); }
        });
        return r;
    }
}
