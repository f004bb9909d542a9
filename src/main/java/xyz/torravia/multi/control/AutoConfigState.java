/*
 * Publishes one slot's config at a given revision together with its source. The value map goes
 * through ConfigValues.immutableCopy, which rejects empty keys and values other than Boolean,
 * Integer, String or int[], and clones int arrays.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Immutable published config snapshot for one revision. The payload is a
 * flat key→value map.
 */
public final class AutoConfigState {

    private final int slot;
    private final long revision;
    private final xyz.torravia.multi.control.ConfigSource source;
    private final Map<String, Object> values;
    private final Set<String> changedKeys;

    public AutoConfigState(int slot, long revision,
            xyz.torravia.multi.control.ConfigSource source,
            Map<String, Object> values, Set<String> changedKeys) {
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }
        this.slot = slot;
        this.revision = revision;
        this.source = source;
        // Because this is a copy, later edits to the caller's map or its int arrays do not change
        // this snapshot.
        this.values = xyz.torravia.multi.control.ConfigValues
                .immutableCopy(values);
        // A null or empty set becomes the shared empty set; otherwise the LinkedHashSet copy keeps
        // the caller's iteration order.
        this.changedKeys = (changedKeys == null || changedKeys.isEmpty())
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(changedKeys));
    }

    public int slot() {
        return slot;
    }

    public long revision() {
        return revision;
    }

    public xyz.torravia.multi.control.ConfigSource source() {
        return source;
    }

    public Map<String, Object> values() {
        return values;
    }

    public Set<String> changedKeys() {
        return changedKeys;
    }
}
