package s1;

import java.util.Map;

import s1.xyz.torravia.gdx.SafePoint;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.telemetry.GameReading;

/**
 * The session's control port for the host: posts work to the game thread and answers
 * config, telemetry, command and inventory requests.
 */
public class HostControlBridge implements SessionControlPort {
    private final Runnable wakeGameLoop;
    private final Runnable requestLogout;
    /** The host's hook for each session tick. */
    private volatile Runnable tickHook;

    public HostControlBridge(Runnable wakeGameLoop, Runnable requestLogout) {
        this.wakeGameLoop = wakeGameLoop;
        this.requestLogout = requestLogout;
    }

    public void noteLogoutRequested() {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public void post(Runnable task) {
        // Queued before waking, so the woken loop already finds the task.
        SafePoint.post(task);
        wakeGameLoop.run();
    }

    @Override
    public void setTickHook(Runnable hook) {
        tickHook = hook;
    }

    @Override
    public String characterKey() {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public String accountId() {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public Map<String, Object> readConfig() {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public int configFingerprint() {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public String applyPatch(Map<String, Object> changes) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public String execute(AutoCommandType type, Map<String, String> args) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public boolean readTelemetry(GameReading sink) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public InventorySnapshot readInventory(int slot, long minimumInventorySequence) {
        throw new UnsupportedOperationException("[bridges]");
    }

    @Override
    public void requestLogout() {
        throw new UnsupportedOperationException("[bridges]");
    }
}
