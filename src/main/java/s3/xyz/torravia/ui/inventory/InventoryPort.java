package s3.xyz.torravia.ui.inventory;

/** Seam between the inventory ui and the game engine. */
public interface InventoryPort {

    /** Current bag/equipment/character data. */
    InventorySnapshot snapshot();

    /** @return whether the request was carried out. */
    boolean execute(InventoryRequest request);
}
