/*
 * Immutable party of at most MAX_SLOTS accounts, each held in a PoolSlot with a PartyRole, plus an
 * optional profile id, schedule and anchor player name. The constructor rejects an empty id, too
 * many slots and any account that appears twice. A null name falls back to the id, and a null
 * schedule falls back to Schedule.EMPTY. roleOf then looks up membership by scanning the slots.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A party of up to six distinct accounts. */
public final class FleetPool {
    public static final int MAX_SLOTS = 6;

    private final String id;
    private final String name;
    private final List<PoolSlot> slots;
    private final String profileId;
    private final Schedule schedule;
    /** Player name of this pool's preferred navigation anchor, or null. */
    private final String anchor;

    public FleetPool(String id, String name, List<PoolSlot> slots, String profileId, Schedule schedule) {
        // Delegates with a null anchor, so a pool built this way has no preferred anchor.
        this(id, name, slots, profileId, schedule, null);
    }

    public FleetPool(String id, String name, List<PoolSlot> slots, String profileId, Schedule schedule,
                     String anchor) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("pool id must be non-empty");
        }
        List<PoolSlot> seats = slots == null ? Collections.<PoolSlot>emptyList() : slots;
        // The size is checked before duplicates, so seven slots are rejected even when every
        // account is distinct.
        if (seats.size() > MAX_SLOTS) {
            throw new IllegalArgumentException("a pool holds at most " + MAX_SLOTS + " accounts: " + id);
        }
        Set<String> accounts = new HashSet<>();
        for (PoolSlot s : seats) {
            // Set.add returns false on the second occurrence of an account id, which triggers the
            // exception.
            if (!accounts.add(s.accountId())) {
                throw new IllegalArgumentException("account twice in pool " + id + ": " + s.accountId());
            }
        }
        this.id = id;
        this.name = name == null ? id : name;
        this.slots = Collections.unmodifiableList(new ArrayList<>(seats));
        this.profileId = profileId;
        this.schedule = schedule == null ? Schedule.EMPTY : schedule;
        // A blank or whitespace-only anchor is stored as null, and any other anchor is trimmed;
        // for example, "  x  " is stored as "x".
        this.anchor = anchor == null || anchor.trim().isEmpty() ? null : anchor.trim();
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public List<PoolSlot> slots() {
        return slots;
    }

    public String profileId() {
        return profileId;
    }

    public Schedule schedule() {
        return schedule;
    }

    /** Player name of this pool's preferred anchor, or null. */
    public String anchor() {
        return anchor;
    }

    /** The PartyRole of an account in this pool, or null when it is not a member. */
    public PartyRole roleOf(String accountId) {
        // A linear scan over at most six slots, returning the first match. The constructor forbids
        // duplicate accounts, so at most one slot can match.
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).accountId().equals(accountId)) {
                return slots.get(i).role();
            }
        }
        return null;
    }
}
