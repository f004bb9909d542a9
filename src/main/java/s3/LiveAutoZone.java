package s3;

/** Zone-change adapter: uses a zone item or walks to the zone NPC, then requests the zone. */
public final class LiveAutoZone implements AutoZone {

  /**
   * Shared instance, also returned by getInstance.
   */
  public static final LiveAutoZone INSTANCE = new LiveAutoZone();
  public static final int ZONE_STEP_FAILED = -1;
  public static final int ZONE_STEP_APPROACHING_NPC = 0;
  public static final int ZONE_STEP_REQUEST_SENT = 1;
  private static final int ZONE_ADMIN_NPC_ID = 13;

  public static LiveAutoZone getInstance() { return INSTANCE; }

  /**
   * One step of a zone switch toward {@code zone}. Returns {@link #ZONE_STEP_FAILED} when there is neither
   * the zone NPC nor a zone item, {@link #ZONE_STEP_APPROACHING_NPC} while walking to the NPC, or
   * {@link #ZONE_STEP_REQUEST_SENT} after the change-zone request is sent.
   */
  public int stepOrRequestZone(int zone) {
    // Item 37 in the bag: use it for the change directly.
    int useindex = Char.findItemIndex(37);
    // The bag item is tried before the NPC and before item 35. It returns 1, the same value as
    // ZONE_STEP_REQUEST_SENT.
    if (useindex != -1) {
      QuestRequests.requestChangeZone(Session_ME.getInstance(), zone, useindex);
      return 1;
    }

    NpcHolder:
    {
    }
    Npc npc13 = EntityRegistry.findNpc(ZONE_ADMIN_NPC_ID);
    // An NPC with status 15 is treated as unavailable.
    if (npc13 != null && npc13.statusMe != 15) {
      Char me = Char.getMyChar();
      // Within 22px on both axes counts as close. With no character, the request is sent without
      // walking.
      if (me != null && (Math.abs(npc13.cx - me.cx) > 22 || Math.abs(npc13.cy - me.cy) > 22)) {
        Char.walkTo(npc13.cx, npc13.cy);
        return ZONE_STEP_APPROACHING_NPC;
      }
      // Close enough: request the change through the NPC (no item index).
      Char.walkTo(npc13.cx, npc13.cy);
      QuestRequests.requestChangeZone(Session_ME.getInstance(), zone, -1);
      return ZONE_STEP_REQUEST_SENT;
    }

    // Fallback: item 35 in the bag.
    int useindex2 = Char.findItemIndex(35);
    if (useindex2 != -1) {
      QuestRequests.requestChangeZone(Session_ME.getInstance(), zone, useindex2);
      return 1;
    }
    SessionTrace.record("AUTO ZONE NO NPC13 AND NO ZONE ITEM");
    return ZONE_STEP_FAILED;
  }

  /**
   * Approaching also counts as success, so a caller must keep calling until the request is sent.
   */
  @Override public boolean requestZone(int zone) { return stepOrRequestZone(zone) != -1; }
}
