package xyz.torravia.multi.telemetry;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * Sink cho telemetry event owner-side.
 */
public interface TelemetryEventSink {

    /** Session heartbeat của một slot. */
    void sessionTelemetry(SessionTelemetrySnapshot snapshot);

    /** Command đã được áp lên worker. */
    void commandApplied(int slot, String kind, String type, CommandOrigin origin, String commandId, long revision);

    /** Transition mở/xoá alert. */
    void alert(AlertEvent alert);

    /**
     * Số liệu khung hình định kỳ của stage. Implementation có thể drop một số event này
     * để giảm tải ghi.
     */
    void stageFrame(int heroSlot, int stageSlots, int cadenceLevel, long averageFrameMicros, long newFrames);

    /** Flush/đóng file sink lúc tắt; sink không cần có thể giữ no-op default. */
    default void close() {
    }

    /** Sink không ghi gì, tránh ghi file hay xả stdout. */
    TelemetryEventSink NONE = new TelemetryEventSink() {
        // All four methods ignore their arguments, so null snapshots or alerts are accepted here;
        // close keeps the no-op default.
        @Override public void sessionTelemetry(SessionTelemetrySnapshot snapshot) { }
        @Override public void commandApplied(int slot, String kind, String type, CommandOrigin origin, String commandId, long revision) { }
        @Override public void alert(AlertEvent alert) { }
        @Override public void stageFrame(int heroSlot, int stageSlots, int cadenceLevel, long averageFrameMicros, long newFrames) { }
    };
}
