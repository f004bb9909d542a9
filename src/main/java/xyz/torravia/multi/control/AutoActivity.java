package xyz.torravia.multi.control;

/**
 * High-level slot activity the automation reports.
 */
public enum AutoActivity {
    /**
     * Reordering or adding constants shifts ordinals; compare values by name or identity.
     */
    IDLE, HUNTING, DAILY_QUEST, TA_THU, CAVE, ATTENDANCE,
    MAIN_QUEST, UPKEEP, RETURNING, PAUSED
}
