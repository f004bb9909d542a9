package xyz.torravia.multi.kernel;

import java.util.Map;

import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.telemetry.GameReading;

/**
 * The session surface observation and control share with the kernel: work is
 * posted onto the session's engine thread, and reads and changes run there.
 */
public interface SessionControlPort {
  /**
   * Work is queued for the session's engine thread, not run on the caller's thread.
   */
  void post(Runnable task);

  /** Install the hook run on each session tick. */
  void setTickHook(Runnable hook);

  String characterKey();

  String accountId();

  Map<String, Object> readConfig();

  int configFingerprint();

  String applyPatch(Map<String, Object> changes);

  /** Execute one bot command. */
  String execute(AutoCommandType type, Map<String, String> args);

  /** Read the session's telemetry into {@code sink}; returns whether a reading was made. */
  boolean readTelemetry(GameReading sink);

  /** One inventory snapshot for the slot. */
  InventorySnapshot readInventory(int slot, long minimumInventorySequence);

  /** Ask the session to log out. */
  void requestLogout();
}
