package xyz.torravia.multi.fleet;

import java.util.Arrays;
import java.util.Map;

import xyz.torravia.multi.control.ConfigValues;

/**
 * The fleet layer's entry to the flat key→value config maps. Copying and key checks are the
 * control layer's {@link ConfigValues} policy (Boolean, Integer, String or {@code int[]}, with
 * {@code int[]} cloned); this class adds the content comparison the topology needs.
 */
public final class ConfigMaps {

    private ConfigMaps() {
    }

    /** Unmodifiable defensive copy; null and empty give the empty map. */
    public static Map<String, Object> copy(Map<String, Object> values) {
        return ConfigValues.immutableCopy(values);
    }

    /** Same keys with equal values, {@code int[]} compared by content; null equals empty. */
    public static boolean sameMap(Map<String, Object> a, Map<String, Object> b) {
        // A null map counts as size zero, so null and an empty map compare equal without either
        // being touched.
        int sizeA = a == null ? 0 : a.size();
        int sizeB = b == null ? 0 : b.size();
        if (sizeA != sizeB) {
            return false;
        }
        if (sizeA == 0) {
            return true;
        }
        // Equal sizes plus every key of a found in b means the key sets match. b is non-null here
        // because sizeB is above zero.
        for (Map.Entry<String, Object> e : a.entrySet()) {
            if (!b.containsKey(e.getKey()) || !sameValue(e.getValue(), b.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** Returns the key; throws IllegalArgumentException for a null or empty key. */
    public static String requireKey(String key) {
        return ConfigValues.requireKey(key);
    }

    /** One config value copied under the same policy as {@link #copy}. */
    static Object copyValue(String key, Object value) {
        return ConfigValues.copyValue(key, value);
    }

    /**
     * Arrays compare by identity under equals, so int[] needs Arrays.equals. A mixed pair, such as
     * int[] against Integer, falls through to equals and differs.
     */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }
}
