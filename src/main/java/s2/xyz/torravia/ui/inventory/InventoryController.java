package s2.xyz.torravia.ui.inventory;

import java.util.concurrent.Executor;

/**
 * The seam between the inventory UI (render thread) and the world (logic thread).
 *
 * <p>No inventory operation mutates the live world directly. It is encoded as an
 * {@link InventoryRequest} and handed to an {@link Executor} — the "safe point" —
 * which runs it through the {@link InventoryPort}.
 *
 * <p>The pure item rules live in {@link ItemRules} / {@link DragDrop}; this class
 * only resolves a gesture against the current snapshot and routes it.
 */
public final class InventoryController {

    private final InventoryPort port;
    private final Executor safePoint;
    /**
     * Volatile, so a snapshot swapped in on the logic thread is seen whole by the render thread;
     * the snapshot itself is immutable.
     */
    private volatile InventorySnapshot snapshot = InventorySnapshot.EMPTY;

    /**
     * @param safePoint the executor that delivers a closure to the world's
     *        logic thread. Tests may pass a same-thread {@code Runnable::run}.
     */
    public InventoryController(InventoryPort port, Executor safePoint) {
        this.port = port;
        this.safePoint = safePoint;
    }

    /** Refreshes the render-side snapshot from the port. Call this on the logic thread. */
    public void refreshAtSafePoint() {
        // Replaced as a whole rather than changed in place, so readers see either the old or the
        // new snapshot, never a mix.
        this.snapshot = port.snapshot();
    }

    public InventorySnapshot snapshot() {
        return snapshot;
    }

    /**
     * A drag-and-drop gesture: the item at ({@code from},{@code slot}) dropped on
     * {@code to}. Returns the queued request, or {@code null} if the drop is
     * illegal — so the UI can snap the slot back with no side effect.
     */
    public InventoryRequest drop(Container from, int slot, DragDrop.Target to) {
        // Resolved against the snapshot held right now; the world may differ by the time the
        // request runs, which is why it carries the expected item.
        return submit(DragDrop.resolve(snapshot, from, slot, to));
    }

    /**
     * A single-cell action on a bag slot: intent is read off the item
     * ({@code EQUIP} for wearables and mount gear, {@code USE} otherwise).
     * Returns {@code null} if the slot is empty.
     */
    public InventoryRequest activate(int bagSlot) {
        BagItem item = snapshot.at(Container.BAG, bagSlot);
        if (item == null) return null;
        // Gender and level gates are not checked here; the request is queued whatever useBlocker
        // would say.
        InventoryAction action = ItemRules.primaryAction(item);
        return submit(new InventoryRequest(action, Container.BAG, bagSlot, item));
    }

    /** The item-info gesture: read-only inspection. */
    public InventoryRequest view(Container c, int slot) {
        BagItem item = snapshot.at(c, slot);
        if (item == null) return null;
        return submit(new InventoryRequest(InventoryAction.VIEW, c, slot, item));
    }

    /** The sort button: re-flow the bag. */
    public InventoryRequest sort() {
        return submit(InventoryRequest.sort());
    }

    /** Queues the request to run at the next safe point; returns it (or null). */
    private InventoryRequest submit(final InventoryRequest r) {
        // Illegal or empty gestures return null and queue nothing.
        if (r == null) return null;
        safePoint.execute(new Runnable() {
            @Override
            public void run() {
                // The port's applied or refused result is dropped; the caller only learns that the
                // request was queued.
                port.execute(r);
            }
        });
        // Returned at once, before the safe point has run it, unless the executor runs the task in
        // place.
        return r;
    }
}
