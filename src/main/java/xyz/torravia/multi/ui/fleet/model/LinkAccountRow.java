/*
 * Immutable account row for the link wizard, holding name, login text, tone, slot text, a slot
 * flag and pool text.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Account row shown by the link wizard. */
public final class LinkAccountRow {
    public final String name;
    public final String loginText;
    public final FleetTone tone;
    public final String slotText;
    /**
     * Kept apart from slotText; the constructor does not check that the two agree.
     */
    public final boolean hasSlot;
    public final String poolText;

    /**
     * Every reference argument must be non-null.
     */
    public LinkAccountRow(String name, String loginText, FleetTone tone,
                          String slotText, boolean hasSlot, String poolText) {
        this.name = Objects.requireNonNull(name, "name");
        this.loginText = Objects.requireNonNull(loginText, "loginText");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.slotText = Objects.requireNonNull(slotText, "slotText");
        this.hasSlot = hasSlot;
        this.poolText = Objects.requireNonNull(poolText, "poolText");
    }
}
