/*
 * Three sidebar display modes with a fixed cycle order and two fixed label texts for each mode.
 */
package xyz.torravia.multi.ui.fleet.model;

/** Chế độ sidebar (GHIM / RAIL / NỔI). */
public enum SidebarMode {
    PINNED,
    RAIL,
    FLOATING;

    /**
     * Cycles PINNED to RAIL to FLOATING and back to PINNED; FLOATING is reached through the
     * default branch.
     */
    public SidebarMode next() {
        switch (this) {
            case PINNED:
                return RAIL;
            case RAIL:
                return FLOATING;
            default:
                return PINNED;
        }
    }

    /**
     * FLOATING is shown as "FLOAT" through the default branch, here and in panelButtonLabel.
     */
    public String shortBadge() {
        switch (this) {
            case PINNED:
                return "GHIM";
            case RAIL:
                return "RAIL";
            default:
                return "FLOAT";
        }
    }

    public String panelButtonLabel() {
        switch (this) {
            case PINNED:
                return "Panel: GHIM";
            case RAIL:
                return "Panel: RAIL";
            default:
                return "Panel: FLOAT";
        }
    }
}
