/*
 * Immutable data for one account tile on the stage: slot, role badge, lead flag, name, caption,
 * zone text, tone and HP/MP percentages. The constructor throws NullPointerException naming the
 * argument when accountId, roleBadge, name or tone is null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class StageTile {
    public final String accountId;
    public final int slot;
    public final String roleBadge;
    public final boolean lead;
    public final String name;
    public final String caption;
    public final String zoneText;
    public final FleetTone tone;
    public final int hpPercent;
    public final int mpPercent;

    public StageTile(
            String accountId,
            int slot,
            String roleBadge,
            boolean lead,
            String name,
            String caption,
            String zoneText,
            FleetTone tone,
            int hpPercent,
            int mpPercent
    ) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.slot = slot;
        this.roleBadge = Objects.requireNonNull(roleBadge, "roleBadge");
        this.lead = lead;
        this.name = Objects.requireNonNull(name, "name");
        // Caption and zoneText are not checked, so either may be null.
        this.caption = caption;
        this.zoneText = zoneText;
        this.tone = Objects.requireNonNull(tone, "tone");
        // Both percentages are stored as given, with no clamping to 0–100.
        this.hpPercent = hpPercent;
        this.mpPercent = mpPercent;
    }
}
