/*
 * Gives observers one facade over fleet activity. Live subscriptions and filtered queries both
 * read the same event log, since the query helper is built around it at construction. Slot
 * snapshots and alerts come from functions the caller supplies, and command metadata comes from
 * static control tables. Subscribing registers a listener and returns a handle whose close
 * unregisters that same listener.
 */
package xyz.torravia.multi.telemetry;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.CommandPolicy;
import xyz.torravia.multi.control.ControlCapabilities;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetEventLog;

/**
 * Production {@link FleetObservationService}: wraps the fleet event log, the
 * per-slot telemetry snapshots and the active alerts behind one facade.
 */
public final class DefaultFleetObservationService implements FleetObservationService {
    private final FleetEventLog eventLog;
    private final FleetTraceQuery traceQuery;
    private final IntFunction<SessionTelemetrySnapshot> snapshots;
    private final Supplier<List<AlertEvent>> alerts;

    public DefaultFleetObservationService(FleetEventLog eventLog, IntFunction<SessionTelemetrySnapshot> snapshots, Supplier<List<AlertEvent>> alerts) {
        if (eventLog == null || snapshots == null || alerts == null) {
            throw new IllegalArgumentException("eventLog, snapshots, and alerts are required");
        }
        this.eventLog = eventLog;
        // The query helper wraps the same log instance, so queried history and subscribed events
        // share one source.
        this.traceQuery = new FleetTraceQuery(eventLog);
        this.snapshots = snapshots;
        this.alerts = alerts;
    }

    @Override
    public AutoCloseable subscribeEvents(Consumer<FleetEvent> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is required");
        }
        eventLog.addListener(listener);
        // The returned handle captures the listener instance, so closing it removes exactly what
        // was added here.
        return () -> eventLog.removeListener(listener);
    }

    @Override
    public List<FleetEvent> queryEvents(FleetTraceQuery.Filter filter) {
        return traceQuery.query(filter);
    }

    @Override
    public SessionTelemetrySnapshot snapshotOfSlot(int slot) {
        // No range check is done here; how slot 0 or an unknown slot is handled is up to the
        // supplied function.
        return snapshots.apply(slot);
    }

    @Override
    public List<AlertEvent> activeAlerts() {
        List<AlertEvent> list = alerts.get();
        // A supplier returning null becomes an empty list, so callers can iterate without a null
        // check.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public List<ControlCapabilities.CommandSpec> commandSpecs() {
        return ControlCapabilities.commands();
    }

    @Override
    public boolean requiresAgentConfirmation(AutoCommandType type) {
        // A null type never requires confirmation; any other type requires it only when listed in
        // the policy set.
        return type != null && CommandPolicy.CONFIRM_WHEN_AGENT.contains(type);
    }

    @Override
    public boolean requiresAgentConfirmationForPatch() {
        // Patches require agent confirmation unconditionally, whatever their content.
        return true;
    }
}
