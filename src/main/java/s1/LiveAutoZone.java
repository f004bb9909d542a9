/*
 * Advances a zone change by one step per call. It tries, in order, zone item 37 from the bag, then
 * walking to NPC 13 and asking it, then zone item 35. APPROACHING_NPC means only a walk was
 * issued, so callers poll until REQUEST_SENT or FAILED.
 */
package s1;

public final class LiveAutoZone implements AutoZone {
    public static final LiveAutoZone INSTANCE = new LiveAutoZone();

    public static LiveAutoZone getInstance() {
        return INSTANCE;
    }

    public static final int ZONE_STEP_FAILED = -1;
    public static final int ZONE_STEP_APPROACHING_NPC = 0;
    public static final int ZONE_STEP_REQUEST_SENT = 1;

    // NPC that handles zone changes.
    private static final int ZONE_ADMIN_NPC_ID = 13;

    public int stepOrRequestZone(int zoneId) {
        // Zone item 37 in the bag: request the change with it directly.
        int sc = Char.findItemIndex(37);
        if (sc != -1) {
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, sc);
            return ZONE_STEP_REQUEST_SENT;
        }

        Npc enm = EntityRegistry.findNpc(ZONE_ADMIN_NPC_ID);
        // An NPC with status 15 is treated as unavailable, and control falls through to item 35.
        if (enm != null && enm.statusMe != 15) {
            Char c = Char.getMyChar();
            // More than 22 px away on either axis means only walking this call; within range it
            // walks and sends the request with no item slot (-1).
            if (c != null && (Math.abs(enm.cx - c.cx) > 22 || Math.abs(enm.cy - c.cy) > 22)) {
                Char.walkToPoint(enm.cx, enm.cy);
                return ZONE_STEP_APPROACHING_NPC;
            }
            Char.walkToPoint(enm.cx, enm.cy);
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, -1);
            return ZONE_STEP_REQUEST_SENT;
        }

        sc = Char.findItemIndex(35);
        if (sc != -1) {
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, sc);
            return ZONE_STEP_REQUEST_SENT;
        }

        // Neither the NPC nor a zone item is available.
        SessionTrace.record("AUTO ZONE NO NPC13 AND NO ZONE ITEM");
        return ZONE_STEP_FAILED;
    }

    /**
     * Approaching the NPC counts as success here, so true does not mean a request was sent yet.
     */
    @Override
    public boolean requestZone(int zoneId) { return stepOrRequestZone(zoneId) != ZONE_STEP_FAILED; }
}
