package s1;

/**
 * Pure mapping of the autopilot's host-side state to one activity label.
 */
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

    /**
     * @param hostHeld the autopilot is held by the host
     * @param returning the character is returning
     * @param currentJobId currently running job id
     * @param mainQuestActive main quest automation is active
     * @param upkeepBusy upkeep work is in flight
     * @param baseJobId base job id
     * @return activity label
     */
    public static String of(boolean hostHeld, boolean returning,
            int currentJobId, boolean mainQuestActive, boolean upkeepBusy,
            int baseJobId) {
        // Precedence: host hold beats returning, which beats any job mapping.
        if (hostHeld) return PAUSED;
        if (returning) return RETURNING;
        // The current job id takes precedence over the base job mapping.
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
            default:
                break;
        }
        // Base job 6 reports main quest even while mainQuestActive is false, and it outranks
        // upkeep.
        if (mainQuestActive || baseJobId == 6) {
            return MAIN_QUEST;
        }
        if (upkeepBusy) {
            return UPKEEP;
        }
        // Base jobs 0, 7 and 8 report hunting; every other id falls back to idle.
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
