/*
 * Sends the chosen death-screen action through ResourceRequests on the Session_ME instance.
 */
package s2;

/** The two death-screen choices. */
public final class RevivalActions {
    private RevivalActions() {
    }

    public static void returnTown() {
        ResourceRequests.returnTownFromDead(Session_ME.getInstance());
    }

    public static void wakeUp() {
        ResourceRequests.wakeUpFromDead(Session_ME.getInstance());
    }
}
