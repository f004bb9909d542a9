/*
 * Reduces automation state to one of ten activity labels in priority order: host held, returning,
 * current job ids 1 to 5, main quest (flag or base job 6), upkeep, base jobs 0, 7 and 8 as
 * hunting, and otherwise idle.
 */
package s2;

public final class HostAutoActivity {

    public static final String IDLE = "IDLE";
    public static final String HUNTING = "HUNTING";
    public static final String DAILY_QUEST = "DAILY_QUEST";
    public static final String TA_THU = "TA_THU";
    public static final String CAVE = "CAVE";
    public static final String ATTENDANCE = "ATTENDANCE";
    public static final String MAIN_QUEST = "MAIN_QUEST";
    public static final String UPKEEP = "UPKEEP";
    public static final String RETURNING = "RETURNING";
    public static final String PAUSED = "PAUSED";

    private HostAutoActivity() {
    }

    public static String of(boolean hostHeld, boolean returning, int currentJobId, boolean mainQuestActive,
            boolean upkeepBusy, int baseJobId) {
        if (hostHeld)
            return PAUSED;
        if (returning)
            return RETURNING;
        // The current job beats the base job. Ids outside 1 to 5 fall through to the later checks.
        switch (currentJobId) {
            case 1:
                return ATTENDANCE;
            case 2:
                return CAVE;
            case 3:
            case 5:
                return TA_THU;
            case 4:
                return DAILY_QUEST;
        }
        if (mainQuestActive || baseJobId == 6)
            return MAIN_QUEST;
        if (upkeepBusy)
            return UPKEEP;
        switch (baseJobId) {
            case 0:
            case 7:
            case 8:
                return HUNTING;
            default:
                return IDLE;
        }
    }
}
