package s2;

/**
 * Định dạng nhãn nút Daily Quest:
 * "Bật Auto NV" / "Tắt Auto NV" / "Tắt Auto NV (xong)" / "Tắt Auto NV (chờ 12')"
 */
public final class DailyQuestStatus {

  private static final long MINUTE_MS = 60L * 1000L;

  private DailyQuestStatus() {
  }

  /** @param retryAt thời điểm hết cooldown (ms) */
  public static String buttonLabel(
      boolean enabled, boolean doneToday, long retryAt, long now) {
    if (!enabled) {
      return "Bật Auto NV";
    }
    // Done takes priority over an active cooldown.
    if (doneToday) {
      return "Tắt Auto NV (xong)";
    }
    if (retryAt > now) {
      // Làm tròn phút lên để không hiện "(chờ 0')" khi vẫn còn cooldown.
      long minutes = (retryAt - now + MINUTE_MS - 1L) / MINUTE_MS;
      return "Tắt Auto NV (chờ " + minutes + "')";
    }
    return "Tắt Auto NV";
  }
}
