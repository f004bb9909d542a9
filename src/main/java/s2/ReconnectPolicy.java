/*
 * Decides whether a dropped session is recovered by the host, by the worker, or not at all, and
 * gives the wait before each reconnect attempt plus a one-line text trace of the decision. route
 * folds the drop signals into one flag and passes it to shouldReconnect with the setting, so
 * worker recovery always needs the setting on. hostManaged overrides every other input. All
 * members are static and the class keeps no state.
 */
package s2;

public final class ReconnectPolicy {
    public static final boolean DEFAULT_AUTO_RECONNECT = true;
    public static final int MAX_ATTEMPTS = 20;
    public static final long FIRST_DELAY_MS = 20_000L;
    public static final long SECOND_DELAY_MS = 30_000L;
    public static final long THIRD_DELAY_MS = 60_000L;
    public static final long LATER_DELAY_MS = 30_000L;
    public static final long MAX_DELAY_MS = 120_000L;
    public static final int ROUTE_NONE = 0;
    public static final int ROUTE_WORKER = 1;
    public static final int ROUTE_HOST = 2;

    private ReconnectPolicy() {
    }

    public static boolean defaultAutoReconnect() {
        return DEFAULT_AUTO_RECONNECT;
    }

    /**
     * Both inputs are required, so with the setting off no drop ever leads to a reconnect.
     */
    public static boolean shouldReconnect(boolean settingOn, boolean dropDetected) {
        return settingOn && dropDetected;
    }

    /**
     * Pick the recovery owner for a session drop: host-managed sessions are left to the host,
     * otherwise the worker reconnects when the setting is on and a drop, an armed reconnect
     * or a pending snapshot is seen.
     */
    public static int route(boolean hostManaged, boolean settingOn,
            boolean autoArmed, boolean snapshotPending, boolean wasInGame) {
        if (hostManaged) {
            return ROUTE_HOST;
        }
        // Any one signal counts as a drop. For example, not in game and not armed but with a
        // snapshot pending still gives ROUTE_WORKER when the setting is on.
        boolean recover = wasInGame || autoArmed || snapshotPending;
        return shouldReconnect(settingOn, recover) ? ROUTE_WORKER : ROUTE_NONE;
    }

    /**
     * Overload for callers with no in-game knowledge: wasInGame is passed as false, so only the
     * armed and pending flags can start worker recovery.
     */
    public static int route(boolean hostManaged, boolean settingOn,
            boolean autoArmed, boolean snapshotPending) {
        return route(hostManaged, settingOn,
                autoArmed, snapshotPending, false);
    }

    /** One-line summary of a route decision and its inputs. */
    public static String routeTrace(String site, int route, boolean hostManaged,
            boolean settingOn, boolean autoArmed,
            boolean snapshotPending) {
        // Every route value other than ROUTE_WORKER or ROUTE_HOST, ROUTE_NONE included, prints as
        // none. Example output: ROUTE site worker h=N s=Y b=Y p=N.
        String name = route == ROUTE_WORKER ? "worker" : route == ROUTE_HOST ? "host" : "none";
        return "ROUTE " + site
                + " " + name
                + " h=" + flag(hostManaged)
                + " s=" + flag(settingOn)
                + " b=" + flag(autoArmed)
                + " p=" + flag(snapshotPending);
    }

    private static char flag(boolean value) {
        return value ? 'Y' : 'N';
    }

    /**
     * Also records wasInGame, and writes each flag straight after its letter, as in hN sY bN pY
     * wN.
     */
    public static String routeTrace(String site, int route, boolean hostManaged,
            boolean settingOn, boolean autoArmed,
            boolean snapshotPending, boolean wasInGame) {
        String name = route == ROUTE_WORKER ? "worker" : route == ROUTE_HOST ? "host" : "none";
        return "ROUTE " + site
                + " " + name
                + " h" + flag(hostManaged)
                + " s" + flag(settingOn)
                + " b" + flag(autoArmed)
                + " p" + flag(snapshotPending)
                + " w" + flag(wasInGame);
    }

    /**
     * Rearming needs both earlier activity and a current login.
     */
    public static boolean shouldRearm(boolean wasActive, boolean loggedIn) {
        return wasActive && loggedIn;
    }

    /**
     * Attempt 1 or less, including 0 and negatives, waits 20 s. Attempt 2 waits 30 s and attempt 3
     * waits 60 s. Every attempt from 4 on waits MAX_DELAY_MS, 120 s.
     */
    public static long delayMs(int attempt) {
        if (attempt <= 1) return FIRST_DELAY_MS;
        if (attempt == 2) return SECOND_DELAY_MS;
        if (attempt == 3) return THIRD_DELAY_MS;
        return MAX_DELAY_MS;
    }
}
