package s3;

/** Corpse-state actions. Each touches the live connection. */
public final class RevivalActions
{
    /**
     * Static use only; each call fetches the session instance at call time.
     */
    private RevivalActions() {}

    /** Sends the server revive-to-town request. */
    public static void returnTown()
    {
        ResourceRequests.returnTownFromDead(Session_ME.getInstance());
    }

    /** Sends the server revive-in-place request. */
    public static void wakeUp()
    {
        ResourceRequests.wakeUpFromDead(Session_ME.getInstance());
    }
}
