package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable-copy policy for the flat key→value config payloads. Values are
 * Boolean, Integer, String or {@code int[]}; nothing else is accepted.
 */
public final class ConfigValues {

  private ConfigValues() {
  }

  /**
   * Defensive copy of a flat map: keys must be non-empty, int[] values are
   * cloned, scalars (String/Boolean/Integer) are kept as-is. Anything else is
   * rejected.
   */
  public static Map<String, Object> immutableCopy(Map<String, Object> source) {
    if (source == null || source.isEmpty()) {
      return Collections.emptyMap();
    }
    // Sized at twice the entry count so filling the copy never rehashes at the default 0.75 load
    // factor.
    Map<String, Object> copy = new LinkedHashMap<>(source.size() * 2);
    for (Map.Entry<String, Object> e : source.entrySet()) {
      // The key is checked before its value; a null value then fails in copyValue.
      copy.put(requireKey(e.getKey()), copyValue(e.getKey(), e.getValue()));
    }
    return Collections.unmodifiableMap(copy);
  }

  public static String requireKey(String key) {
    if (key == null || key.isEmpty()) {
      throw new IllegalArgumentException("config key must be non-empty");
    }
    return key;
  }

  public static Object copyValue(String key, Object value) {
    // The clone keeps the caller's later edits to the array out of the copy.
    if (value instanceof int[]) {
      return ((int[]) value).clone();
    }
    if (value instanceof Boolean || value instanceof Integer || value instanceof String) {
      return value;
    }
    // Long, Double, null and any other type throw; for example, a value of 5L is rejected.
    throw new IllegalArgumentException("unsupported value type for " + key + ": "
        + (value == null ? "null" : value.getClass().getName()));
  }
}
