/*
 * Installs a reconnect gate that asks the coordinator to admit this slot. bind and setCoordinator
 * may come in either order, and each reinstalls. Nothing is installed until a positive slot is
 * bound, and a null coordinator clears the gate.
 */
package s3;

import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;

final class HostReconnectBridge implements SessionReconnectPort {
    private int slot;
    private StaggeredLoginCoordinator coordinator;

    void bind(int characterSlot) {
        if (characterSlot < 1) throw new IllegalArgumentException("slot must be positive");
        slot = characterSlot;
        install();
    }

    @Override
    public void setCoordinator(StaggeredLoginCoordinator staggeredLogin) {
        coordinator = staggeredLogin;
        install();
    }

    private void install() {
        if (slot > 0) {
            ReconnectGates.set(coordinator == null ? null : () -> coordinator.admitReconnect(slot));
        }
    }
}
