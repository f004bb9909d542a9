package xyz.torravia.multi.kernel;

import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * The control surface the fleet exposes to UI and automation: slot snapshots and
 * submission of config patches and commands, each answered through an ack.
 */
public interface ControlPlane {
  /** The reason carried by acks while control is not available. */
  String UNAVAILABLE_MESSAGE = "Điều khiển chưa sẵn sàng";

  /** Current view of one slot. */
  SessionTelemetrySnapshot snapshot(int slot);

  /** Queue an auto-config patch; the result is reported through {@code replies}. */
  void submit(AutoConfigPatch patch, ControlListener replies);

  /** Queue a control command; the result is reported through {@code replies}. */
  void submit(AutoCommand command, ControlListener replies);

  /** Attach a listener for control events; no-op by default. */
  default void attach(ControlListener events) {
  }

  /** The fail-safe default for startup. */
  static ControlPlane unavailable() {
    // One shared instance serves every caller, since Unavailable holds no state.
    return Unavailable.INSTANCE;
  }

  /** Control not ready: empty snapshots, and every submission is acked as failed. */
  final class Unavailable implements ControlPlane {
    static final Unavailable INSTANCE = new Unavailable();

    private Unavailable() {
    }

    @Override
    public SessionTelemetrySnapshot snapshot(int slot) {
      // Any slot number gets an empty snapshot; no range is checked.
      return SessionTelemetrySnapshot.empty(slot);
    }

    @Override
    public void submit(AutoConfigPatch patch, ControlListener replies) {
      // Acked FAILED at once on the caller's thread, so replies must not be null. The patch's own
      // id and slot are echoed so the caller can match the ack.
      replies.onAck(new CommandAck(patch.commandId(), patch.slot(),
          AckStatus.FAILED, UNAVAILABLE_MESSAGE, 0L));
    }

    @Override
    public void submit(AutoCommand command, ControlListener replies) {
      // Same ack shape as for patches.
      replies.onAck(new CommandAck(command.commandId(), command.slot(),
          AckStatus.FAILED, UNAVAILABLE_MESSAGE, 0L));
    }
  }
}
