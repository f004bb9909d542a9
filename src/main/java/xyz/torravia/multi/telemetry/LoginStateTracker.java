package xyz.torravia.multi.telemetry;

import xyz.torravia.multi.control.LoginState;

/**
 * Suy ra LoginState từ các GameReading liên tiếp. Sau khi đã từng vào game mà mất kết nối,
 * tracker đếm số lần reconnect đã quá hạn theo mốc firstDelayMs rồi laterDelayMs cho mỗi
 * lần tiếp theo, tối đa {@link #MAX_ATTEMPTS} lần.
 */
public final class LoginStateTracker {
    public static final int MAX_ATTEMPTS = 4;
    public static final long CLIENT_FIRST_DELAY_MS  = 20_000L;
    public static final long CLIENT_LATER_DELAY_MS  = 30_000L;

    private final long firstDelayMs;
    private final long laterDelayMs;

    private LoginState state = LoginState.OFFLINE;
    private boolean everInGame;
    private long droppedAtMs;
    private int failedReconnects;

    public LoginStateTracker(long firstDelayMs, long laterDelayMs) {
        this.firstDelayMs = firstDelayMs;
        this.laterDelayMs = laterDelayMs;
    }

    /** Cập nhật state từ reading mới nhất tại thời điểm {@code nowMs} và trả state hiện tại. */
    public LoginState update(long nowMs, GameReading reading) {
        if (reading.loggedIn && reading.connected) {
            everInGame = true;
            // Clearing the drop time here means the next disconnect starts a fresh reconnect
            // schedule from zero.
            droppedAtMs = 0L;
            failedReconnects = 0;
            state = LoginState.IN_GAME;
        } else if (reading.logoutRequested) {
            reset();
            // A requested logout clears everInGame, so a later disconnect reports OFFLINE rather
            // than RECONNECTING.
            state = reading.connected ? idleState(reading) : LoginState.OFFLINE;
        } else if (reading.connected) {
            // Game ngắt kết nối rồi tự nối lại sau một mốc reconnect tạm thời. Khi có lại
            // kết nối thì vẫn ở RECONNECTING cho tới khi xác nhận đã vào game.
            state = droppedAtMs != 0L ? LoginState.RECONNECTING : idleState(reading);
        } else if (everInGame) {
            // Only the first disconnected reading stamps the drop time, so elapsed time keeps
            // growing across repeated updates.
            if (droppedAtMs == 0L) {
                // The value 0 marks no open drop, so a drop observed at nowMs == 0 is treated as
                // not stamped and gets re-stamped on the next update.
                droppedAtMs = nowMs;
            }
            if (reading.reconnectExpected) {
                // Recomputed from total elapsed time on every update rather than incremented, so
                // repeated or skipped readings give the same count.
                failedReconnects = failuresAfter(nowMs - droppedAtMs);
                state = LoginState.RECONNECTING;
            } else {
                // With no reconnect expected, the session is reported as having used up all
                // attempts.
                failedReconnects = MAX_ATTEMPTS;
                state = LoginState.OFFLINE;
            }
        } else {
            state = LoginState.OFFLINE;
        }
        return state;
    }

    public LoginState state() { return state; }
    public int failedReconnects() { return failedReconnects; }

    private void reset() {
        everInGame = false;
        droppedAtMs = 0L;
        failedReconnects = 0;
    }

    private static LoginState idleState(GameReading reading) {
        return reading.selectingCharacter ? LoginState.SELECTING : LoginState.CONNECTING;
    }

    /**
     * Deadlines accumulate: with 20000/30000 ms the failures count 1 at 20s, 2 at 50s, 3 at 80s, 4
     * at 110s, and never more than MAX_ATTEMPTS.
     */
    private int failuresAfter(long elapsedMs) {
        int failed = 0;
        long deadline = 0L;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS; attempt++) {
            deadline += attempt == 1 ? firstDelayMs : laterDelayMs;
            if (elapsedMs < deadline) break;
            failed++;
        }
        return failed;
    }
}
