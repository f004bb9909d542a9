/*
 * Parses a HUD catalog JSON string into an unmodifiable tree of elements and their animation
 * states, and throws HudCatalogException carrying a dotted path to the field at fault when the
 * input breaks a rule. parse checks the root fields and hands each entry of the elements array to
 * parseElement. parseElement validates size, anchor, input kind and states, building atlas states
 * before reverse states so a reverseOf may name a state declared later. Small require/optional
 * helpers read typed fields and thread the path string into their messages. The static pair
 * elementIdFor and layoutIdsFor map between element ids and HudLayout slot indexes, and parse uses
 * that mapping to stop two elements painting one slot.
 */
package s3.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import s3.xyz.torravia.ui.HudLayout;

/**
 * The HUD catalog (hud-catalog.json schema 1), parsed strictly. The draw
 * path only reads the structure built here.
 *
 * Load rules: schemaVersion must be 1, pixelDensity is 1..8, element ids are
 * unique and known (HudLayout elements or overlay-only ids), each HudLayout
 * slot is covered at most once, every element has an idle state, frame
 * indexes are row-major cells inside rows x cols and not repeated, duplicate
 * JSON keys are rejected, and atlas paths are relative lower-case .png.
 */
public final class HudCatalog {
    /**
     * The only schemaVersion parse accepts; any other value fails before version, pixelDensity or
     * elements are read.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Read from provenance.artApproval, where "pending-user-review" and "approved" map to these
     * values and any other string fails the load.
     */
    public enum Approval { PENDING_USER_REVIEW, APPROVED }

    /** Which kind of input an element takes. */
    public enum InputKind { NAV, FLAG, ACTION, NONE }

    /**
     * One animation state of an element: atlas states own their grid and clip, while reverse
     * states copy atlas, grid, design size and approval from the state they reverse and own only
     * their clip.
     */
    public static final class State {
        public final String id;
        public final String atlas;
        /**
         * Atlas grid of rows x cols cells, each frameWidth x frameHeight, all at least 1; clip
         * frame indexes are row-major cells of this grid.
         */
        public final int rows, cols, frameWidth, frameHeight;
        /**
         * Defaults to the element's logicalSize when designSize is absent; otherwise both are
         * finite and greater than zero.
         */
        public final float designWidth, designHeight;
        public final FrameClip clip;
        /**
         * When set, holds the id of the state whose clip was reversed; parseElement requires the
         * release state's value to be "press".
         */
        public final String reverseOf;    // null for real atlas states
        public final Approval approval;

        State(String id, String atlas, int rows, int cols, int fw, int fh,
              float designWidth, float designHeight,
              FrameClip clip, String reverseOf, Approval approval) {
            this.id = id;
            this.atlas = atlas;
            this.rows = rows;
            this.cols = cols;
            this.frameWidth = fw;
            this.frameHeight = fh;
            this.designWidth = designWidth;
            this.designHeight = designHeight;
            this.clip = clip;
            this.reverseOf = reverseOf;
            this.approval = approval;
        }
    }

    /** A drawable slice's non-stretching inset bands (catalog nineSlice). */
    public static final class NineSlice {
        /**
         * Each band is a non-negative integer, and parseNineSlice refuses all four being zero.
         */
        public final int left, right, top, bottom;
        NineSlice(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * A loaded element: logicalSize is positive, each anchor axis is in 0..1 (0.5 by default),
     * input is NONE when absent, and an idle state is always present.
     */
    public static final class Element {
        public final String id;
        public final int logicalWidth, logicalHeight;
        public final float anchorX, anchorY;
        public final InputKind input;
        /**
         * Holds 11..15 for slot-skill, one index for any other HudLayout name, and none for the
         * overlay-only ids.
         */
        public final int[] layoutIds;     // HudLayout ids this element paints
        /** Optional shared atlas slice name for this element; null when
         * absent. */
        public final String icon;
        /** Optional second slice name (catalog emptyIcon); null when
         * absent. */
        public final String emptyIcon;
        /** Cap bands for nine-slice drawing; null when absent. */
        public final NineSlice nineSlice;
        /**
         * Kept in JSON declaration order and wrapped unmodifiable by the constructor.
         */
        private final Map<String, State> states;   // insertion-ordered

        Element(String id, int lw, int lh, float ax, float ay, InputKind input,
                int[] layoutIds, String icon, String emptyIcon, NineSlice nineSlice,
                Map<String, State> states) {
            this.id = id;
            this.logicalWidth = lw;
            this.logicalHeight = lh;
            this.anchorX = ax;
            this.anchorY = ay;
            this.input = input;
            this.layoutIds = layoutIds;
            this.icon = icon;
            this.emptyIcon = emptyIcon;
            this.nineSlice = nineSlice;
            this.states = Collections.unmodifiableMap(states);
        }

        /**
         * Returns null for a state id the catalog did not declare; HudPressAnimators relies on
         * that to leave slots without press/release unanimated.
         */
        public State state(String stateId) {
            return states.get(stateId);
        }

        public Map<String, State> states() {
            return states;
        }
    }

    /**
     * version may be any non-empty string; pixelDensity is 1..8 and divides frame sizes in
     * HudDrawMath.drawWidth/drawHeight.
     */
    public final String version;
    public final int pixelDensity;
    /**
     * Keyed by element id in the order of the JSON elements array; element(id) yields null for
     * unknown ids.
     */
    private final Map<String, Element> elements;

    private HudCatalog(String version, int pixelDensity, Map<String, Element> elements) {
        this.version = version;
        this.pixelDensity = pixelDensity;
        this.elements = Collections.unmodifiableMap(elements);
    }

    public Element element(String id) {
        return elements.get(id);
    }

    public Map<String, Element> elements() {
        return elements;
    }

    /**
     * Valid element ids that paint no HudLayout slot, so layoutIdsFor gives them an empty array
     * and parse marks no slot for them.
     */
    private static final Set<String> OVERLAY_ONLY =
            new HashSet<>(Arrays.asList("joystick", "badge-avatar-level"));

    /** The catalog element id painting a HudLayout id; slot-skill is the one
     * element covering five rects, the rest are one-to-one. */
    public static String elementIdFor(int layoutId) {
        // Indexes 11..15 share one element, so 13 gives "slot-skill" while 4 gives
        // HudLayout.NAMES[4]; an index outside NAMES throws ArrayIndexOutOfBoundsException.
        if (layoutId >= 11 && layoutId <= 15) {
            return "slot-skill";
        }
        return HudLayout.NAMES[layoutId];
    }

    /** The HudLayout ids one element id covers (empty for ids outside
     * HudLayout). */
    public static int[] layoutIdsFor(String elementId) {
        // Mirrors elementIdFor, returning {11, 12, 13, 14, 15}.
        if ("slot-skill".equals(elementId)) {
            int[] ids = new int[5];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = 11 + i;
            }
            return ids;
        }
        // Scans the 23 slot names in order, so the first matching index is returned as a
        // one-element array.
        for (int i = 0; i < 23; i++) {
            if (HudLayout.NAMES[i].equals(elementId)) {
                return new int[]{i};
            }
        }
        // An empty result makes parseElement accept the id only if it is in OVERLAY_ONLY.
        return new int[0];
    }

    /**
     * Builds a catalog or throws HudCatalogException; JsonReader syntax errors are rewrapped, so
     * callers handle one exception type.
     */
    public static HudCatalog parse(String json) {
        JsonValue root;
        try {
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            throw new HudCatalogException("catalog is not valid JSON: " + e.getMessage());
        }
        // A null parse result, or a top-level array or scalar, is refused here.
        if (root == null || !root.isObject()) {
            throw new HudCatalogException("catalog root must be an object");
        }
        // Runs over the whole tree before any field is read, so a repeated key anywhere fails the
        // load instead of one copy being silently chosen.
        rejectDuplicateKeys(root, "");
        int schema = requireInt(root, "schemaVersion", "");
        if (schema != SCHEMA_VERSION) {
            throw new HudCatalogException("schemaVersion " + schema + " unsupported (want " + SCHEMA_VERSION + ")");
        }
        String version = requireString(root, "version", "");
        int density = requireInt(root, "pixelDensity", "");
        if (density < 1 || density > 8) {
            throw new HudCatalogException("pixelDensity out of range: " + density);
        }

        JsonValue list = root.get("elements");
        // A missing, non-array or empty elements value fails.
        if (list == null || !list.isArray() || list.size == 0) {
            throw new HudCatalogException("elements must be a non-empty array");
        }
        Map<String, Element> elements = new LinkedHashMap<>();
        boolean[] drawn = new boolean[23];
        // Feeds only the "elements[i]" part of error paths.
        int index = 0;
        for (JsonValue e = list.child; e != null; e = e.next, index++) {
            Element el = parseElement(e, "elements[" + index + "]");
            // Map.put returns the earlier element stored under the same id, so a non-null result
            // means the id is repeated.
            if (elements.put(el.id, el) != null) {
                throw new HudCatalogException("duplicate element id " + el.id);
            }
            for (int id : el.layoutIds) {
                if (drawn[id]) {
                    throw new HudCatalogException(el.id + ": " + HudLayout.NAMES[id]
                            + " already covered");
                }
                drawn[id] = true;
            }
        }
        return new HudCatalog(version, density, elements);
    }

    private static Element parseElement(JsonValue e, String path) {
        String id = requireString(e, "id", path);
        // Error paths read like "elements[3](slot-skill).logicalSize".
        path = path + "(" + id + ")";
        int[] layoutIds = layoutIdsFor(id);
        // An id that is neither a HudLayout name, slot-skill, nor overlay-only is refused.
        if (layoutIds.length == 0 && !OVERLAY_ONLY.contains(id)) {
            throw new HudCatalogException(path + ": not a HUD element id");
        }
        JsonValue size = requireObject(e, "logicalSize", path);
        int lw = requireInt(size, "width", path + ".logicalSize");
        int lh = requireInt(size, "height", path + ".logicalSize");
        if (lw <= 0 || lh <= 0) {
            throw new HudCatalogException(path + ".logicalSize must be positive");
        }
        // Defaults to the rect centre when anchor is absent; unit also returns 0.5 for a missing
        // axis, so {"x":0} yields (0, 0.5).
        float ax = 0.5f, ay = 0.5f;
        JsonValue anchor = e.get("anchor");
        if (anchor != null) {
            if (!anchor.isObject()) {
                throw new HudCatalogException(path + ".anchor must be an object");
            }
            ax = unit(anchor, "x", path + ".anchor");
            ay = unit(anchor, "y", path + ".anchor");
        }
        InputKind input = InputKind.NONE;
        JsonValue in = e.get("input");
        if (in != null) {
            // The input object must carry a non-empty kind string.
            String kind = requireString(in, "kind", path + ".input");
            try {
                // Matching is case-insensitive, so "flag" becomes FLAG, and Locale.ROOT keeps the
                // upper-casing independent of the default locale.
                input = InputKind.valueOf(kind.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new HudCatalogException(path + ".input.kind unknown: " + kind);
            }
        }
        // A missing, non-array or empty states value fails.
        JsonValue list = e.get("states");
        if (list == null || !list.isArray() || list.size == 0) {
            throw new HudCatalogException(path + ".states must be a non-empty array");
        }

        // Atlas states are parsed first, so reverse states can refer to them
        // regardless of declaration order.
        Map<String, JsonValue> raw = new LinkedHashMap<>();
        // First pass records each raw state by id and rejects a repeated id before any state is
        // built.
        for (JsonValue s = list.child; s != null; s = s.next) {
            String sid = requireString(s, "id", path + ".states");
            if (raw.put(sid, s) != null) {
                throw new HudCatalogException(path + ": duplicate state " + sid);
            }
        }
        if (!raw.containsKey("idle")) {
            throw new HudCatalogException(path + ": missing idle state");
        }
        Map<String, State> states = new LinkedHashMap<>();
        for (Map.Entry<String, JsonValue> s : raw.entrySet()) {
            // The mere presence of a reverseOf key decides the kind, whatever its value; the atlas
            // pass skips those entries.
            if (s.getValue().get("reverseOf") != null) {
                continue;
            }
            states.put(s.getKey(), parseAtlasState(s.getValue(), path + ".states." + s.getKey(), lw, lh));
        }
        for (Map.Entry<String, JsonValue> s : raw.entrySet()) {
            if (s.getValue().get("reverseOf") == null) {
                continue;
            }
            if ("idle".equals(s.getKey())) {
                throw new HudCatalogException(path + ": idle cannot be reverseOf");
            }
            // Looks up the base in the map being filled, which already holds every atlas state
            // from the first pass.
            states.put(s.getKey(), parseReverseState(s.getValue(), path + ".states." + s.getKey(), states));
        }
        // press and release come as a pair: neither loops, and release is
        // the reverse of press.
        State press = states.get("press");
        // Press and release must appear together: press must not loop, release must exist, name
        // press in reverseOf, and not loop either.
        if (press != null && press.clip.loops()) {
            throw new HudCatalogException(path + ": press must not loop");
        }
        State release = states.get("release");
        if (release != null && (press == null || !"press".equals(release.reverseOf))) {
            throw new HudCatalogException(path + ": release must be reverseOf press");
        }
        if (release != null && release.clip.loops()) {
            throw new HudCatalogException(path + ": release must not loop");
        }
        if (press != null && release == null) {
            throw new HudCatalogException(path + ": press needs a release state");
        }
        // Both icon fields are optional, but when present each must be a non-empty string.
        String icon = optionalNonEmptyString(e, "icon", path);
        String emptyIcon = optionalNonEmptyString(e, "emptyIcon", path);
        NineSlice nineSlice = parseNineSlice(e, path);
        // States were built atlas-first, so orderedAsDeclared restores JSON order before the
        // element is frozen.
        return new Element(id, lw, lh, ax, ay, input, layoutIds, icon, emptyIcon,
                nineSlice, orderedAsDeclared(raw, states));
    }

    /** An optional string field that, when present, must be non-empty;
     * null when absent. */
    private static String optionalNonEmptyString(JsonValue o, String key, String path) {
        // Absent gives null; a present value that is not a string, or is empty, fails.
        JsonValue v = o.get(key);
        if (v == null) {
            return null;
        }
        if (!v.isString() || v.asString().isEmpty()) {
            throw new HudCatalogException(path + "." + key + " must be a non-empty string");
        }
        return v.asString();
    }

    /** Optional nine-slice cap bands: non-negative integers, not all zero. */
    private static NineSlice parseNineSlice(JsonValue e, String path) {
        // Absent gives null; when present, all four bands are required.
        JsonValue v = e.get("nineSlice");
        if (v == null) {
            return null;
        }
        if (!v.isObject()) {
            throw new HudCatalogException(path + ".nineSlice must be an object");
        }
        String p = path + ".nineSlice";
        int left = requireNonNegativeInt(v, "left", p);
        int right = requireNonNegativeInt(v, "right", p);
        int top = requireNonNegativeInt(v, "top", p);
        int bottom = requireNonNegativeInt(v, "bottom", p);
        // Only an all-zero set is refused, so {left 0, right 0, top 4, bottom 0} passes.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            throw new HudCatalogException(p + ": at least one cap must be > 0");
        }
        return new NineSlice(left, right, top, bottom);
    }

    private static int requireNonNegativeInt(JsonValue o, String key, String path) {
        int n = requireInt(o, key, path);
        if (n < 0) {
            throw new HudCatalogException(path + "." + key + " must be >= 0");
        }
        return n;
    }

    /**
     * Reorders parsed states to the raw declaration order, e.g. raw [release, idle, press] built
     * as idle, press, release comes back as release, idle, press.
     */
    private static Map<String, State> orderedAsDeclared(Map<String, JsonValue> raw, Map<String, State> parsed) {
        Map<String, State> out = new LinkedHashMap<>();
        for (String id : raw.keySet()) {
            out.put(id, parsed.get(id));
        }
        return out;
    }

    /**
     * The element's logical size serves as the default designSize for this state.
     */
    private static State parseAtlasState(JsonValue s, String path, int elementLogicalWidth, int elementLogicalHeight) {
        String atlas = requireString(s, "atlas", path);
        // The pattern permits dots inside later path segments, so the extra check refuses any path
        // containing "..", e.g. "hud/a..b.png"; "hud/plate_1.png" passes.
        if (!ATLAS_PATH.matcher(atlas).matches() || atlas.contains("..")) {
            throw new HudCatalogException(path + ".atlas must be a relative lower-case .png path: " + atlas);
        }
        int rows = requireInt(s, "rows", path);
        int cols = requireInt(s, "cols", path);
        int fw = requireInt(s, "frameWidth", path);
        int fh = requireInt(s, "frameHeight", path);
        if (rows < 1 || cols < 1) {
            throw new HudCatalogException(path + ": rows/cols must be >= 1");
        }
        if (fw < 1 || fh < 1) {
            throw new HudCatalogException(path + ": frameWidth/frameHeight must be >= 1");
        }
        float designWidth = elementLogicalWidth;
        float designHeight = elementLogicalHeight;
        JsonValue design = s.get("designSize");
        if (design != null) {
            if (!design.isObject()) {
                throw new HudCatalogException(path + ".designSize must be an object");
            }
            designWidth = requireFiniteNumber(design, "width", path + ".designSize");
            designHeight = requireFiniteNumber(design, "height", path + ".designSize");
            // The negated form also rejects zero and negative sizes.
            if (!(designWidth > 0) || !(designHeight > 0)) {
                throw new HudCatalogException(path + ".designSize must be positive");
            }
        }
        int cells = rows * cols;
        int[] frames = intArray(s.get("frames"), path + ".frames");
        // Without frames, every cell plays in order, e.g. a 2x3 grid gives [0, 1, 2, 3, 4, 5].
        if (frames == null) {
            frames = new int[cells];
            for (int i = 0; i < cells; i++) {
                frames[i] = i;
            }
        }
        Set<Integer> seen = new HashSet<>();
        // Each index must lie in 0..cells-1 and appear once; on a 2x2 grid, [0, 4] fails at 4 and
        // [1, 1] fails as repeated.
        for (int f : frames) {
            if (f < 0 || f >= cells) {
                throw new HudCatalogException(path + ".frames: cell " + f + " outside " + rows + "x" + cols);
            }
            if (!seen.add(f)) {
                throw new HudCatalogException(path + ".frames: cell " + f + " repeated");
            }
        }
        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        // Only a single-frame clip may omit frameDurationsMs, and it then gets one 1 ms duration;
        // two or more frames without durations fail.
        if (durations == null) {
            if (frames.length != 1) {
                throw new HudCatalogException(path + ": frameDurationsMs required for " + frames.length + " frames");
            }
            durations = new int[]{1};
        }
        // loop defaults to false, and FrameClip argument errors are rethrown with this state's
        // path.
        FrameClip clip = clip(frames, durations, optionalBoolean(s, "loop", path), path);
        return new State(s.getString("id"), atlas, rows, cols, fw, fh, designWidth, designHeight, clip, null,
                approval(s, path));
    }

    /**
     * Builds a state that plays an existing state's clip backwards with its own durations and loop
     * flag.
     */
    private static State parseReverseState(JsonValue s, String path, Map<String, State> atlasStates) {
        String of = requireString(s, "reverseOf", path);
        State base = atlasStates.get(of);
        if (base == null) {
            throw new HudCatalogException(path + ".reverseOf: no atlas state " + of);
        }
        // A reverse state may not declare atlas or frames, because it takes both from its base
        // state.
        if (s.get("atlas") != null || s.get("frames") != null) {
            throw new HudCatalogException(path + ": a reverseOf state takes its atlas and frames from " + of);
        }
        // Unlike atlas states, a reverse state must always list its durations.
        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        if (durations == null) {
            throw new HudCatalogException(path + ": frameDurationsMs required");
        }
        FrameClip clip;
        try {
            // Errors that reversed raises through IllegalArgumentException are rethrown with this
            // state's path.
            clip = base.clip.reversed(durations, optionalBoolean(s, "loop", path));
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
        return new State(s.getString("id"), base.atlas, base.rows, base.cols, base.frameWidth, base.frameHeight,
                base.designWidth, base.designHeight, clip, of, base.approval);
    }

    private static FrameClip clip(int[] frames, int[] durations, boolean loop, String path) {
        try {
            return new FrameClip(frames, durations, loop);
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
    }

    /**
     * Requires a provenance object whose generator is a non-empty string; generator is checked but
     * not kept.
     */
    private static Approval approval(JsonValue s, String path) {
        JsonValue prov = requireObject(s, "provenance", path);
        requireString(prov, "generator", path + ".provenance");
        String a = requireString(prov, "artApproval", path + ".provenance");
        if ("pending-user-review".equals(a)) {
            return Approval.PENDING_USER_REVIEW;
        }
        if ("approved".equals(a)) {
            return Approval.APPROVED;
        }
        throw new HudCatalogException(path + ".provenance.artApproval not loadable: " + a);
    }

    /**
     * Returns null when absent so callers can apply defaults; an empty array yields length 0, and
     * each entry goes through asInt.
     */
    private static int[] intArray(JsonValue v, String path) {
        if (v == null) {
            return null;
        }
        if (!v.isArray()) {
            throw new HudCatalogException(path + " must be an array");
        }
        List<Integer> out = new ArrayList<>();
        for (JsonValue c = v.child; c != null; c = c.next) {
            out.add(asInt(c, path));
        }
        int[] a = new int[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    /**
     * Lower-case relative path: segments of letters, digits, "_" and "-", later segments also
     * allowing ".", ending in ".png"; "/a.png" and "Hud/a.png" fail.
     */
    private static final Pattern ATLAS_PATH =
            Pattern.compile("[a-z0-9][a-z0-9_-]*(/[a-z0-9][a-z0-9_.-]*)*\\.png");

    private static JsonValue requireObject(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null || !v.isObject()) {
            throw new HudCatalogException(path + "." + key + " must be an object");
        }
        return v;
    }

    private static String requireString(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null || !v.isString() || v.asString().isEmpty()) {
            throw new HudCatalogException(path + "." + key + " must be a non-empty string");
        }
        return v.asString();
    }

    /**
     * A missing key and a non-integer value both fail, with the key appended to the path.
     */
    private static int requireInt(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null) {
            throw new HudCatalogException(path + "." + key + " must be an integer");
        }
        return asInt(v, path + "." + key);
    }

    /**
     * Non-numbers and numbers JsonReader does not store as integers fail; integers beyond int
     * range, e.g. 3000000000, fail instead of wrapping.
     */
    private static int asInt(JsonValue v, String path) {
        if (!v.isLong()) {
            throw new HudCatalogException(path + " must hold integers");
        }
        long n = v.asLong();
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) {
            throw new HudCatalogException(path + " out of int range: " + n);
        }
        return (int) n;
    }

    /**
     * Any JSON number is accepted, but NaN and infinities fail before narrowing to float.
     */
    private static float requireFiniteNumber(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null || !v.isNumber()) {
            throw new HudCatalogException(path + "." + key + " must be a number");
        }
        double d = v.asDouble();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new HudCatalogException(path + "." + key + " must be finite");
        }
        return (float) d;
    }

    /**
     * Absent gives 0.5; the negated range test refuses values like 1.5 and also NaN.
     */
    private static float unit(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null) {
            return 0.5f;
        }
        if (!v.isNumber()) {
            throw new HudCatalogException(path + "." + key + " must be a number");
        }
        double d = v.asDouble();
        if (!(d >= 0 && d <= 1)) {
            throw new HudCatalogException(path + "." + key + " must be within 0..1");
        }
        return (float) d;
    }

    /**
     * Absent gives false; a present value must be a JSON boolean, so "true" written as a string
     * fails.
     */
    private static boolean optionalBoolean(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null) {
            return false;
        }
        if (!v.isBoolean()) {
            throw new HudCatalogException(path + "." + key + " must be true or false");
        }
        return v.asBoolean();
    }

    /**
     * Only object children are checked for repeated names, since array children have none; nested
     * containers recurse, building paths like ".elements[].states[]".
     */
    private static void rejectDuplicateKeys(JsonValue v, String path) {
        Set<String> names = new HashSet<>();
        for (JsonValue c = v.child; c != null; c = c.next) {
            if (v.isObject() && !names.add(c.name)) {
                throw new HudCatalogException(path + ": duplicate key " + c.name);
            }
            if (c.isObject() || c.isArray()) {
                rejectDuplicateKeys(c, v.isObject() ? path + "." + c.name : path + "[]");
            }
        }
    }

    /**
     * The single failure type for catalog and icon-sheet loading; each message names the JSON path
     * at fault.
     */
    public static final class HudCatalogException extends RuntimeException {
        HudCatalogException(String message) {
            super(message);
        }
    }
}
