/*
 * Fixed set of five rule template kinds, each a named preset.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum RuleTemplate {
    BAG_FULL_SELL, DEATH_LOOP_PAUSE, DISCONNECT_RECONNECT, PK_RETURN_VILLAGE, LOW_MP_PAUSE
}
