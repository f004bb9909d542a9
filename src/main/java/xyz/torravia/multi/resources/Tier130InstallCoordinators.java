/*
 * Holds one coordinator with the default 90-second wait, created at class load, so every caller of
 * shared() contends for the same lock.
 */
package xyz.torravia.multi.resources;

/** Process-wide shared coordinator instance. */
public final class Tier130InstallCoordinators {
    private static final Tier130InstallCoordinator SHARED =
            new Tier130InstallCoordinator();

    private Tier130InstallCoordinators() {}

    public static Tier130InstallCoordinator shared() {
        return SHARED;
    }
}
