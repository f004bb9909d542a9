/*
 * Actions a ScheduleRow carries; APPLY_PROFILE is the short constructor's default.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum ScheduleAction {
    APPLY_PROFILE, RUN_CAVE, RUN_CAVE_TOKEN, RUN_DAILY_QUEST, RUN_TA_THU, RUN_ATTENDANCE, PAUSE_AUTO, RESUME_AUTO, LOGOUT
}
