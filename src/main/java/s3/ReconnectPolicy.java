package s3;

/**
 * Decides whether a dropped session is reconnected and by whom, and how long
 * to wait before each reconnect attempt.
 */
public final class ReconnectPolicy
{
    /**
     * Reconnecting is on unless a caller passes a different setting.
     */
    public static final boolean DEFAULT_AUTO_RECONNECT = true;

    /** Cap on reconnect attempts. */
    public static final int MAX_ATTEMPTS = 20;

    public static final long FIRST_DELAY_MS = 20_000L;
    public static final long SECOND_DELAY_MS = 30_000L;
    public static final long THIRD_DELAY_MS = 60_000L;
    public static final long LATER_DELAY_MS = 30_000L;
    public static final long MAX_DELAY_MS = 120_000L;

    public static final int ROUTE_NONE = 0;
    public static final int ROUTE_WORKER = 1;
    public static final int ROUTE_HOST = 2;

    private ReconnectPolicy()
    {
    }

    /**
     * Starting value for the auto-reconnect setting.
     */
    public static boolean defaultAutoReconnect()
    {
        return DEFAULT_AUTO_RECONNECT;
    }

    /**
     * Both conditions are required; with the setting off, nothing reconnects.
     */
    public static boolean shouldReconnect(boolean autoReconnectEnabled, boolean justLogged)
    {
        return autoReconnectEnabled && justLogged;
    }

    /**
     * Where a drop goes: a host-managed session is left to the host; otherwise
     * the worker reconnects when the setting is on and the session was in game,
     * auto was armed, or a snapshot is pending.
     */
    public static int route(boolean hostManaged, boolean settingOn, boolean autoArmed,
            boolean snapshotPending, boolean wasInGame)
    {
        // Checked first, so a host-managed session goes to the host even when the setting is off.
        if (hostManaged) return ROUTE_HOST;
        // Any one of the three reasons is enough, but only while the setting is on.
        if (shouldReconnect(settingOn, wasInGame || autoArmed || snapshotPending)) return ROUTE_WORKER;
        return ROUTE_NONE;
    }

    /** Same as the five-argument form with {@code wasInGame} false. */
    public static int route(boolean hostManaged, boolean settingOn, boolean autoArmed,
            boolean snapshotPending)
    {
        return route(hostManaged, settingOn, autoArmed, snapshotPending, false);
    }

    public static boolean shouldRearm(boolean snapshotRecoveryPending, boolean logged)
    {
        return snapshotRecoveryPending && logged;
    }

    /** The routing inputs plus the decision, as a single trace line. */
    public static String routeTrace(String siteTag, int route, boolean hostManaged,
            boolean settingOn, boolean autoArmed, boolean snapshotPending)
    {
        // Produces, for example, "ROUTE tag worker h=N s=Y b=Y p=N".
        return "ROUTE " + siteTag + " " + routeName(route)
               + " h=" + flag(hostManaged) + " s=" + flag(settingOn)
               + " b=" + flag(autoArmed) + " p=" + flag(snapshotPending);
    }

    private static char flag(boolean value)
    {
        return value ? 'Y' : 'N';
    }

    private static String routeName(int route)
    {
        // Any route value other than worker or host prints as "none".
        return route == ROUTE_WORKER ? "worker"
               : route == ROUTE_HOST ? "host" : "none";
    }

    /** Trace line that also carries the in-game flag. */
    public static String routeTrace(String siteTag, int route, boolean hostManaged,
            boolean settingOn, boolean autoArmed, boolean snapshotPending, boolean wasInGame)
    {
        // Produces, for example, "ROUTE tag host hY sN bN pN wN", with no '=' signs.
        return "ROUTE " + siteTag + " " + routeName(route)
               + " h" + flag(hostManaged) + " s" + flag(settingOn)
               + " b" + flag(autoArmed) + " p" + flag(snapshotPending)
               + " w" + flag(wasInGame);
    }

    /**
     * Delay before reconnect attempt {@code attempts}, growing with each attempt.
     */
    public static long delayMs(int attempts)
    {
        // Zero and negative counts get the first delay too.
        if (attempts <= 1) return FIRST_DELAY_MS;
        if (attempts == 2) return SECOND_DELAY_MS;
        if (attempts == 3) return THIRD_DELAY_MS;
        // Attempt 4 and every later attempt waits 120s.
        return MAX_DELAY_MS;
    }
}
