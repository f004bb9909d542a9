package s2;

/**
 * Live zone request. Returns ZONE_STEP_REQUEST_SENT when a change was requested (with
 * zone item 37, through the zone NPC 13 once within 22px, or with zone item 35),
 * ZONE_STEP_APPROACHING_NPC while walking to the NPC, and ZONE_STEP_FAILED when neither
 * the NPC nor a zone item is present. Item 37 is checked first, then the NPC, then item 35.
 */
public final class LiveAutoZone implements AutoZone {
    public static final int ZONE_STEP_FAILED = -1;
    public static final int ZONE_STEP_APPROACHING_NPC = 0;
    public static final int ZONE_STEP_REQUEST_SENT = 1;
    private static final int ZONE_ADMIN_NPC_ID = 13;

    public static final LiveAutoZone INSTANCE = new LiveAutoZone();

    public static LiveAutoZone getInstance() {
        return INSTANCE;
    }

    /**
     * Bag index -1 means no item is used. A caller loops on APPROACHING_NPC until SENT or FAILED.
     */
    public int stepOrRequestZone(int zoneId) {
        int bagIndex = Char.findItemIndex(37);
        if (bagIndex != -1) {
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, bagIndex);
            return ZONE_STEP_REQUEST_SENT;
        }
        Npc zoneNpc = EntityRegistry.findNpc(ZONE_ADMIN_NPC_ID);
        // An NPC in status 15 is treated as absent.
        if (zoneNpc != null && zoneNpc.statusMe != 15) {
            Char me = Char.getMyChar();
            // Beyond 22 px on either axis, walk closer and return; the request waits for a later
            // call. With no character, the request is sent at once.
            if (me != null && (Math.abs(zoneNpc.cx - me.cx) > 22 || Math.abs(zoneNpc.cy - me.cy) > 22)) {
                Char.walkTo(zoneNpc.cx, zoneNpc.cy);
                return ZONE_STEP_APPROACHING_NPC;
            }
            // Within range it still walks onto the NPC before sending the request without an item.
            Char.walkTo(zoneNpc.cx, zoneNpc.cy);
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, -1);
            return ZONE_STEP_REQUEST_SENT;
        }
        int zoneItem = Char.findItemIndex(35);
        if (zoneItem != -1) {
            QuestRequests.requestChangeZone(Session_ME.getInstance(), zoneId, zoneItem);
            return ZONE_STEP_REQUEST_SENT;
        }
        SessionTrace.record("AUTO ZONE NO NPC13 AND NO ZONE ITEM");
        return ZONE_STEP_FAILED;
    }

    public boolean requestZone(int zoneId) {
        // Approaching counts as success, so true does not mean a request was sent.
        return stepOrRequestZone(zoneId) != ZONE_STEP_FAILED;
    }
}
