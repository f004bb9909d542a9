/*
 * Turns a TopologySnapshot into one JSON document and back. encode walks the snapshot section by
 * section (groups, pools, profiles, filters, role presets, overrides) and appends to one
 * StringBuilder through small writers for schedules, commands, rules, value maps and text maps,
 * always in a fixed field order. decode parses with libGDX's JsonReader, checks that the root is
 * an object whose format is 1, then rebuilds each section through typed readers (array, object,
 * text, string, integer, bool, constant) that throw FleetConfigFormatException on a wrong shape.
 * Topology rules are left to the model constructors; their IllegalArgumentException is rethrown as
 * FleetConfigFormatException, so callers handle one checked exception.
 */
package xyz.torravia.multi.fleet;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.telemetry.JsonLines;

/**
 * The fleet config document: one JSON object holding a whole {@link TopologySnapshot}. The same
 * text is saved under the data dir and synced with the web ({@code RemoteConfig.docJson()}).
 *
 * <pre>
 * {"format":1,
 *  "groups":[{"id","name","pools":[poolId…],"profile","schedule":[block…],"rules":[rule…]}],
 *  "pools":[{"id","name","slots":[{"account","role"}],"profile","schedule":[block…],"anchor"}],
 *  "profiles":[{"id","name","builtin","values":{key:value}}],
 *  "filters":[{"id","name","criteria":{key:"text"}}],
 *  "rolePresets":{"LEADER":{key:value},…},
 *  "overrides":{characterKey:{key:{"value":value,"origin":"HOST"}}}}
 * block = {"id","label","start","end","values","onStart":[cmd…],"onEnd":[cmd…],"profile"}
 * cmd   = {"type":AutoCommandType,"args":{name:"text"}}
 * rule  = {"id","name","enabled","locked","trigger","actions":[action…],"reason","cooldownMs"}
 * trigger = {"kind":"ALERT","cause"} | {"kind":"SNAPSHOT","metric","comparison","threshold"}
 * action  = {"kind":"COMMAND","type","args"} | {"kind":"RECONNECT"}
 * </pre>
 *
 * Config values are JSON booleans, integers, strings or integer arrays ({@code int[]}); minutes
 * are minutes of the day. Optional texts are null when absent. Encoding is deterministic, so a
 * decoded document encodes back to the same text.
 */
public final class FleetConfigCodec {

    /** The document format this codec writes and reads. */
    public static final int FORMAT = 1;

    /**
     * Static methods only; no instances.
     */
    private FleetConfigCodec() {
    }

    // ---- encode ---------------------------------------------------------------

    public static String encode(TopologySnapshot topology) {
        // The capacity is only a starting size; the builder grows for larger topologies.
        StringBuilder out = new StringBuilder(4096);
        // format is written first, and decode refuses any document whose format is not exactly
        // FORMAT.
        out.append("{\"format\":").append(FORMAT).append(",\"groups\":[");
        // Groups, their pool ids and their rules are written in list order, which decode keeps, so
        // a round trip preserves order.
        List<FleetGroup> groups = topology.groups();
        for (int i = 0; i < groups.size(); i++) {
            FleetGroup g = groups.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":"); quote(out, g.id());
            out.append(",\"name\":"); quote(out, g.name());
            out.append(",\"pools\":[");
            for (int p = 0; p < g.poolIds().size(); p++) {
                if (p > 0) out.append(',');
                quote(out, g.poolIds().get(p));
            }
            // A null profile id comes out as JSON null through quote, and decode's text() reads it
            // back as null.
            out.append("],\"profile\":"); quote(out, g.profileId());
            out.append(",\"schedule\":"); schedule(out, g.schedule());
            out.append(",\"rules\":[");
            for (int r = 0; r < g.rules().size(); r++) {
                if (r > 0) out.append(',');
                rule(out, g.rules().get(r));
            }
            out.append("]}");
        }
        out.append("],\"pools\":[");
        List<FleetPool> pools = topology.pools();
        for (int i = 0; i < pools.size(); i++) {
            FleetPool p = pools.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":"); quote(out, p.id());
            out.append(",\"name\":"); quote(out, p.name());
            out.append(",\"slots\":[");
            for (int s = 0; s < p.slots().size(); s++) {
                PoolSlot seat = p.slots().get(s);
                if (s > 0) out.append(',');
                out.append("{\"account\":"); quote(out, seat.accountId());
                // The role is written by enum constant name and read back by exact name in
                // constant(), so renaming a PartyRole constant makes older documents fail to
                // decode.
                out.append(",\"role\":"); quote(out, seat.role().name());
                out.append('}');
            }
            out.append("],\"profile\":"); quote(out, p.profileId());
            out.append(",\"schedule\":"); schedule(out, p.schedule());
            out.append(",\"anchor\":"); quote(out, p.anchor());
            out.append('}');
        }
        out.append("],\"profiles\":[");
        List<ConfigProfile> profiles = topology.profiles();
        for (int i = 0; i < profiles.size(); i++) {
            ConfigProfile p = profiles.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":"); quote(out, p.id());
            out.append(",\"name\":"); quote(out, p.name());
            // Written as a bare true or false, because decode's bool() accepts only a JSON boolean
            // and refuses a missing field.
            out.append(",\"builtin\":").append(p.builtin());
            out.append(",\"values\":"); values(out, p.values());
            out.append('}');
        }
        out.append("],\"filters\":[");
        List<AccountFilter> filters = topology.filters();
        for (int i = 0; i < filters.size(); i++) {
            AccountFilter f = filters.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":"); quote(out, f.id());
            out.append(",\"name\":"); quote(out, f.name());
            out.append(",\"criteria\":"); texts(out, f.criteria());
            out.append('}');
        }
        out.append("],\"rolePresets\":{");
        boolean first = true;
        // Roles go out in PartyRole declaration order rather than map order, which keeps the
        // preset section deterministic.
        for (PartyRole role : PartyRole.values()) {
            Map<String, Object> preset = topology.rolePreset(role);
            // Empty presets are left out; decoding gives every missing role an empty preset.
            if (preset == null || preset.isEmpty()) continue;
            if (!first) out.append(',');
            first = false;
            quote(out, role.name());
            out.append(':');
            values(out, preset);
        }
        // Characters follow overriddenCharacters() order and their keys follow map iteration
        // order, so the output is only as stable as those orders.
        out.append("},\"overrides\":{");
        first = true;
        for (String character : topology.overriddenCharacters()) {
            if (!first) out.append(',');
            first = false;
            quote(out, character);
            out.append(":{");
            boolean firstKey = true;
            for (Map.Entry<String, OverrideEntry> e : topology.overridesOf(character).entrySet()) {
                if (!firstKey) out.append(',');
                firstKey = false;
                quote(out, e.getKey());
                out.append(":{\"value\":");
                // Each override stores its value and the name of its origin constant; decode needs
                // both.
                value(out, e.getValue().value());
                out.append(",\"origin\":");
                quote(out, e.getValue().origin().name());
                out.append('}');
            }
            out.append('}');
        }
        // The first brace closes the overrides object and the second closes the root object.
        return out.append("}}").toString();
    }

    /**
     * Always written as an array, so an empty schedule gives [] rather than null.
     */
    private static void schedule(StringBuilder out, Schedule schedule) {
        out.append('[');
        List<ScheduleBlock> blocks = schedule.blocks();
        for (int i = 0; i < blocks.size(); i++) {
            ScheduleBlock b = blocks.get(i);
            if (i > 0) out.append(',');
            out.append("{\"id\":"); quote(out, b.id());
            out.append(",\"label\":"); quote(out, b.label());
            // Start and end are bare integers; decode refuses them if missing or outside the int
            // range.
            out.append(",\"start\":").append(b.startMinute());
            out.append(",\"end\":").append(b.endMinute());
            out.append(",\"values\":"); values(out, b.values());
            out.append(",\"onStart\":"); commands(out, b.onStart());
            out.append(",\"onEnd\":"); commands(out, b.onEnd());
            out.append(",\"profile\":"); quote(out, b.profileId());
            out.append('}');
        }
        out.append(']');
    }

    /**
     * Each command is written as its type name plus an args object of text values, in list order.
     */
    private static void commands(StringBuilder out, List<ScheduleCommand> commands) {
        out.append('[');
        for (int i = 0; i < commands.size(); i++) {
            if (i > 0) out.append(',');
            out.append("{\"type\":"); quote(out, commands.get(i).type().name());
            out.append(",\"args\":"); texts(out, commands.get(i).args());
            out.append('}');
        }
        out.append(']');
    }

    /**
     * Writes the cause only for an ALERT trigger; any other kind gets metric, comparison and
     * threshold, which is how decode reads it back.
     */
    private static void rule(StringBuilder out, ReactiveRule r) {
        out.append("{\"id\":"); quote(out, r.id());
        out.append(",\"name\":"); quote(out, r.name());
        out.append(",\"enabled\":").append(r.enabled());
        out.append(",\"locked\":").append(r.locked());
        RuleTrigger t = r.trigger();
        out.append(",\"trigger\":{\"kind\":"); quote(out, t.kind().name());
        if (t.kind() == RuleTrigger.Kind.ALERT) {
            out.append(",\"cause\":"); quote(out, t.cause().name());
        } else {
            out.append(",\"metric\":"); quote(out, t.metric().name());
            out.append(",\"comparison\":"); quote(out, t.comparison().name());
            out.append(",\"threshold\":").append(t.threshold());
        }
        out.append("},\"actions\":[");
        for (int i = 0; i < r.actions().size(); i++) {
            RuleAction a = r.actions().get(i);
            if (i > 0) out.append(',');
            out.append("{\"kind\":"); quote(out, a.kind().name());
            // Only a COMMAND action carries a type and args; any other kind, such as RECONNECT, is
            // written as its kind alone.
            if (a.kind() == RuleAction.Kind.COMMAND) {
                out.append(",\"type\":"); quote(out, a.type().name());
                out.append(",\"args\":"); texts(out, a.args());
            }
            out.append('}');
        }
        out.append("],\"reason\":"); quote(out, r.reason());
        // Written as a bare number; decode accepts only an integer JSON value here.
        out.append(",\"cooldownMs\":").append(r.cooldownMs());
        out.append('}');
    }

    /**
     * Keys are written in the map's iteration order, so determinism depends on the maps that hold
     * the values.
     */
    private static void values(StringBuilder out, Map<String, Object> values) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!first) out.append(',');
            first = false;
            quote(out, e.getKey());
            out.append(':');
            value(out, e.getValue());
        }
        out.append('}');
    }

    /**
     * An int[] becomes a JSON array of numbers, for example {3, 7} becomes [3,7], which decode's
     * value() turns back into an int[].
     */
    private static void value(StringBuilder out, Object value) {
        if (value instanceof int[]) {
            int[] ints = (int[]) value;
            out.append('[');
            for (int i = 0; i < ints.length; i++) {
                if (i > 0) out.append(',');
                out.append(ints[i]);
            }
            out.append(']');
        } else if (value instanceof String) {
            quote(out, (String) value);
        } else {
            // Boolean or Integer: the config-map policy admits nothing else.
            out.append(value);
        }
    }

    /**
     * A map of texts becomes a JSON object whose values are all quoted strings.
     */
    private static void texts(StringBuilder out, Map<String, String> texts) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<String, String> e : texts.entrySet()) {
            if (!first) out.append(',');
            first = false;
            quote(out, e.getKey());
            out.append(':');
            quote(out, e.getValue());
        }
        out.append('}');
    }

    /** JSON string literal, or {@code null} for null. */
    private static void quote(StringBuilder out, String text) {
        // All string output, keys included, goes through the shared JsonLines escaping, so encode
        // and the telemetry lines quote text the same way.
        JsonLines.quote(out, text);
    }

    // ---- decode ---------------------------------------------------------------

    /**
     * @throws FleetConfigFormatException when the text is not a format-1 document, or when what it
     *         describes breaks a topology rule (unknown profile or pool, an account in two pools…)
     */
    public static TopologySnapshot decode(String json) throws FleetConfigFormatException {
        // Checked first, so a null document fails with a clear message and never reaches the
        // parser.
        if (json == null) {
            throw new FleetConfigFormatException("no document");
        }
        JsonValue root;
        try {
            // A parse failure keeps the SerializationException as the cause for diagnosis.
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            throw new FleetConfigFormatException("document is not JSON", e);
        }
        // Arrays, strings and numbers are refused as a root; only an object can hold the sections.
        if (root == null || !root.isObject()) {
            throw new FleetConfigFormatException("document is not a JSON object");
        }
        JsonValue format = root.get("format");
        // The format must be an integer equal to FORMAT, so a string such as "1" or a fractional
        // number is refused.
        if (format == null || !format.isLong() || format.asLong() != FORMAT) {
            throw new FleetConfigFormatException("unsupported document format");
        }
        // One try block covers every constructor call, so any IllegalArgumentException from the
        // model becomes a format error.
        try {
            List<FleetGroup> groups = new ArrayList<>();
            for (JsonValue g : array(root, "groups")) {
                List<String> poolIds = new ArrayList<>();
                // array() lets strings and objects through, and string() then refuses an object
                // where a pool id is expected.
                for (JsonValue id : array(g, "pools")) poolIds.add(string(id, "pool id"));
                List<ReactiveRule> rules = new ArrayList<>();
                for (JsonValue r : array(g, "rules")) rules.add(rule(r));
                // A missing text field arrives as null, so what a missing id or name means is
                // decided by the FleetGroup constructor.
                groups.add(new FleetGroup(text(g, "id"), text(g, "name"), poolIds,
                        text(g, "profile"), schedule(g), rules));
            }
            List<FleetPool> pools = new ArrayList<>();
            for (JsonValue p : array(root, "pools")) {
                List<PoolSlot> seats = new ArrayList<>();
                for (JsonValue s : array(p, "slots")) {
                    // The role is required: a missing one reaches constant() as null and fails
                    // with "unknown PartyRole: null".
                    seats.add(new PoolSlot(text(s, "account"), constant(PartyRole.class, text(s, "role"))));
                }
                pools.add(new FleetPool(text(p, "id"), text(p, "name"), seats, text(p, "profile"),
                        schedule(p), text(p, "anchor")));
            }
            List<ConfigProfile> profiles = new ArrayList<>();
            for (JsonValue p : array(root, "profiles")) {
                // A missing values object gives an empty map, but builtin must be present as a
                // boolean.
                profiles.add(new ConfigProfile(text(p, "id"), text(p, "name"), values(p.get("values")),
                        bool(p, "builtin")));
            }
            List<AccountFilter> filters = new ArrayList<>();
            for (JsonValue f : array(root, "filters")) {
                filters.add(new AccountFilter(text(f, "id"), text(f, "name"), texts(f.get("criteria"))));
            }
            // Roles missing from the document are simply not put here; a duplicate role key
            // replaces the earlier entry.
            Map<PartyRole, Map<String, Object>> presets = new EnumMap<>(PartyRole.class);
            for (JsonValue e : object(root, "rolePresets")) {
                // Each member name must be a PartyRole constant name, and its value must be an
                // object or null.
                presets.put(constant(PartyRole.class, e.name), values(e));
            }
            Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
            for (JsonValue character : object(root, "overrides")) {
                Map<String, OverrideEntry> entries = new LinkedHashMap<>();
                // A null name makes object() read the character's own members, and a failure
                // message then uses the character key.
                for (JsonValue e : object(character, null)) {
                    if (!e.isObject()) throw new FleetConfigFormatException("override " + e.name + " is not an object");
                    // The value is required: value() refuses a missing one, and the origin must
                    // name an OverrideEntry.Origin constant.
                    entries.put(e.name, new OverrideEntry(value(e.get("value"), e.name),
                            constant(OverrideEntry.Origin.class, text(e, "origin"))));
                }
                overrides.put(character.name, entries);
            }
            // LinkedHashMaps and lists keep document order, so encoding the result gives members
            // in the order they were read.
            return new TopologySnapshot(groups, pools, profiles, filters, presets, overrides);
        } catch (IllegalArgumentException e) {
            // The model's own constructors reject what breaks a topology rule.
            throw new FleetConfigFormatException("document breaks a topology rule: " + e.getMessage(), e);
        }
    }

    private static Schedule schedule(JsonValue owner) throws FleetConfigFormatException {
        List<ScheduleBlock> blocks = new ArrayList<>();
        for (JsonValue b : array(owner, "schedule")) {
            // Start and end are required integers, while the values, command lists and profile may
            // be absent.
            blocks.add(new ScheduleBlock(text(b, "id"), text(b, "label"), integer(b.get("start"), "start"),
                    integer(b.get("end"), "end"), values(b.get("values")), commands(b, "onStart"),
                    commands(b, "onEnd"), text(b, "profile")));
        }
        return new Schedule(blocks);
    }

    /**
     * An absent or null command list gives an empty list, and each command needs a known type.
     */
    private static List<ScheduleCommand> commands(JsonValue block, String name) throws FleetConfigFormatException {
        List<ScheduleCommand> out = new ArrayList<>();
        for (JsonValue c : array(block, name)) {
            out.add(new ScheduleCommand(constant(AutoCommandType.class, text(c, "type")), texts(c.get("args"))));
        }
        return out;
    }

    /**
     * The trigger must be an object; its kind decides which further fields are read.
     */
    private static ReactiveRule rule(JsonValue r) throws FleetConfigFormatException {
        JsonValue t = r.get("trigger");
        if (t == null || !t.isObject()) throw new FleetConfigFormatException("rule without a trigger");
        RuleTrigger trigger;
        // Any known kind other than ALERT is read as a snapshot trigger, which needs metric,
        // comparison and threshold.
        if (constant(RuleTrigger.Kind.class, text(t, "kind")) == RuleTrigger.Kind.ALERT) {
            trigger = RuleTrigger.alert(constant(AlertCause.class, text(t, "cause")));
        } else {
            trigger = RuleTrigger.snapshot(constant(RuleTrigger.Metric.class, text(t, "metric")),
                    constant(RuleTrigger.Comparison.class, text(t, "comparison")),
                    integer(t.get("threshold"), "threshold"));
        }
        List<RuleAction> actions = new ArrayList<>();
        for (JsonValue a : array(r, "actions")) {
            // RECONNECT gives a reconnect action, and any other known kind is read as a command,
            // which needs a type and takes optional args.
            actions.add(constant(RuleAction.Kind.class, text(a, "kind")) == RuleAction.Kind.RECONNECT
                    ? RuleAction.reconnect()
                    : RuleAction.command(constant(AutoCommandType.class, text(a, "type")), texts(a.get("args"))));
        }
        JsonValue cooldown = r.get("cooldownMs");
        // The cooldown is required and kept as a long without the int range check that other
        // numbers get.
        if (cooldown == null || !cooldown.isLong()) throw new FleetConfigFormatException("rule cooldown is not a number");
        return new ReactiveRule(text(r, "id"), text(r, "name"), bool(r, "enabled"), bool(r, "locked"),
                trigger, actions, text(r, "reason"), cooldown.asLong());
    }

    private static Map<String, Object> values(JsonValue object) throws FleetConfigFormatException {
        Map<String, Object> out = new LinkedHashMap<>();
        // Absent or null gives an empty map; a duplicate key in the object keeps the later value.
        if (object == null || object.isNull()) return out;
        if (!object.isObject()) throw new FleetConfigFormatException("values is not an object");
        for (JsonValue e = object.child; e != null; e = e.next) {
            out.put(e.name, value(e, e.name));
        }
        return out;
    }

    /** Boolean, int, string or int array; anything else (null, fraction, object) is refused. */
    private static Object value(JsonValue v, String key) throws FleetConfigFormatException {
        // A missing value is refused rather than treated as a default.
        if (v == null) throw new FleetConfigFormatException("value of " + key + " is missing");
        if (v.isBoolean()) return v.asBoolean();
        if (v.isString()) return v.asString();
        // Whole numbers become Integer after a range check, so 3000000000 is refused rather than
        // wrapped.
        if (v.isLong()) return integer(v, key);
        if (v.isArray()) {
            // The array is sized from the element count, and each element must itself be an int,
            // so [1,"a"] is refused.
            int[] ints = new int[v.size];
            int i = 0;
            for (JsonValue e = v.child; e != null; e = e.next) ints[i++] = integer(e, key);
            return ints;
        }
        // JSON null, fractional numbers and objects all end here.
        throw new FleetConfigFormatException("value of " + key + " is not a config value");
    }

    private static Map<String, String> texts(JsonValue object) throws FleetConfigFormatException {
        Map<String, String> out = new LinkedHashMap<>();
        if (object == null || object.isNull()) return out;
        if (!object.isObject()) throw new FleetConfigFormatException("texts is not an object");
        // Each member must be a JSON string; a number or boolean is refused, not turned into text.
        for (JsonValue e = object.child; e != null; e = e.next) out.put(e.name, string(e, e.name));
        return out;
    }

    private static int integer(JsonValue v, String what) throws FleetConfigFormatException {
        // Fractions are refused by isLong(), and values outside the int range by the bounds, for
        // example 2147483648.
        if (v == null || !v.isLong() || v.asLong() < Integer.MIN_VALUE || v.asLong() > Integer.MAX_VALUE) {
            throw new FleetConfigFormatException(what + " is not an integer");
        }
        return (int) v.asLong();
    }

    private static String string(JsonValue v, String what) throws FleetConfigFormatException {
        if (v == null || !v.isString()) throw new FleetConfigFormatException(what + " is not a string");
        return v.asString();
    }

    /** An optional text field: null when absent or null. */
    private static String text(JsonValue owner, String name) throws FleetConfigFormatException {
        // Absent and JSON null are both read as null; any other non-string, such as 5, fails in
        // string().
        JsonValue v = owner.get(name);
        if (v == null || v.isNull()) return null;
        return string(v, name);
    }

    private static boolean bool(JsonValue owner, String name) throws FleetConfigFormatException {
        JsonValue v = owner.get(name);
        // Absent or non-boolean fails, so booleans are never defaulted.
        if (v == null || !v.isBoolean()) throw new FleetConfigFormatException(name + " is not a boolean");
        return v.asBoolean();
    }

    /** The elements of an array field; an absent or null field is an empty list. */
    private static List<JsonValue> array(JsonValue owner, String name) throws FleetConfigFormatException {
        // Also guards nested reads: a string element handed on as a group or pool fails here with
        // "entry is not an object".
        if (!owner.isObject()) throw new FleetConfigFormatException("entry is not an object");
        JsonValue v = owner.get(name);
        List<JsonValue> out = new ArrayList<>();
        if (v == null || v.isNull()) return out;
        if (!v.isArray()) throw new FleetConfigFormatException(name + " is not a list");
        for (JsonValue e = v.child; e != null; e = e.next) {
            // Only objects and strings pass; numbers, booleans, nested arrays and nulls in a list
            // are refused.
            if (!e.isObject() && !e.isString()) throw new FleetConfigFormatException(name + " holds a malformed entry");
            out.add(e);
        }
        return out;
    }

    /** The members of an object field (or of {@code owner} itself for a null name). */
    private static List<JsonValue> object(JsonValue owner, String name) throws FleetConfigFormatException {
        // A null name means the members of owner itself, as used for each character's overrides.
        JsonValue v = name == null ? owner : owner.get(name);
        List<JsonValue> out = new ArrayList<>();
        if (v == null || v.isNull()) return out;
        // For a nested object the message names the owner member, such as the character key,
        // instead of a field name.
        if (!v.isObject()) throw new FleetConfigFormatException((name == null ? owner.name : name) + " is not an object");
        for (JsonValue e = v.child; e != null; e = e.next) out.add(e);
        return out;
    }

    /**
     * Matching is exact and case-sensitive over the enum's constants, and a null name gives
     * "unknown <Type>: null".
     */
    private static <E extends Enum<E>> E constant(Class<E> type, String name) throws FleetConfigFormatException {
        if (name != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equals(name)) return e;
            }
        }
        throw new FleetConfigFormatException("unknown " + type.getSimpleName() + ": " + name);
    }
}
