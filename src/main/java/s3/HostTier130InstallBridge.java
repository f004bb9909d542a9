/*
 * In multi-session mode, installs a Tier130InstallLock whose acquire and release forward to the
 * shared coordinator. Otherwise it installs null, which clears any lock.
 */
package s3;

import xyz.torravia.multi.resources.Tier130InstallCoordinator;

final class HostTier130InstallBridge
{
    private final Tier130InstallCoordinator coordinator;

    HostTier130InstallBridge(final Tier130InstallCoordinator coordinator)
    {
        this.coordinator = coordinator;
    }

    void install(final boolean multiSession)
    {
        // acquire may throw InterruptedException from the coordinator, and that exception passes
        // through unchanged.
        Tier130InstallLocks.set(multiSession ? new Tier130InstallLock()
        {
            @Override
            public boolean acquire() throws InterruptedException
            {
                return coordinator.acquire();
            }

            @Override
            public void release()
            {
                coordinator.release();
            }
        } : null);
    }
}
