package xyz.torravia.multi.telemetry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The pure {@code host=} diagnostic field grammar: per-session facts (edition,
 * os, appVersion, and the fleet reliability field {@code fleetEvents=} for the
 * fleet36 edition) appended to the diag body.
 *
 * <ul>
 *   <li><b>Compact diag-body grammar</b> ({@link #render}): LF-delimited
 *       {@code key=value}, keys in a fixed order, the whole body capped at a
 *       byte budget — keys drop only from the tail when the cap would be
 *       exceeded, so oversize input never corrupts a remaining field.</li>
 *   <li><b>{@code fleetEvents=} entry grammar</b>: {@code <name>:<outcome>}
 *       entries joined by {@code ;}, carrying only the fixed
 *       {@link #FLEET_EVENT_NAMES} allowlist and a fixed outcome vocabulary. The
 *       per-slot ring ({@link DiagFleetEvents}) applies the same name allowlist
 *       at capture; this grammar checks names, outcomes and shape again.</li>
 * </ul>
 *
 * <p>Keys carry no {@code host.} prefix. Pure and stateless: safe from any
 * thread.</p>
 */
public final class DiagHostFields {
    public static final String KEY_EDITION = "edition";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_OS = "os";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_ENV = "env";
    public static final String KEY_SLOT = "slot";
    public static final String KEY_SESSIONS = "sessions";
    public static final String KEY_FLEET_EVENTS = "fleetEvents";

    /** The fixed fleetEvents trim window. */
    public static final int MAX_FLEET_EVENTS = 50;

    /** The fixed {@code slot=} / {@code sessions=} ceiling. */
    public static final int MAX_SLOT = 36;

    /** The exact FleetEvent-name allowlist. */
    public static final Set<String> FLEET_EVENT_NAMES = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(
            "agent.audit",
            "agent.command.needs_confirmation",
            "agent.command.rejected_missing_reason",
            "agent.patch.needs_confirmation",
            "alert.cleared",
            "alert.raised",
            "alert.transition",
            "auto.daily.load",
            "auto.daily.patch",
            "auto.daily.start",
            "kernel.command.apply",
            "kernel.command.rejected",
            "kernel.patch.apply",
            "kernel.slot.close",
            "kernel.slot.open",
            "kernel.stage.focus",
            "kernel.stage.set",
            "link.config_sync.conflict",
            "link.config_sync.pull",
            "link.config_sync.push",
            "link.config_sync.resolve",
            "link.control_plane",
            "link.device_link",
            "link.device_link.ack",
            "link.device_link.cancel",
            "link.device_link.cancelled_on_web",
            "link.device_link.confirmed",
            "link.device_link.create",
            "link.device_link.expired",
            "link.device_link.failed",
            "link.env.mismatch",
            "link.event",
            "login.batch.failed",
            "login.batch.skipped",
            "login.slot.complete",
            "login.slot.event",
            "login.slot.start",
            "rule.fire",
            "schedule.fire",
            "session.event",
            "session.login_state.change",
            "topology.change",
            "ui.account.action",
            "ui.account.clear_override",
            "ui.account.focus",
            "ui.account.login",
            "ui.accounts.bulk_command",
            "ui.accounts.bulk_profile",
            "ui.accounts.bulk_role",
            "ui.accounts.clear_selection",
            "ui.accounts.page",
            "ui.accounts.save_filter",
            "ui.accounts.select_filter",
            "ui.accounts.toggle_select",
            "ui.action",
            "ui.auto_config.apply_changes",
            "ui.auto_config.discard_changes",
            "ui.auto_config.edit_field",
            "ui.auto_config.select_group",
            "ui.auto_config.select_profile",
            "ui.auto_config.toggle_rule",
            "ui.auto_config.toggle_sell_item",
            "ui.config_sync.resolve_conflict",
            "ui.group.pause",
            "ui.link.cancel_batch",
            "ui.link.close_dialog",
            "ui.link.copy_url",
            "ui.link.open_history",
            "ui.link.open_on_device",
            "ui.link.open_web_accounts",
            "ui.link.open_web_slots",
            "ui.link.set_fill_pools",
            "ui.link.start_batch",
            "ui.login.all",
            "ui.navigate",
            "ui.onboarding.action",
            "ui.pause_all",
            "ui.pool.assign_bench",
            "ui.pool.change_activity",
            "ui.pool.close_add",
            "ui.pool.command",
            "ui.pool.create",
            "ui.pool.cycle",
            "ui.pool.login",
            "ui.pool.move_account",
            "ui.pool.move_to_leader",
            "ui.pool.open",
            "ui.pool.open_add",
            "ui.pool.open_member_swap",
            "ui.pool.pause",
            "ui.pool.promote_leader",
            "ui.pool.set_add_group",
            "ui.pool.set_add_template",
            "ui.pool.swap_add_slot",
            "ui.rescue.incident_action",
            "ui.rescue.open",
            "ui.shell.set_theater",
            "ui.solo.handover",
            "ui.solo.resume_auto",
            "ui.solo.select_inventory_tab",
            "ui.solo.select_loot_filter",
            "ui.solo.send_chat",
            "ui.tile.back_to_grid",
            "ui.tile.focus")));

    /** {@code edition=} values. */
    private static final Set<String> EDITIONS = Set.of("standard", "x3", "x6", "fleet36");

    /** {@code os=} values. */
    private static final Set<String> OPERATING_SYSTEMS = Set.of("macos", "windows", "linux", "android");

    /** {@code env=} values. */
    private static final Set<String> ENVIRONMENTS = Set.of("prod", "staging");

    /** The fixed key order of the compact diag body. */
    private static final List<String> KEY_ORDER = List.of(
            KEY_EDITION, KEY_APP_VERSION, KEY_OS, KEY_OS_VERSION, KEY_ENV,
            KEY_SLOT, KEY_SESSIONS, KEY_FLEET_EVENTS);

    /**
     * {@code appVersion=} grammar: a {@code major.minor.patch} core with an
     * optional bounded pre-release suffix ({@code 1.0.46}, {@code 2.4.0-beta}).
     */
    private static final Pattern APP_VERSION =
            Pattern.compile("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(-[a-z0-9.]{1,16})?$");

    /** {@code osVersion=} grammar — digits + dots only, length-bounded. */
    private static final Pattern OS_VERSION = Pattern.compile("^[0-9][0-9.]{0,15}$");

    /** {@code fleetEvents=} name grammar — the canonical dot-separated shape. */
    private static final Pattern FLEET_EVENT_NAME =
            Pattern.compile("^[a-z]+(\\.[a-z_]+){1,4}$");

    /** {@code fleetEvents=} entry grammar — {@code <name>:<outcome>}. */
    private static final Pattern FLEET_EVENT_ENTRY = Pattern.compile(
            "^([a-z]+(\\.[a-z_]+){1,4}):(OK|APPLIED|REJECTED_INVALID"
                    + "|REJECTED_STALE_REVISION|REJECTED_NEEDS_CONFIRMATION|DUPLICATE|FAILED|TIMEOUT"
                    + "|CANCELLED|EXPIRED|CONFLICT|SKIPPED_NOT_IN_GAME)$");

    /** IPv4 even inside a name-shaped value ({@code local.1.2.3.4}). */
    private static final Pattern IPV4 = Pattern.compile("\\b\\d{1,3}(\\.\\d{1,3}){3}\\b");

    /** An email shape inside a value — never host metadata. */
    private static final Pattern EMAIL = Pattern.compile("[^\\s@]+@[^\\s@]+\\.[^\\s@]+");

    /** Credential-assignment shape ({@code token:}/{@code password=}/{@code Bearer=}). */
    private static final Pattern CREDENTIAL =
            Pattern.compile("(?i)\\b(bearer|token|password|passwd|pwd)\\b\\s*[:=]");

    private DiagHostFields() {
    }

    /**
     * Renders the compact {@code host=} diag-body grammar:
     * {@code key=value\n} per surviving key, {@code fleetEvents=} rendered
     * only for the {@code fleet36} edition. Keys outside {@link #KEY_ORDER},
     * unknown values, and non-allowlisted entries are dropped; the cap drops
     * trailing keys only.
     *
     * @param fields     collected facts (the keys above, raw types allowed — grammar-checked here)
     * @param maxBytes   the diag-body byte cap
     * @return the rendered host block (empty when nothing survives)
     */
    public static String render(Map<String, ?> fields, int maxBytes) {
        // A non-positive byte cap renders nothing rather than an empty key set.
        if (fields == null || fields.isEmpty() || maxBytes <= 0) return "";
        Map<String, String> accepted = new LinkedHashMap<>();
        putEnum(accepted, KEY_EDITION, fields.get(KEY_EDITION), EDITIONS);
        putPattern(accepted, KEY_APP_VERSION, fields.get(KEY_APP_VERSION), APP_VERSION);
        putEnum(accepted, KEY_OS, fields.get(KEY_OS), OPERATING_SYSTEMS);
        putPattern(accepted, KEY_OS_VERSION, fields.get(KEY_OS_VERSION), OS_VERSION);
        putEnum(accepted, KEY_ENV, fields.get(KEY_ENV), ENVIRONMENTS);
        putBoundedInt(accepted, KEY_SLOT, fields.get(KEY_SLOT));
        putBoundedInt(accepted, KEY_SESSIONS, fields.get(KEY_SESSIONS));
        // fleetEvents is a fleet-edition reliability field: only the accepted
        // fleet36 edition value renders it, independent of key arrival order.
        String edition = accepted.get(KEY_EDITION);
        // fleetEvents depends on the accepted edition, so an edition value that failed its grammar
        // also suppresses fleetEvents.
        String fleetEntry = fleetEvents(fields.get(KEY_FLEET_EVENTS), edition);
        if (fleetEntry != null) accepted.put(KEY_FLEET_EVENTS, fleetEntry);
        return fit(accepted, maxBytes);
    }

    /** True when the event name is allowlisted + canonically shaped. */
    public static boolean isFleetEventName(String name) {
        // The shape check and the set check must both pass; the set alone already implies the
        // shape for every listed name.
        return name != null && FLEET_EVENT_NAME.matcher(name).matches()
                && FLEET_EVENT_NAMES.contains(name);
    }

    /** True when the value carries IP/email/credential content. */
    public static boolean looksSensitive(String value) {
        return value != null && (IPV4.matcher(value).find() || EMAIL.matcher(value).find()
                || CREDENTIAL.matcher(value).find());
    }

    private static void putEnum(Map<String, String> out, String key, Object raw, Set<String> allowed) {
        String value = text(raw);
        if (value != null && allowed.contains(value)) out.put(key, value);
    }

    private static void putPattern(Map<String, String> out, String key, Object raw, Pattern shape) {
        String value = text(raw);
        if (value != null && shape.matcher(value).matches()) out.put(key, value);
    }

    private static void putBoundedInt(Map<String, String> out, String key, Object raw) {
        // Integral Numbers become their long text; fractional values such as 3.5 are rejected,
        // while 3.0 is accepted as "3".
        String value = raw instanceof Number n
                ? (n.longValue() == n.doubleValue() ? Long.toString(n.longValue()) : null)
                : text(raw);
        if (value == null) return;
        int slot;
        try {
            // Values beyond int range throw here and are dropped instead of being clamped.
            slot = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return;
        }
        // The parsed value is re-rendered, so input such as "+07" is emitted as "7".
        if (slot >= 1 && slot <= MAX_SLOT) out.put(key, Integer.toString(slot));
    }

    /**
     * Filters the raw fleetEvents value through the exact allowlist grammar,
     * trims to {@link #MAX_FLEET_EVENTS} (newest-last order preserved), and
     * re-renders the value. Returns {@code null} unless the edition is fleet36
     * and at least one entry survives.
     */
    private static String fleetEvents(Object raw, String edition) {
        String csv = text(raw);
        // Grammar and sensitivity checks on the whole raw string run first; one IP-shaped
        // substring rejects the entire field.
        if (csv == null || !"fleet36".equals(edition)) return null;
        List<String> kept = new ArrayList<>();
        // String.split drops trailing empty pieces, and empty middle pieces from ";;" are skipped
        // below.
        for (String entry : csv.split(";")) {
            if (entry.isEmpty() || !FLEET_EVENT_ENTRY.matcher(entry).matches()) continue;
            int colon = entry.indexOf(':');
            // The regex proves a colon exists, and the name cannot contain one, so the first colon
            // separates name from outcome.
            if (!isFleetEventName(entry.substring(0, colon))) continue;
            kept.add(entry);
        }
        if (kept.isEmpty()) return null;
        // Only the newest 50 entries are kept; with 60 accepted entries, entries 11 through 60
        // survive in order.
        List<String> window = kept.size() > MAX_FLEET_EVENTS
                ? kept.subList(kept.size() - MAX_FLEET_EVENTS, kept.size()) : kept;
        StringBuilder out = new StringBuilder();
        for (String entry : window) out.append(entry).append(';');
        return out.toString();
    }

    /** Emits accepted keys in the fixed order, dropping from the tail to fit. */
    private static String fit(Map<String, String> accepted, int maxBytes) {
        List<String> lines = new ArrayList<>(accepted.size());
        for (String key : KEY_ORDER) {
            String value = accepted.get(key);
            if (value != null) lines.add(key + "=" + value + "\n");
        }
        // Bytes are counted as UTF-8, not chars, so multibyte values use more of the budget;
        // removal stops at the first fit, so a large late field can drop earlier-ordered keys
        // after it only.
        while (!lines.isEmpty() && bytes(lines) > maxBytes) {
            // fleetEvents is last in KEY_ORDER, so it is the first key removed when over budget.
            lines.remove(lines.size() - 1); // cap drops trailing keys only
        }
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(line);
        return out.toString();
    }

    private static int bytes(List<String> lines) {
        int total = 0;
        for (String line : lines) total += line.getBytes(StandardCharsets.UTF_8).length;
        return total;
    }

    /** Bounded text coercion — rejects control characters, oversized and sensitive input. */
    private static String text(Object raw) {
        if (raw == null) return null;
        String value = raw.toString();
        // The 4096-char limit bounds regex work on hostile input before any pattern runs.
        if (value.isEmpty() || value.length() > 4096) return null;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Any character below space, including tab, LF and CR, rejects the value, so no value
            // can inject an extra key line.
            if (ch < 0x20 || ch == 0x7F) return null; // control chars split/forge lines
        }
        // Sensitive content rejects the whole value instead of being masked.
        return looksSensitive(value) ? null : value;
    }
}
