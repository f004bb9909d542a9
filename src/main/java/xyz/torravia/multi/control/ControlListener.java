/*
 * Receives control-plane callbacks. Every method has an empty default, so an implementer overrides
 * only the events it needs.
 */
package xyz.torravia.multi.control;

public interface ControlListener {
    default void onConfigState(AutoConfigState state) {}
    default void onSlotIdentity(SlotIdentity identity) {}
    default void onSlotCleared(int slot) {}
    default void onAck(CommandAck ack) {}
    default void onAlert(AlertEvent alert) {}
    default void onInventory(InventorySnapshot inventory) {}
}
