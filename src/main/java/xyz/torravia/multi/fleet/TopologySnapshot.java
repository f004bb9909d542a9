package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An immutable, fully-indexed view of the topology.
 *
 * <p>The constructor validates before returning — so by the time you hold one, every reference
 * inside it resolves and no account sits in two pools.
 */
public final class TopologySnapshot {

    /**
     * Built from an empty Draft, so it has no groups, pools, profiles, filters or overrides.
     */
    public static final TopologySnapshot EMPTY = new Draft().build();

    private final Map<String, FleetGroup> groups;
    private final Map<String, FleetPool> pools;
    private final Map<String, ConfigProfile> profiles;
    private final Map<String, AccountFilter> filters;
    private final Map<PartyRole, Map<String, Object>> rolePresets;
    private final Map<String, Map<String, OverrideEntry>> overrides;

    private final List<FleetGroup> groupList;
    private final List<FleetPool> poolList;
    private final List<ConfigProfile> profileList;
    private final List<AccountFilter> filterList;

    private final Map<String, FleetPool> poolOfAccount;   // accountId → pool
    private final Map<String, FleetGroup> groupOfPool;    // poolId → group

    public TopologySnapshot(List<FleetGroup> groups, List<FleetPool> pools,
                            List<ConfigProfile> profiles, List<AccountFilter> filters,
                            Map<PartyRole, ? extends Map<String, Object>> rolePresets,
                            Map<String, ? extends Map<String, OverrideEntry>> overrides) {
        // index keeps input order and throws on a duplicate id. groups() and pools() return that
        // order, and withOrphanPoolsGrouped treats the first group as the target.
        this.groups = index(groups, "group");
        this.pools = index(pools, "pool");
        this.profiles = index(profiles, "profile");
        this.filters = index(filters, "filter");
        this.groupList = Collections.unmodifiableList(new ArrayList<FleetGroup>(this.groups.values()));
        this.poolList = Collections.unmodifiableList(new ArrayList<FleetPool>(this.pools.values()));
        this.profileList = Collections.unmodifiableList(new ArrayList<ConfigProfile>(this.profiles.values()));
        this.filterList = Collections.unmodifiableList(new ArrayList<AccountFilter>(this.filters.values()));

        EnumMap<PartyRole, Map<String, Object>> presets = new EnumMap<PartyRole, Map<String, Object>>(PartyRole.class);
        // Every PartyRole gets an entry, even when rolePresets is null or lacks that role.
        for (PartyRole r : PartyRole.values()) {
            Map<String, Object> p = rolePresets == null ? null : rolePresets.get(r);
            presets.put(r, ConfigMaps.copy(p));
        }
        this.rolePresets = Collections.unmodifiableMap(presets);

        Map<String, Map<String, OverrideEntry>> ov = new LinkedHashMap<String, Map<String, OverrideEntry>>();
        if (overrides != null) {
            for (Map.Entry<String, ? extends Map<String, OverrideEntry>> e : overrides.entrySet()) {
                if (e.getKey() == null || e.getKey().isEmpty()) {
                    throw new IllegalArgumentException("character key must be non-empty");
                }
                // Null or empty entry maps are dropped, so overriddenCharacters() lists only
                // characters with at least one override.
                if (e.getValue() == null || e.getValue().isEmpty()) continue;
                Map<String, OverrideEntry> entries = new LinkedHashMap<String, OverrideEntry>();
                for (Map.Entry<String, OverrideEntry> o : e.getValue().entrySet()) {
                    entries.put(ConfigMaps.requireKey(o.getKey()), o.getValue());
                }
                ov.put(e.getKey(), Collections.unmodifiableMap(entries));
            }
        }
        this.overrides = Collections.unmodifiableMap(ov);

        // Derived indices double as validation: a single pass here catches dangling profiles, groups
        // referencing unknown pools, a pool claimed by two groups, and an account in two pools.
        Map<String, FleetPool> byAccount = new LinkedHashMap<String, FleetPool>();
        // Pools are walked in insertion order, so a duplicate account's message names the earlier
        // pool first.
        for (FleetPool pool : this.pools.values()) {
            // requireProfile reads this.profiles, so profiles must be indexed before this point.
            requireProfile(pool.profileId(), "pool " + pool.id());
            for (PoolSlot s : pool.slots()) {
                FleetPool previous = byAccount.put(s.accountId(), pool);
                if (previous != null) {
                    throw new IllegalArgumentException("account " + s.accountId()
                            + " sits in pools " + previous.id() + " and " + pool.id());
                }
            }
        }
        Map<String, FleetGroup> byPool = new LinkedHashMap<String, FleetGroup>();
        for (FleetGroup group : this.groups.values()) {
            requireProfile(group.profileId(), "group " + group.id());
            for (String poolId : group.poolIds()) {
                if (!this.pools.containsKey(poolId)) {
                    throw new IllegalArgumentException("group " + group.id()
                            + " lists unknown pool " + poolId);
                }
                FleetGroup previous = byPool.put(poolId, group);
                if (previous != null) {
                    throw new IllegalArgumentException("pool " + poolId + " is in groups "
                            + previous.id() + " and " + group.id());
                }
            }
        }
        this.poolOfAccount = Collections.unmodifiableMap(byAccount);
        this.groupOfPool = Collections.unmodifiableMap(byPool);
    }

    private void requireProfile(String profileId, String owner) {
        // A null profile id is allowed. Only a non-null id that doesn't resolve throws.
        if (profileId != null && !profiles.containsKey(profileId)) {
            throw new IllegalArgumentException(owner + " uses unknown profile " + profileId);
        }
    }

    private static <T> Map<String, T> index(List<T> items, String what) {
        Map<String, T> map = new LinkedHashMap<String, T>();
        // A null list gives an empty index.
        if (items == null) return Collections.unmodifiableMap(map);
        for (T item : items) {
            String id = idOf(item);
            if (map.put(id, item) != null) {
                throw new IllegalArgumentException("duplicate " + what + " id: " + id);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Anything that is not a group, pool or profile is cast to AccountFilter, so index() must only
     * see these four types or it throws ClassCastException.
     */
    private static String idOf(Object item) {
        if (item instanceof FleetGroup) return ((FleetGroup) item).id();
        if (item instanceof FleetPool) return ((FleetPool) item).id();
        if (item instanceof ConfigProfile) return ((ConfigProfile) item).id();
        return ((AccountFilter) item).id();
    }

    // ---- Lookup ---------------------------------------------------------------

    public List<FleetGroup> groups() {
        return groupList;
    }

    public List<FleetPool> pools() {
        return poolList;
    }

    public List<ConfigProfile> profiles() {
        return profileList;
    }

    public List<AccountFilter> filters() {
        return filterList;
    }

    public FleetGroup group(String id) {
        return groups.get(id);
    }

    public FleetPool pool(String id) {
        return pools.get(id);
    }

    public ConfigProfile profile(String id) {
        return id == null ? null : profiles.get(id);
    }

    public AccountFilter filter(String id) {
        return filters.get(id);
    }

    /** The pool an account sits in, or {@code null} if it's unassigned. */
    public FleetPool poolOfAccount(String accountId) {
        return accountId == null ? null : poolOfAccount.get(accountId);
    }

    public FleetGroup groupOfPool(String poolId) {
        return poolId == null ? null : groupOfPool.get(poolId);
    }

    /** Every account id that sits in some pool. */
    public Set<String> assignedAccountIds() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(poolOfAccount.keySet()));
    }

    /** Pools with no group. */
    public List<FleetPool> orphanPools() {
        List<FleetPool> orphans = new ArrayList<FleetPool>();
        for (FleetPool pool : poolList) {
            if (!groupOfPool.containsKey(pool.id())) orphans.add(pool);
        }
        return Collections.unmodifiableList(orphans);
    }

    /**
     * Puts every pool without a group into the first group, or into a new group "g1" when there
     * are no groups at all.
     */
    public TopologySnapshot withOrphanPoolsGrouped() {
        List<FleetPool> orphans = orphanPools();
        // Returns this same instance when there is nothing to group.
        if (orphans.isEmpty()) return this;
        List<String> orphanIds = new ArrayList<String>(orphans.size());
        for (FleetPool p : orphans) orphanIds.add(p.id());
        Draft d = draft();
        if (groupList.isEmpty()) {
            // Uses the first profile, or null when there are none, which requireProfile accepts.
            String defaultProf = profileList.isEmpty() ? null : profileList.get(0).id();
            d.groups.put("g1", new FleetGroup("g1", "Group 1", orphanIds, defaultProf,
                    Schedule.EMPTY, ReactiveRule.defaults()));
        } else {
            FleetGroup first = groupList.get(0);
            // The group's existing pools stay first and the orphans are appended in pool order.
            List<String> merged = new ArrayList<String>(first.poolIds());
            merged.addAll(orphanIds);
            d.groups.put(first.id(), new FleetGroup(first.id(), first.name(), merged,
                    first.profileId(), first.schedule(), first.rules()));
        }
        // Goes through the validating constructor again and returns a new snapshot. This one is
        // left unchanged.
        return d.build();
    }

    /** The role's settings preset ({@code wireKey → value}). */
    public Map<String, Object> rolePreset(PartyRole role) {
        return rolePresets.get(role);
    }

    /** Character keys that carry field-level overrides. */
    public List<String> overriddenCharacters() {
        return new ArrayList<String>(overrides.keySet());
    }

    /** {@code wireKey → entry} for one character, or an empty map. */
    public Map<String, OverrideEntry> overridesOf(String characterKey) {
        Map<String, OverrideEntry> m = characterKey == null ? null : overrides.get(characterKey);
        return m == null ? Collections.<String, OverrideEntry>emptyMap() : m;
    }

    // ---- Mutators --------------------------------------------------------------

    /** Editable copy of this snapshot. */
    Draft draft() {
        Draft d = new Draft();
        // Entities are shared as-is. Only the role-preset and override maps are copied, because
        // the snapshot's own maps are unmodifiable and a Draft must be able to edit them.
        d.groups.putAll(groups);
        d.pools.putAll(pools);
        d.profiles.putAll(profiles);
        d.filters.putAll(filters);
        for (Map.Entry<PartyRole, Map<String, Object>> e : rolePresets.entrySet()) {
            d.rolePresets.put(e.getKey(), new LinkedHashMap<String, Object>(e.getValue()));
        }
        for (Map.Entry<String, Map<String, OverrideEntry>> e : overrides.entrySet()) {
            d.overrides.put(e.getKey(), new LinkedHashMap<String, OverrideEntry>(e.getValue()));
        }
        return d;
    }

    /** Mutable working copy kept internal to the package: build() validates. */
    static final class Draft {
        final Map<String, FleetGroup> groups = new LinkedHashMap<String, FleetGroup>();
        final Map<String, FleetPool> pools = new LinkedHashMap<String, FleetPool>();
        final Map<String, ConfigProfile> profiles = new LinkedHashMap<String, ConfigProfile>();
        final Map<String, AccountFilter> filters = new LinkedHashMap<String, AccountFilter>();
        final Map<PartyRole, Map<String, Object>> rolePresets = new EnumMap<PartyRole, Map<String, Object>>(PartyRole.class);
        final Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<String, Map<String, OverrideEntry>>();

        TopologySnapshot build() {
            // The constructor copies rolePresets and overrides, so later edits to this Draft don't
            // reach the built snapshot.
            return new TopologySnapshot(new ArrayList<FleetGroup>(groups.values()),
                    new ArrayList<FleetPool>(pools.values()),
                    new ArrayList<ConfigProfile>(profiles.values()),
                    new ArrayList<AccountFilter>(filters.values()),
                    rolePresets, overrides);
        }
    }
}
