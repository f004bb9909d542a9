/*
 * How much manual control overrides automation: none, assisted or full.
 */
package xyz.torravia.multi.control;

public enum ManualOverrideMode {
    NONE,
    ASSISTED,
    FULL_MANUAL
}
