package xyz.torravia.multi.fleet;

import java.util.Map;

/**
 * A named bag of auto-config values ({@code wireKey → value}). Built-in profiles come from
 * {@link AutoDefaults} and can never be removed from the topology.
 */
public final class ConfigProfile {

    private final String id;
    private final String name;
    private final Map<String, Object> values;
    private final boolean builtin;

    /**
     * A null or empty id throws IllegalArgumentException; FleetConfigCodec.decode turns that into
     * a format error for the whole document.
     */
    public ConfigProfile(String id, String name, Map<String, Object> values, boolean builtin) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("profile id must be non-empty");
        }
        this.id = id;
        // A null name falls back to the id, as for groups and pools.
        this.name = name == null ? id : name;
        // A null values map gives the empty map.
        this.values = ConfigMaps.copy(values);
        this.builtin = builtin;
    }

    public String id() { return id; }
    public String name() { return name; }
    /** Unmodifiable; {@code int[]} values are the profile's own copies. */
    public Map<String, Object> values() { return values; }
    public boolean builtin() { return builtin; }
}
