/*
 * Maps chat commands to automation job switches. The toggles flip a job's enabled state, cancel
 * that job through AutoScheduler when it goes off, and confirm with a chat popup. The cave command
 * also edits the MenuHangDong schedule, then clears CaveJob's retry cooldown so the new setting
 * can run without waiting.
 */
package s1;

/** The chat commands that switch the automation jobs. */
public final class AutomationActions {
    private AutomationActions() {}

    /** {@code dd}. */
    public static void startAttendance() {
        // Once today's attendance is marked done, the job is not enabled at all.
        if (LiveAutoDailyState.getInstance().isDiemDanhDone()) {
            ChatActions.addChatPopup("[Điểm danh] Hôm nay đã điểm danh rồi.");
            return;
        }
        AttendanceJob.getInstance().setEnabled(true);
        ChatActions.addChatPopup("[Điểm danh] Bắt đầu, sẽ đến gặp Quản trị ở Làng Sương để điểm danh.");
    }

    /** {@code anv}. */
    public static void toggleDailyQuest() {
        DailyQuestJob job = DailyQuestJob.getInstance();
        boolean on = !job.isEnabled();
        job.setEnabled(on);
        if (!on) AutoScheduler.cancelIfCurrent(job);
        ChatActions.addChatPopup("[NV Hằng Ngày] " + (on ? "Bật" : "Tắt") + " tự làm nhiệm vụ hằng ngày.");
    }

    /** {@code att}. */
    public static void toggleTaThu() {
        TaThuJob job = TaThuJob.getInstance();
        boolean on = !job.isEnabled();
        job.setEnabled(on);
        if (!on) AutoScheduler.cancelIfCurrent(job);
        ChatActions.addChatPopup("[Tà Thú] " + (on ? "Bật" : "Tắt") + " tự nhận và làm nhiệm vụ Tà Thú.");
    }

    /** {@code attn}. */
    public static void toggleTaThuFollow() {
        TaThuFollowJob job = TaThuFollowJob.getInstance();
        // The popup reads isActive after toggling instead of assuming the state flipped.
        job.toggle(System.currentTimeMillis());
        if (!job.isActive()) AutoScheduler.cancelIfCurrent(job);
        ChatActions.addChatPopup("[Tà Thú] " + (job.isActive() ? "Bật" : "Tắt") + " đi theo đội trưởng.");
    }

    /** {@code ahd [now | HH[:MM]]}; {@code arg} is the trimmed rest, "" for a bare command. */
    public static void toggleCave(String arg) {
        CaveJob job = CaveJob.getInstance();
        if (arg.length() == 0) {
            // A bare command flips the switch and keeps the schedule.
            boolean on = !MenuHangDong.autohd();
            MenuHangDong.setAutohd(on);
            if (!on) {
                AutoScheduler.cancelIfCurrent(job);
                ChatActions.addChatPopup("[Hang Động] Tắt tự nhận thưởng hang động.");
                return;
            }
        } else if (arg.equals("now")) {
            // Hour -1 makes CaveJob treat any time of day as reached, and the manual attempt lets
            // the schedule and today's done mark be skipped for the next run.
            MenuHangDong.setSchedule(-1, 0);
            MenuHangDong.setAutohd(true);
            job.requestManualAttempt();
        } else {
            int colon = arg.indexOf(':');
            // For example, "7" gives 7:00 and "7:5" gives 7:05, while "7:" or "24" fails because
            // parse returns -1 for an empty or out-of-range part.
            int hour = parse(colon < 0 ? arg : arg.substring(0, colon));
            int minute = colon < 0 ? 0 : parse(arg.substring(colon + 1));
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                ChatActions.addChatPopup("[Hang Động] Dùng: ahd, ahd now, ahd HH:MM hoặc ahd HH.");
                return;
            }
            MenuHangDong.setSchedule(hour, minute);
            MenuHangDong.setAutohd(true);
        }
        // Each path that leaves the job on reaches this line, so a five-minute cooldown from an
        // earlier failure cannot delay the new setting.
        job.clearRetryCooldown();
        int hour = MenuHangDong.gioHd();
        // The minute is padded, so 9 and 5 show as 9:05.
        ChatActions.addChatPopup("[Hang Động] Bật, " + (hour < 0 ? "đi ngay khi đủ điều kiện"
                : "hẹn " + hour + ":" + (MenuHangDong.phutHd() < 10 ? "0" : "") + MenuHangDong.phutHd())
                + " (cần cấp 30+).");
    }

    /** A non-negative number, or -1. */
    private static int parse(String s) {
        // Only one or two digits pass, so Integer.parseInt cannot throw or overflow; "", "123" and
        // "+1" give -1.
        if (s.length() == 0 || s.length() > 2) return -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') return -1;
        }
        return Integer.parseInt(s);
    }
}
