/*
 * Lists the kinds of message a control envelope can carry.
 */
package xyz.torravia.multi.control;

public enum ControlMessageKind {
    TELEMETRY_SNAPSHOT,
    AUTO_CONFIG_STATE,
    AUTO_CONFIG_PATCH,
    AUTO_COMMAND,
    COMMAND_ACK,
    ALERT_EVENT,
    INVENTORY_SNAPSHOT
}
