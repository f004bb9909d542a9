/*
 * Gives one account's bag fill as used and capacity counts, with a display name and a tone.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Bag fill row for one account. */
public final class BagRow {
    public final String accountId;
    public final String name;
    public final int used;
    public final int capacity;
    public final FleetTone tone;

    public BagRow(
        final String accountId,
        final String name,
        final int used,
        final int capacity,
        final FleetTone tone) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.name = Objects.requireNonNull(name, "name");
        // used and capacity are stored unchecked. Negatives and used above capacity are both
        // accepted, and capacity may be zero, so a ratio such as used / capacity needs a zero
        // guard.
        this.used = used;
        this.capacity = capacity;
        this.tone = Objects.requireNonNull(tone, "tone");
    }
}
