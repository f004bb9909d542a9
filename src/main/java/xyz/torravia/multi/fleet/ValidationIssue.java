package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One problem the validator found.
 *
 * <p>The issue doesn't resolve itself — it carries {@link #fixes() per-slot deltas} that would
 * clear it, and leaves the choice to the caller.
 */
public final class ValidationIssue {

    public enum Severity {
        /** Blocks applying the patch. */
        ERROR,
        /** Does not block applying. */
        WARNING
    }

    private final String ruleId;
    private final Severity severity;
    private final int[] slots;
    private final List<String> keys;
    private final String message;
    private final Map<Integer, Map<String, Object>> fixes;

    ValidationIssue(String ruleId, Severity severity, int[] slots, List<String> keys, String message,
                    Map<Integer, Map<String, Object>> fixes) {
        this.ruleId = ruleId;
        this.severity = severity;
        // Null slots, keys or fixes throw NullPointerException here. The array is cloned, so the
        // caller can't change it afterwards.
        this.slots = slots.clone();
        this.keys = Collections.unmodifiableList(new ArrayList<String>(keys));
        this.message = message;
        Map<Integer, Map<String, Object>> copy = new LinkedHashMap<Integer, Map<String, Object>>();
        for (Map.Entry<Integer, Map<String, Object>> e : fixes.entrySet()) {
            copy.put(e.getKey(), ConfigMaps.copy(e.getValue()));
        }
        this.fixes = Collections.unmodifiableMap(copy);
    }

    /** Id of the rule that raised this issue. */
    public String ruleId() {
        return ruleId;
    }

    public Severity severity() {
        return severity;
    }

    /**
     * Only ERROR blocks. ScheduleRunner relies on this to decide whether a patch is withheld.
     */
    public boolean blocksApply() {
        return severity == Severity.ERROR;
    }

    /** Slots the issue involves. */
    public int[] slots() {
        // Clones on every call. involves() checks membership without allocating.
        return slots.clone();
    }

    public boolean involves(int slot) {
        for (int s : slots) {
            if (s == slot) return true;
        }
        return false;
    }

    /** Keys the issue is about. */
    public List<String> keys() {
        return keys;
    }

    public String message() {
        return message;
    }

    /** slot → {@code wireKey → value} that would clear the issue. */
    public Map<Integer, Map<String, Object>> fixes() {
        return fixes;
    }

    public Map<String, Object> fixFor(int slot) {
        Map<String, Object> f = fixes.get(slot);
        // A slot with no fix gets an empty map, never null.
        return f == null ? Collections.<String, Object>emptyMap() : f;
    }
}
