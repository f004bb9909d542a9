/*
 * Declares the read-only operations an observation agent uses: following live fleet events,
 * querying past ones, reading one slot's telemetry, listing active alerts and command specs, and
 * checking which commands need agent confirmation.
 */
package xyz.torravia.multi.telemetry;

import java.util.List;
import java.util.function.Consumer;

import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.ControlCapabilities;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;

/**
 * Read-side contract for observation agents.
 */
public interface FleetObservationService {

    AutoCloseable subscribeEvents(Consumer<FleetEvent> listener);

    /**
     * Takes the same filter type that FleetTraceQuery applies through Filter.matches.
     */
    List<FleetEvent> queryEvents(FleetTraceQuery.Filter filter);

    SessionTelemetrySnapshot snapshotOfSlot(int slot);

    /**
     * Active SLO alerts.
     */
    List<AlertEvent> activeAlerts();

    /**
     * Fleet command catalog for agents.
     */
    List<ControlCapabilities.CommandSpec> commandSpecs();

    boolean requiresAgentConfirmation(AutoCommandType commandType);

    boolean requiresAgentConfirmationForPatch();
}
