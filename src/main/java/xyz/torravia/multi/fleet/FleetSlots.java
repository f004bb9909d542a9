package xyz.torravia.multi.fleet;

/**
 * Read access to the live client slot bindings — which client occupies slot N now.
 * Kept as an interface so consumers are testable without a live launcher.
 */
public interface FleetSlots {
    /** Slot index for an account. */
    int slotOf(String accountId);

    /** Account currently bound to a slot. */
    String accountOf(int slot);

    /** Character identity key for the client in a slot. */
    String characterKeyOf(int slot);
}
