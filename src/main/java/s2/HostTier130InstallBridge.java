/*
 * In multi-universe mode it installs a Tier130 install lock whose acquire and release delegate to
 * the coordinator. Otherwise it installs null, clearing any lock.
 */
package s2;

import xyz.torravia.multi.resources.Tier130InstallCoordinator;

final class HostTier130InstallBridge {

  private final Tier130InstallCoordinator coordinator;

  HostTier130InstallBridge(Tier130InstallCoordinator coordinator) {
    this.coordinator = coordinator;
  }

  void install(boolean multiUniverse) {
    Tier130InstallLocks.set(multiUniverse ? new Tier130InstallLock() {
      @Override
      public boolean acquire() throws InterruptedException {
        return coordinator.acquire();
      }

      @Override
      public void release() {
        coordinator.release();
      }
    } : null);
  }
}
