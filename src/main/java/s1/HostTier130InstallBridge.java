/*
 * In the multi edition, registers a Tier130InstallLock that forwards acquire and release to the
 * given coordinator. Otherwise it clears the lock by setting null.
 */
package s1;

import xyz.torravia.multi.resources.Tier130InstallCoordinator;

final class HostTier130InstallBridge {
    private final Tier130InstallCoordinator coordinator;

    HostTier130InstallBridge(Tier130InstallCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    void install(boolean multiEdition) {
        Tier130InstallLocks.set(!multiEdition ? null : new Tier130InstallLock() {
            @Override
            public boolean acquire() throws InterruptedException {
                // An InterruptedException from the coordinator passes straight through to the
                // caller.
                return coordinator.acquire();
            }

            @Override
            public void release() {
                coordinator.release();
            }
        });
    }
}
