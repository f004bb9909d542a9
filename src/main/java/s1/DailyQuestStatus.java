package s1;

/**
 * Display policy for the daily-quest button: shows whether the job is off, done
 * for today, waiting out a retry cooldown, or running.
 */
public final class DailyQuestStatus {

    private static final long MINUTE_MS = 60000L;

    private DailyQuestStatus() {
    }

    /**
     * @param enabled      the job's toggle
     * @param doneToday    ledger: rotation complete for the current day
     * @param retryAt      epoch ms before which a (re-)start is withheld (0 = none)
     * @param now          current epoch ms
     */
    public static String buttonLabel(boolean enabled, boolean doneToday, long retryAt, long now) {
        // Precedence is: off, done today, cooling down, running.
        if (!enabled) {
            return "Bật Auto NV";
        }
        if (doneToday) {
            return "Tắt Auto NV (xong)";
        }
        if (retryAt > now) {
            // Rounds up, so 61 s left gives (61000 + 59999) / 60000 = 2 minutes, and the label
            // never shows 0 while a cooldown is still pending.
            long minutes = (retryAt - now + MINUTE_MS - 1) / MINUTE_MS; // ceil
            return "Tắt Auto NV (chờ " + minutes + "')";
        }
        return "Tắt Auto NV";
    }
}
