package s2.xyz.torravia.ui.inventory;

/**
 * The action boundary the {@link InventoryController} talks to. The controller
 * calls {@link #execute} through its safe-point executor.
 */
public interface InventoryPort {

    /** The live inventory. */
    InventorySnapshot snapshot();

    /** Performs the requested action. Returns whether it was applied. */
    boolean execute(InventoryRequest request);
}
