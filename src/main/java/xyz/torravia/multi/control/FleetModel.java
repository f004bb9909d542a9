/*
 * Read view of open slots, per-slot snapshots and config, active alerts and a version.
 */
package xyz.torravia.multi.control;

import java.util.List;

public interface FleetModel {
    int[] openSlots();
    SessionTelemetrySnapshot snapshot(int slot);
    List<AlertEvent> activeAlerts();
    AutoConfigState configState(int slot);
    long version();
}
