package s1.xyz.torravia.ui.inventory;

/**
 * The only seam by which the inventory logic touches the engine. Tests drive the logic
 * with an in-memory fake.
 */
public interface InventoryPort {
    /** Read the live inventory + owner attrs. Engine safe point only. */
    InventorySnapshot snapshot();

    /**
     * Execute a request. Fire-and-forget: the result is not a server success, and
     * callers do not branch on it.
     */
    boolean execute(InventoryRequest request);
}
