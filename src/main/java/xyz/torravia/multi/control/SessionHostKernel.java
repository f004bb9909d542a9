/*
 * Hosts session slots up to capacity. It opens and closes them, chooses the staged and focused
 * slots, exposes snapshots, accepts patches and commands, and notifies registered listeners.
 */
package xyz.torravia.multi.control;

public interface SessionHostKernel {
    int MAX_STAGE_SLOTS = 6;

    int capacity();

    void open(int slot);

    void close(int slot);

    boolean closeAll(long timeoutMs);

    boolean isOpen(int slot);

    void setStage(int[] slots);

    int[] stageSlots();

    void focus(int slot);

    int focusedSlot();

    SessionTelemetrySnapshot snapshot(int slot);

    void submit(AutoConfigPatch patch);

    void submit(AutoCommand command);

    void addListener(ControlListener listener);

    void removeListener(ControlListener listener);
}
