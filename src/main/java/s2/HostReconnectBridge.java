/*
 * Installs a reconnect gate that asks the staggered login coordinator to admit this slot. bind and
 * setCoordinator both reinstall, so either order works. Nothing is installed before a positive
 * slot is bound, and a null coordinator clears the gate.
 */
package s2;

import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.kernel.StaggeredLoginCoordinator;

final class HostReconnectBridge implements SessionReconnectPort {

  private int slot;
  private StaggeredLoginCoordinator coordinator;

  void bind(int slot) {
    if (slot < 1) throw new IllegalArgumentException("slot must be positive");
    this.slot = slot;
    install();
  }

  @Override
  public void setCoordinator(StaggeredLoginCoordinator coordinator) {
    this.coordinator = coordinator;
    install();
  }

  private void install() {
    if (slot > 0) {
      ReconnectGates.set(coordinator == null
          ? null
          : () -> coordinator.admitReconnect(slot));
    }
  }
}
