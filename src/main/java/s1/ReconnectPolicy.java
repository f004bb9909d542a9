package s1;

/**
 * Pure policy + timing for the server auto-reconnect feature.
 *
 * Every route into the reconnect decides through {@link #route}.
 */
public final class ReconnectPolicy {
    private ReconnectPolicy() {
    }

    /** Auto-reconnect is enabled by default for a fresh install/record. */
    public static boolean defaultAutoReconnect() {
        return true;
    }

    /**
     * Reconnect only when the setting is on AND a drop was detected.
     */
    public static boolean shouldReconnect(boolean settingOn, boolean dropDetected) {
        // Both conditions are required; the setting alone never triggers a reconnect.
        return settingOn && dropDetected;
    }

    /**
     * Maximum number of reconnect attempts.
     */
    public static final int MAX_ATTEMPTS = 20;

    /**
     * Reconnect delay schedule (ms), given the 1-based attempt about to be made.
     *
     *   attempt 1 -> 20s
     *   attempt 2 -> 30s
     *   attempt 3 -> 60s
     *   attempt 4+ -> 120s
     */
    public static final long FIRST_DELAY_MS = 20000L;
    public static final long SECOND_DELAY_MS = 30000L;
    public static final long THIRD_DELAY_MS = 60000L;
    public static final long LATER_DELAY_MS = 30000L;
    public static final long MAX_DELAY_MS = 120000L;

    /**
     * Any attempt at or below 1, including 0 or a negative value, gets the first delay. Attempt 5
     * or 20 both return MAX_DELAY_MS, 120000 ms.
     */
    public static long delayMs(int attempt) {
        if (attempt <= 1) return FIRST_DELAY_MS;
        if (attempt == 2) return SECOND_DELAY_MS;
        if (attempt == 3) return THIRD_DELAY_MS;
        return MAX_DELAY_MS;
    }

    /** Decided route for the current drop site. */
    public static final int ROUTE_NONE = 0;   // no automatic reconnect
    public static final int ROUTE_WORKER = 1; // worker reconnect
    public static final int ROUTE_HOST = 2;   // host-managed recovery

    /**
     * Single route decision for a connection-drop site.
     *
     * A host-managed drop always stays on the host route. Otherwise the drop is
     * reconnected by the worker only when the setting is on and the previous
     * session was in game, an auto-login is armed, or a snapshot recovery is
     * pending.
     */
    public static int route(boolean hostManaged, boolean settingOn,
                            boolean autoArmed, boolean snapshotPending,
                            boolean wasInGame) {
        // Checked first, so a host-managed drop takes the host route even when the setting is off.
        if (hostManaged) return ROUTE_HOST;
        // Any one of in-game, armed auto-login or pending snapshot counts as a detected drop, but
        // only with the setting on.
        return shouldReconnect(settingOn,
                wasInGame || autoArmed || snapshotPending)
                ? ROUTE_WORKER : ROUTE_NONE;
    }

    /** Four-arg convenience; wasInGame is taken as false. */
    public static int route(boolean hostManaged, boolean settingOn,
                            boolean autoArmed, boolean snapshotPending) {
        // Through this form, only an armed auto-login or a pending snapshot can yield the worker
        // route.
        return route(hostManaged, settingOn, autoArmed,
                snapshotPending, false);
    }

    /**
     * Structured, greppable route decision trace (the six-arg form, without
     * the in-game flag).
     */
    public static String routeTrace(String site, int route,
                                    boolean hostManaged, boolean settingOn,
                                    boolean autoArmed, boolean snapshotPending) {
        // Route names come from the route value, so any unknown value prints as "none". Flags
        // print as h=Y or h=N.
        return "ROUTE " + site
                + " " + (route == ROUTE_WORKER ? "worker"
                       : (route == ROUTE_HOST ? "host" : "none"))
                + " h=" + flag(hostManaged)
                + " s=" + flag(settingOn)
                + " b=" + flag(autoArmed)
                + " p=" + flag(snapshotPending);
    }

    private static char flag(boolean value) {
        return value ? 'Y' : 'N';
    }

    /**
     * The re-arm rule, single-sourced.
     */
    public static boolean shouldRearm(boolean wasActive, boolean loggedIn) {
        // Re-arm needs both: the feature was active before and the player is logged in now.
        return wasActive && loggedIn;
    }

    /**
     * Seven-arg trace that also carries the in-game flag.
     */
    public static String routeTrace(String site, int route,
                                    boolean hostManaged, boolean settingOn,
                                    boolean autoArmed, boolean snapshotPending,
                                    boolean wasInGame) {
        // Flags print with no '=' here, for example "hY sN"; anything matching these lines must
        // expect that form.
        return "ROUTE " + site
                + " " + (route == ROUTE_WORKER ? "worker"
                       : (route == ROUTE_HOST ? "host" : "none"))
                + " h" + flag(hostManaged)
                + " s" + flag(settingOn)
                + " b" + flag(autoArmed)
                + " p" + flag(snapshotPending)
                + " w" + flag(wasInGame);
    }
}
