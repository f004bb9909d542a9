/*
 * Keeps the fleet's groups, pools, profiles, filters, role presets and per-character overrides as
 * one snapshot object that is replaced whole on every change. Each edit goes through mutate, which
 * builds a draft from the current snapshot and lets a Mutation edit it. The built result is
 * published with a version bump only when the mutation reports a change. Listeners then run after
 * the lock is released. Readers call snapshot() and version() without locking, while
 * replaceIfVersion gives writers a compare-and-set keyed on the version.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FleetTopology {
	/**
	 * Every write of current and version happens inside this lock, so each published snapshot gets
	 * exactly one version increment; readers never take it.
	 */
	private final Object lock = new Object();
	/**
	 * Listeners can be added or removed while a notification loop is iterating, without a
	 * ConcurrentModificationException; a running loop sees the list as it was when iteration
	 * began.
	 */
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	private volatile TopologySnapshot current = TopologySnapshot.EMPTY;
	/**
	 * Read separately from current, so a caller reading both may see a pair that straddles an
	 * update; version++ on a volatile is not atomic, which is why it only runs under the lock.
	 */
	private volatile long version;

	public TopologySnapshot snapshot() {
		return current;
	}

	public long version() {
		return version;
	}

	/**
	 * Listeners receive no arguments and must call snapshot() to see the new state; a listener
	 * added twice runs twice.
	 */
	public void addListener(Runnable listener) { listeners.add(listener); }
	public void removeListener(Runnable listener) { listeners.remove(listener); }

	// Applies the mutation to a draft copy; listeners are notified outside the lock.
	private boolean mutate(Mutation mutation) {
		// If apply returns false or throws, current is never assigned, so the draft is dropped,
		// the version stays the same and no listener runs.
		synchronized (lock) {
			TopologySnapshot.Draft draft = current.draft();
			if (!mutation.apply(draft)) {
				return false;
			}
			current = draft.build();
			version++;
		}
		// Listeners run on the caller's thread after the lock is released, so a listener can call
		// back into this class; one that throws stops the rest and propagates to the caller after
		// the change is already published.
		for (Runnable l : listeners) {
			l.run();
		}
		return true;
	}

	/**
	 * Always bumps the version and notifies, even when the given snapshot is the current one.
	 */
	public void replaceAll(TopologySnapshot snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("snapshot must not be null");
		}
		synchronized (lock) {
			current = snapshot;
			version++;
		}
		for (Runnable l : listeners) {
			l.run();
		}
	}

	/**
	 * Example: a caller reads version 7 and builds a snapshot, but another write moves the version
	 * to 8 first; this returns false and the caller must re-read and retry.
	 */
	public boolean replaceIfVersion(long expectedVersion, TopologySnapshot snapshot) {
		if (snapshot == null) {
			throw new IllegalArgumentException("snapshot must not be null");
		}
		synchronized (lock) {
			if (version != expectedVersion) {
				return false;
			}
			current = snapshot;
			version++;
		}
		for (Runnable l : listeners) {
			l.run();
		}
		return true;
	}

	public boolean healOrphanPools() {
		boolean healed;
		synchronized (lock) {
			// Returning the same instance means there was nothing to heal, checked by identity
			// rather than equality.
			TopologySnapshot next = current.withOrphanPoolsGrouped();
			if (next == current) {
				return false;
			}
			current = next;
			version++;
			healed = true;
		}
		if (healed) for (Runnable l : listeners) {
			l.run();
		}
		return true;
	}

	/**
	 * Throws IllegalArgumentException before any change if a pool id or the profile is unknown.
	 * The result of mutate is not returned because this mutation always reports a change.
	 */
	public void putGroup(final FleetGroup group) {
		mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				for (String poolId : group.poolIds()) {
					if (!draft.pools.containsKey(poolId)) {
						throw new IllegalArgumentException("unknown pool " + poolId);
					}
				}
				requireProfile(draft, group.profileId());
				// A pool belongs to one group only: drop it from any other group.
				for (Map.Entry<String, FleetGroup> e : new ArrayList<>(draft.groups.entrySet())) {
					FleetGroup other = e.getValue();
					if (other.id().equals(group.id())) {
						continue;
					}
					List<String> kept = new ArrayList<>(other.poolIds());
					// Example: group B holds [p1, p2] and the new group A lists [p2]; B is rebuilt
					// with [p1]. Groups that lose nothing keep their instance.
					if (kept.removeAll(group.poolIds())) {
						draft.groups.put(other.id(), new FleetGroup(
								other.id(), other.name(), kept,
								other.profileId(), other.schedule(), other.rules()));
					}
				}
				draft.groups.put(group.id(), group);
				return true;
			}
		});
	}

	/**
	 * Only the group entry goes; its pools stay in the draft.
	 */
	public boolean removeGroup(final String groupId) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				return draft.groups.remove(groupId) != null;
			}
		});
	}

	public void putPool(final FleetPool pool) {
		mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				// An account counts as taken when the new pool's roleOf gives a non-null role for
				// it.
				requireProfile(draft, pool.profileId());
				// An account belongs to one pool only: drop its slot from any other pool.
				for (Map.Entry<String, FleetPool> e : new ArrayList<>(draft.pools.entrySet())) {
					FleetPool other = e.getValue();
					if (other.id().equals(pool.id())) {
						continue;
					}
					List<PoolSlot> kept = new ArrayList<>(other.slots().size());
					for (PoolSlot s : other.slots()) {
						if (pool.roleOf(s.accountId()) == null) {
							kept.add(s);
						}
					}
					// A size drop shows that slots were removed. Example: pool Q has slots a1 and
					// a2, and the new pool holds a2, so Q is rebuilt with a1 only.
					if (kept.size() != other.slots().size()) {
						draft.pools.put(other.id(), new FleetPool(
								other.id(), other.name(), kept,
								other.profileId(), other.schedule(), other.anchor()));
					}
				}
				draft.pools.put(pool.id(), pool);
				return true;
			}
		});
	}

	public boolean removePool(final String poolId) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				if (draft.pools.remove(poolId) == null) {
					return false;
				}
				// Strips the removed pool id from every group that lists it, so groups do not
				// reference a pool that is gone.
				for (Map.Entry<String, FleetGroup> e : new ArrayList<>(draft.groups.entrySet())) {
					FleetGroup g = e.getValue();
					if (g.poolIds().contains(poolId)) {
						List<String> kept = new ArrayList<>(g.poolIds());
						kept.remove(poolId);
						draft.groups.put(g.id(), new FleetGroup(
								g.id(), g.name(), kept,
								g.profileId(), g.schedule(), g.rules()));
					}
				}
				return true;
			}
		});
	}

	public void putProfile(final ConfigProfile profile) {
		mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				// Replacing a profile keeps every group and pool reference to its id valid.
				draft.profiles.put(profile.id(), profile);
				return true;
			}
		});
	}

	public boolean removeProfile(final String profileId) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				ConfigProfile existing = draft.profiles.get(profileId);
				// Built-in profiles cannot be removed. References to a removed profile are set to
				// null, which requireProfile accepts, rather than removing the group or pool.
				if (existing == null || existing.builtin()) {
					return false;
				}
				draft.profiles.remove(profileId);
				for (FleetGroup g : new ArrayList<>(draft.groups.values())) {
					if (profileId.equals(g.profileId())) {
						draft.groups.put(g.id(), new FleetGroup(
								g.id(), g.name(), g.poolIds(),
								null, g.schedule(), g.rules()));
					}
				}
				for (FleetPool p : new ArrayList<>(draft.pools.values())) {
					if (profileId.equals(p.profileId())) {
						draft.pools.put(p.id(), new FleetPool(
								p.id(), p.name(), p.slots(),
								null, p.schedule(), p.anchor()));
					}
				}
				return true;
			}
		});
	}

	public void putFilter(final AccountFilter filter) {
		mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				draft.filters.put(filter.id(), filter);
				return true;
			}
		});
	}

	public boolean removeFilter(final String filterId) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				return draft.filters.remove(filterId) != null;
			}
		});
	}

	public void setRolePreset(final PartyRole role, Map<String, Object> values) {
		final Map<String, Object> copy = ConfigMaps.copy(values);
		mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				Map<String, Object> old = draft.rolePresets.get(role);
				// An equal preset returns false, so the version does not move; a fresh
				// LinkedHashMap is stored so the draft does not share the copy.
				if (old != null && ConfigMaps.sameMap(old, copy)) {
					return false;
				}
				draft.rolePresets.put(role, new LinkedHashMap<>(copy));
				return true;
			}
		});
	}

	public boolean setRuleEnabled(final String groupId, final String ruleId, final boolean enabled) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				// Returns false for an unknown group, an unknown rule, a locked rule, or a rule
				// already in the requested state.
				FleetGroup g = draft.groups.get(groupId);
				if (g == null) {
					return false;
				}
				List<ReactiveRule> rules = new ArrayList<>(g.rules());
				for (int i = 0; i < rules.size(); i++) {
					ReactiveRule r = rules.get(i);
					if (r.id().equals(ruleId)) {
						if (r.locked() || r.enabled() == enabled) {
							return false;
						}
						rules.set(i, r.withEnabled(enabled));
						draft.groups.put(g.id(), new FleetGroup(
								g.id(), g.name(), g.poolIds(),
								g.profileId(), g.schedule(), rules));
						return true;
					}
				}
				return false;
			}
		});
	}

	public boolean setAccountOverride(String characterKey, final String key, Object value, OverrideEntry.Origin origin) {
		if (characterKey == null || characterKey.isEmpty()) {
			throw new IllegalArgumentException("characterKey must be non-empty");
		}
		// Arguments are checked before mutate, so a bad key throws without touching the snapshot.
		ConfigMaps.requireKey(key);
		final OverrideEntry entry = new OverrideEntry(value, origin);
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				Map<String, OverrideEntry> entries = draft.overrides.get(characterKey);
				if (entries == null) {
					entries = new LinkedHashMap<>();
					draft.overrides.put(characterKey, entries);
				}
				OverrideEntry old = entries.get(key);
				if (old != null && old.sameAs(entry)) {
					return false;
				}
				entries.put(key, entry);
				return true;
			}
		});
	}

	public boolean setAccountOverrides(String characterKey, Map<String, Object> values, OverrideEntry.Origin origin) {
		if (characterKey == null || characterKey.isEmpty() || values == null || origin == null) {
			throw new IllegalArgumentException("characterKey, values and origin are required");
		}
		final Map<String, Object> copy = ConfigMaps.copy(values);
		// Every key is checked before any write, so one bad key rejects the whole batch.
		for (String key : copy.keySet()) {
			ConfigMaps.requireKey(key);
		}
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				Map<String, OverrideEntry> entries = draft.overrides.get(characterKey);
				boolean changed = false;
				// With an empty values map, the empty entry map added here is discarded, because
				// changed stays false and the draft is dropped.
				if (entries == null) {
					entries = new LinkedHashMap<>();
					draft.overrides.put(characterKey, entries);
				}
				// Example: writing {a: 1, b: 2} when a already equals 1 from the same origin
				// writes only b and returns true.
				for (Map.Entry<String, Object> value : copy.entrySet()) {
					OverrideEntry next = new OverrideEntry(value.getValue(), origin);
					OverrideEntry old = entries.get(value.getKey());
					if (old == null || !old.sameAs(next)) {
						entries.put(value.getKey(), next);
						changed = true;
					}
				}
				return changed;
			}
		});
	}

	public boolean clearAccountOverride(final String characterKey, final String key) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				Map<String, OverrideEntry> entries = draft.overrides.get(characterKey);
				if (entries == null || entries.remove(key) == null) {
					return false;
				}
				// Drops the character when its last override goes, so no empty entry map is left
				// behind.
				if (entries.isEmpty()) {
					draft.overrides.remove(characterKey);
				}
				return true;
			}
		});
	}

	public boolean clearAccountOverrides(final String characterKey) {
		return mutate(new Mutation() {
			@Override
			public boolean apply(TopologySnapshot.Draft draft) {
				return draft.overrides.remove(characterKey) != null;
			}
		});
	}

	private static void requireProfile(TopologySnapshot.Draft draft, String profileId) {
		// A null profile id means no profile and passes this check.
		if (profileId != null && !draft.profiles.containsKey(profileId)) {
			throw new IllegalArgumentException("unknown profile " + profileId);
		}
	}

	/**
	 * Returns true to publish the edited draft, or false to discard it.
	 */
	private interface Mutation {
		boolean apply(TopologySnapshot.Draft draft);
	}
}
