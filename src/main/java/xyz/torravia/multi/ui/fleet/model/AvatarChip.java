package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Avatar initials chip for the pool rosters. */
public final class AvatarChip {
    public final String accountId;
    public final FleetTone tone;
    /** Marks the pool leader. */
    public final boolean lead;

    /**
     * accountId and tone must be non-null. lead is a plain flag, so nothing here limits how many
     * chips mark a leader.
     */
    public AvatarChip(final String accountId, final FleetTone tone, final boolean lead) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.tone = Objects.requireNonNull(tone, "tone");
        this.lead = lead;
    }
}
