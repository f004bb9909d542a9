/*
 * Immutable description of a named group of pools, with an optional profile id, a schedule and
 * reactive rules, all checked once in the constructor. An empty or null id, a repeated pool id or
 * a repeated rule id throws IllegalArgumentException. A null name falls back to the id, null lists
 * become empty, and a null schedule becomes Schedule.EMPTY.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FleetGroup {
    private final String id;
    private final String name;
    private final List<String> poolIds;
    private final String profileId;
    private final Schedule schedule;
    private final List<ReactiveRule> rules;

    public FleetGroup(String id, String name, List<String> poolIds, String profileId,
                      Schedule schedule, List<ReactiveRule> rules) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("group id must be non-empty");
        }
        this.id = id;
        this.name = name == null ? id : name;
        List<String> pools = poolIds == null ? Collections.<String>emptyList() : poolIds;
        // A set shrinks only when entries repeat, so a size mismatch means some pool id appears
        // twice; for example, ["a","b","a"] gives a set of 2 against a list of 3 and throws.
        if (new HashSet<>(pools).size() != pools.size()) {
            throw new IllegalArgumentException("a pool is listed twice in group " + id);
        }
        // The list is copied before it is wrapped, so later edits to the caller's list do not
        // reach this group.
        this.poolIds = Collections.unmodifiableList(new ArrayList<>(pools));
        this.profileId = profileId;
        this.schedule = schedule == null ? Schedule.EMPTY : schedule;
        List<ReactiveRule> ruleList = rules == null ? Collections.<ReactiveRule>emptyList() : rules;
        // Reject duplicate rule ids within a group so a rule id is unambiguous inside it.
        Set<String> ruleIds = new HashSet<>();
        // Each rule's id is read here, so a null entry in the rules list fails with
        // NullPointerException before any field is set.
        for (ReactiveRule r : ruleList) {
            if (!ruleIds.add(r.id())) {
                throw new IllegalArgumentException(
                        "duplicate rule id in group " + id + ": " + r.id());
            }
        }
        this.rules = Collections.unmodifiableList(new ArrayList<>(ruleList));
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public List<String> poolIds() {
        return poolIds;
    }

    public String profileId() {
        return profileId;
    }

    public Schedule schedule() {
        return schedule;
    }

    public List<ReactiveRule> rules() {
        return rules;
    }
}
