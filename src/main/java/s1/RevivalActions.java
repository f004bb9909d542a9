/*
 * Sends the two revival requests for a dead player, return to town or wake up, over the Session_ME
 * singleton.
 */
package s1;

/**
 * Player revival requests.
 */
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
