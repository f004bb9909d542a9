package xyz.torravia.multi.fleet;

/**
 * One per-account or per-character config value set on top of the profiles, tagged with where it
 * was set.
 */
public final class OverrideEntry {

    /** Where an override was set. */
    public enum Origin {
        /** Set from the host's fleet UI. */
        HOST
    }

    private final Object value;
    private final Origin origin;

    /** The value follows the config-map policy: Boolean, Integer, String or {@code int[]} (copied). */
    public OverrideEntry(Object value, Origin origin) {
        // Only the origin is checked here. The value's rules are enforced by the copy below.
        if (origin == null) {
            throw new IllegalArgumentException("origin must not be null");
        }
        this.value = ConfigMaps.copyValue("override", value);
        this.origin = origin;
    }

    /** The value; an {@code int[]} comes back as a fresh copy. */
    public Object value() {
        return value instanceof int[] ? ((int[]) value).clone() : value;
    }

    public Origin origin() {
        return origin;
    }

    /** Equal value ({@code int[]} by content) and equal origin. */
    public boolean sameAs(OverrideEntry other) {
        // Compares the stored values directly, without the copy value() would make.
        return other != null && origin == other.origin && ConfigMaps.sameValue(value, other.value);
    }
}
