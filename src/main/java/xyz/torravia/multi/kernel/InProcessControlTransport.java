package xyz.torravia.multi.kernel;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.LongSupplier;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AlertSignals;
import xyz.torravia.multi.fleet.FleetAlertClassifier;
import xyz.torravia.multi.fleet.FleetEventSink;
import xyz.torravia.multi.telemetry.LoginStateTracker;
import xyz.torravia.multi.telemetry.TelemetryEventSink;

/**
 * The in-process {@link ControlPlane}. It keeps a registry of slots: binding a
 * slot's {@link SessionControlPort} creates its {@link SlotControl} and installs
 * that control's tick hook on the port.
 */
public final class InProcessControlTransport implements ControlPlane {
  /**
   * Has only the interface's default methods. It is used in place of null so attached is never
   * null.
   */
  private static final ControlListener NOBODY = new ControlListener() {
  };

  private final LongSupplier clock;
  private final FleetEventSink events;
  private final TelemetryEventSink telemetry;
  private final FleetAlertClassifier classifier;
  private final long firstReconnectDelayMs;
  private final long laterReconnectDelayMs;
  private final ConcurrentHashMap<Integer, SlotControl> slots =
      new ConcurrentHashMap<>();
  private final ConcurrentHashMap<Integer, AlertSignals> signals =
      new ConcurrentHashMap<>();
  /**
   * Volatile and read through the supplier given to each SlotControl, so a later attach reaches
   * controls that are already bound.
   */
  private volatile ControlListener attached = NOBODY;
  private volatile Consumer<AutoCommand> commandObserver = command -> {
    // Default observer intentionally does nothing.
  };

  /** Convenience constructor with the default game-login reconnect delays. */
  public InProcessControlTransport(
      LongSupplier clock, FleetEventSink events,
      TelemetryEventSink telemetry) {
    // 20 s before the first game-login retry, 30 s before each later one.
    this(clock, events, telemetry, 20_000L, 30_000L);
  }

  /**
   * @param clock time source for alert timestamps and fleet events
   * @param events sink for cleared-alert fleet events
   * @param telemetry sink for alert telemetry
   * @param firstReconnectDelayMs first delayed game-login retry
   * @param laterReconnectDelayMs delay for subsequent game-login retries
   */
  public InProcessControlTransport(
      LongSupplier clock, FleetEventSink events,
      TelemetryEventSink telemetry, long firstReconnectDelayMs,
      long laterReconnectDelayMs) {
    this.clock = clock;
    this.events = events;
    this.telemetry = telemetry;
    // One classifier is shared by all slots, so activeAlerts covers the whole fleet.
    this.classifier = new FleetAlertClassifier(clock);
    this.firstReconnectDelayMs = firstReconnectDelayMs;
    this.laterReconnectDelayMs = laterReconnectDelayMs;
  }

  /**
   * Register the port a session boots, replacing and closing any previous
   * control for the slot, and install the new control's tick hook.
   */
  public void bind(int slot, SessionControlPort port) {
    // Slots are 1-based. A null port is ignored, and any control already bound stays in place.
    if (slot < 1) {
      throw new IllegalArgumentException("slot must be >= 1, got " + slot);
    }
    if (port == null) {
      return;
    }
    // Signals are per slot and outlive rebinds. Each control gets a new login tracker, so retry
    // state starts over with a new port.
    SlotControl fresh =
        new SlotControl(
            slot, port, signals(slot), classifier, clock, events,
            telemetry, () -> attached,
            new LoginStateTracker(firstReconnectDelayMs, laterReconnectDelayMs));
    // put swaps atomically before the old control is closed, so snapshot and submit always find a
    // control during a rebind.
    SlotControl old = slots.put(slot, fresh);
    if (old != null) {
      old.close();
    }
    // Installed last, once the new control is registered and the old one closed.
    port.setTickHook(fresh::onTick);
  }

  /** Drop a slot's control and publish the alerts the classifier clears for it. */
  public void unbind(int slot) {
    // Alerts are forgotten even when nothing was bound. The signal store is kept, so a later bind
    // reuses it.
    SlotControl old = slots.remove(slot);
    if (old != null) {
      old.close();
    }
    publish(classifier.forget(slot));
  }

  /**
   * Wraps a {@link NsoSession} factory so every session it creates has its
   * control port bound to this transport.
   */
  public IntFunction<NsoSession> binding(
      IntFunction<NsoSession> factory) {
    // The session is bound on the calling thread right after creation; the factory must not return
    // null.
    return slot -> {
      NsoSession session = factory.apply(slot);
      bind(slot, session.controlPort());
      return session;
    };
  }

  /** The slot's alert signal store, created on first use. */
  public AlertSignals signals(int slot) {
    // computeIfAbsent makes concurrent first calls share one store.
    return signals.computeIfAbsent(slot, k -> new AlertSignals());
  }

  /** Re-evaluate one slot's alerts, if the slot is bound. */
  public void reevaluate(int slot) {
    SlotControl control = slots.get(slot);
    if (control != null) {
      control.reevaluate();
    }
  }

  /** Mark the slot as crashed and re-evaluate its alerts. */
  public void markCrashed(int slot) {
    // The crashed flag stays set in the store even when the slot is unbound and nothing is
    // re-evaluated.
    signals(slot).crashed(true);
    reevaluate(slot);
  }

  public List<AlertEvent> activeAlerts() {
    return classifier.active();
  }

  @Override
  public void attach(ControlListener events) {
    // Passing null detaches by reverting to NOBODY.
    this.attached = events == null ? NOBODY : events;
  }

  /** Install the observer notified of every submitted command. */
  public void setCommandObserver(Consumer<AutoCommand> observer) {
    // Passing null restores a no-op observer.
    this.commandObserver = observer == null ? command -> {
      } : observer;
  }

  @Override
  public SessionTelemetrySnapshot snapshot(int slot) {
    SlotControl control = slots.get(slot);
    return control == null ? SessionTelemetrySnapshot.empty(slot) : control.snapshot();
  }

  @Override
  public void submit(AutoConfigPatch patch, ControlListener replies) {
    SlotControl control = slots.get(patch.slot());
    if (control == null) {
      // An unbound slot is rejected at once on the caller's thread and nothing is queued.
      replies.onAck(notOpen(patch.commandId(), patch.slot()));
      return;
    }
    control.submit(patch, replies);
  }

  @Override
  public void submit(AutoCommand command, ControlListener replies) {
    if (command != null) {
      // The observer sees every command, including those then rejected for an unbound slot.
      commandObserver.accept(command);
    }
    SlotControl control = slots.get(command.slot());
    if (control == null) {
      replies.onAck(notOpen(command.commandId(), command.slot()));
      return;
    }
    control.submit(command, replies);
  }

  private static CommandAck notOpen(String commandId, int slot) {
    return new CommandAck(commandId, slot, AckStatus.REJECTED_INVALID, "Phiên chưa mở", 0L);
  }

  private void publish(List<AlertEvent> cleared) {
    // The volatile field is read once, so every alert in this batch goes to the same listener.
    ControlListener listener = attached;
    for (AlertEvent alert : cleared) {
      listener.onAlert(alert);
      telemetry.alert(alert);
      events.record(
          FleetEvent.builder()
              .atMs(clock.getAsLong())
              .slot(alert.slot())
              .kind(FleetEvent.Kind.ALERT)
              .name("alert.cleared")
              .level("INFO")
              .outcome("OK")
              .origin(CommandOrigin.SYSTEM)
              .summary(SlotControl.alertSummary(alert))
              .attr("alertId", alert.alertId())
              .attr("alertCause", alert.cause().name())
              .attr("alertTier", alert.tier())
              .attr("alertActive", alert.active())
              .build());
    }
  }
}
