package s1;

/**
 * Decides what the bot does once the quest chain is past task 10: travel to
 * the farm map, farm there, or stop when the target level is reached.
 */
public final class PostQuestFarmPolicy {
    /** Keep the existing auto-quest loop running. */
    public static final int CONTINUE_QUEST = 0;
    /** Not yet in the farm map: head there. */
    public static final int TRAVEL_TO_FARM = 1;
    /** Standing in the farm map: begin farming. */
    public static final int START_FARMING = 2;
    /** Target level reached: stop cleanly. */
    public static final int STOP_COMPLETE = 3;

    /** Suoi Akagi, the default farm map. */
    public static final int MAP_SUOI_AKAGI = 30;
    /** Canh dong Hiya, kept as farm map while already standing in it. */
    public static final int MAP_CANH_DONG_HIYA = 40;

    private PostQuestFarmPolicy() {
    }

    /**
     * @param postQuestTaskId current task id
     * @param clevel          character's current level
     * @param currentMapId    map the bot is standing in
     * @param farmMapId       destination farm map (from resolveFarmMap)
     * @param goLevel         configured target level
     */
    public static int decide(int postQuestTaskId, int clevel, int currentMapId,
            int farmMapId, int goLevel) {
        // Up to task 10 the quest loop keeps running, even when goLevel is already reached.
        if (postQuestTaskId <= 10) {
            return CONTINUE_QUEST;
        }
        // Reaching goLevel stops the run wherever the bot stands, before any travel or farming.
        if (clevel >= goLevel) {
            return STOP_COMPLETE;
        }
        // farmMapId must come from resolveFarmMap with the same task id, or the bot may travel
        // forever.
        return currentMapId == farmMapId ? START_FARMING : TRAVEL_TO_FARM;
    }

    /**
     * Picks the farm map. Up to task 10 the level-grind pool decides;
     * afterwards Canh dong Hiya is kept if already there, else Suoi Akagi.
     */
    public static int resolveFarmMap(int ctaskId, int clevel, int classId, int currentMapId) {
        // This uses the same cut-off of 10 as decide, so the pool is never consulted past task 10.
        if (ctaskId <= 10) {
            return LevelGrindMapPool.resolve(ctaskId, clevel, classId, currentMapId);
        }
        if (currentMapId == MAP_CANH_DONG_HIYA) {
            return MAP_CANH_DONG_HIYA;
        }
        return MAP_SUOI_AKAGI;
    }
}
