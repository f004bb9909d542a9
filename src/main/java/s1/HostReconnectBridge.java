/*
 * Keeps the reconnect gate in ReconnectGates in step with the bound slot and coordinator. bind and
 * setCoordinator each reinstall, so they may be called in either order. Nothing is installed
 * before a slot is bound, and a null coordinator clears the gate.
 */
package s1;

import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;

/** Installs the reconnect gate for one session slot. */
final class HostReconnectBridge implements SessionReconnectPort {
    private int slot;
    private StaggeredLoginCoordinator coordinator;

    void bind(int sessionSlot) {
        if (sessionSlot < 1) throw new IllegalArgumentException("slot must be positive");
        slot = sessionSlot;
        install();
    }

    @Override
    public void setCoordinator(StaggeredLoginCoordinator reconnectCoordinator) {
        coordinator = reconnectCoordinator;
        install();
    }

    private void install() {
        // slot is still 0 until bind runs, so an early setCoordinator only stores the coordinator.
        if (slot <= 0) return;
        ReconnectGates.set(coordinator == null ? null : () -> coordinator.admitReconnect(slot));
    }
}
