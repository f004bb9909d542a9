/*
 * Parses a JSON HUD catalog into immutable element and state objects. Parsing stops at the first
 * violation with a HudCatalogException whose message carries a dotted path to the bad field. parse
 * reads the tree with libGDX's JsonReader and first checks the whole tree for duplicate keys. It
 * then checks the schema version, version and pixel density, and calls parseElement for each entry
 * while tracking which of the 23 layout slots are already covered. parseElement builds atlas
 * states before reverseOf states, enforces the press/release pairing, and returns the states keyed
 * in declared order. The static elementIdFor and layoutIdsFor map between HudLayout slot numbers
 * and element ids.
 */
package s2.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.JsonReader;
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

import s2.xyz.torravia.ui.HudLayout;

/**
 * Typed contract for the HUD component catalog: its elements, their states,
 * anchors, input kinds and art approval.
 */
public final class HudCatalog {

    /**
     * The only schemaVersion parse accepts; any other value is rejected before version, density or
     * elements are read.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Element ids that legally have no layout slot. */
    private static final Set<String> OVERLAY_ONLY =
            new HashSet<>(Arrays.asList("joystick", "badge-avatar-level"));

    /**
     * Every segment must start with a lower-case letter or digit, and only segments after the
     * first may contain dots. So "hud/slot.png" matches, while "Hud/slot.png" and "/slot.png" do
     * not. A path such as "a/b..png" still matches, which is why parseAtlasState also checks for
     * "..".
     */
    private static final Pattern ATLAS_PATH =
            Pattern.compile("[a-z0-9][a-z0-9_-]*(/[a-z0-9][a-z0-9_.-]*)*\\.png");

    /**
     * Unchecked exception used for every catalog failure and by HudIconSheet. Its constructor is
     * package-private, so only code in this package raises it.
     */
    public static final class HudCatalogException extends RuntimeException {
        HudCatalogException(String message) {
            super(message);
        }
    }

    /** How an element routes input. */
    public enum InputKind {
        /**
         * parseElement upper-cases input.kind with Locale.ROOT before the lookup, so "nav" and
         * "Nav" both select NAV.
         */
        NAV,
        FLAG,
        ACTION,
        /**
         * The value an element gets when it declares no input object.
         */
        NONE
    }

    /**
     * The two legal art approval states. A catalog claiming anything else is
     * rejected rather than loaded.
     */
    public enum Approval {
        /**
         * Reverse states copy their base state's value instead of reading their own provenance.
         */
        PENDING_USER_REVIEW, APPROVED
    }

    /**
     * One animation state of an element: a frame range of an atlas grid. A
     * {@code reverseOf} state plays another state's frames backwards and takes
     * its atlas, grid and approval from it, so declaring an atlas or frames
     * there is an error.
     */
    public static final class State {
        /**
         * Unique within its element and also the key under which Element.state finds it.
         */
        public final String id;
        /** Relative atlas path; a {@code reverseOf} state carries its base's. */
        public final String atlas;
        /**
         * Both at least 1. Clip frames are cell numbers in 0..rows*cols-1, so a 2x3 grid allows
         * cells 0 through 5.
         */
        public final int rows;
        public final int cols;
        /**
         * Pixel size of one grid cell, each at least 1.
         */
        public final int frameWidth;
        public final int frameHeight;
        /**
         * The size the clip was authored against. Equals the element's logical
         * size unless the state declares a {@code designSize}.
         */
        public final float designWidth;
        /**
         * Positive in both cases: the logical size is checked to be above zero, and a declared
         * designSize must be positive and finite.
         */
        public final float designHeight;
        /** The frames and their {@code frameDurationsMs}. */
        public final FrameClip clip;
        /** The state this one plays backwards, or null for an atlas state. */
        public final String reverseOf;
        /** Parse refuses anything outside the two legal spellings. */
        public final Approval approval;

        /**
         * Package-private, so only parseAtlasState and parseReverseState create states.
         */
        State(String id, String atlas, int rows, int cols, int fw, int fh,
                float designWidth, float designHeight, FrameClip clip,
                String reverseOf, Approval approval) {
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

    /**
     * A nine-slice element's caps: the fixed border that is never stretched.
     * None is negative and at least one is above zero.
     */
    public static final class NineSlice {
        public final int left;
        public final int right;
        public final int top;
        public final int bottom;

        NineSlice(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * One HUD component. Its anchor is a unit coordinate within 0..1 on each
     * axis, {@code (0.5, 0.5)} by default.
     */
    public static final class Element {
        /**
         * Either a name that layoutIdsFor resolves, which includes "slot-skill", or one of the
         * OVERLAY_ONLY ids.
         */
        public final String id;
        /**
         * Both above zero. Atlas states use this size as their design size when they declare no
         * designSize.
         */
        public final int logicalWidth;
        public final int logicalHeight;
        public final float anchorX;
        public final float anchorY;
        public final InputKind input;
        /**
         * A fresh array from layoutIdsFor in ascending order; it is empty for the overlay-only
         * ids.
         */
        public final int[] layoutIds;
        /** The element's own still art, or null when the catalog names none. */
        public final String icon;
        /** An alternate still for an empty slot, or null when the catalog names none. */
        public final String emptyIcon;
        /** The nine-slice caps, or null when the catalog declares none. */
        public final NineSlice nineSlice;
        /**
         * Keyed in the order the catalog declared the states, and always contains "idle".
         */
        private final Map<String, State> states;

        Element(String id, int lw, int lh, float ax, float ay, InputKind input,
                int[] layoutIds, String icon, String emptyIcon,
                NineSlice nineSlice, Map<String, State> states) {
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
            // The wrapped map is built fresh by orderedAsDeclared and held nowhere else.
            this.states = Collections.unmodifiableMap(states);
        }

        /** Null for an unknown state id. */
        public State state(String stateId) {
            return states.get(stateId);
        }

        /**
         * Read-only view whose iteration order matches the declaration order in the file.
         */
        public Map<String, State> states() {
            return states;
        }
    }

    /**
     * Non-empty, but otherwise unchecked.
     */
    public final String version;
    /**
     * Checked by parse to lie within 1..8.
     */
    public final int pixelDensity;
    /**
     * Iterates in file order because parse fills a LinkedHashMap.
     */
    private final Map<String, Element> elements;

    private HudCatalog(String version, int pixelDensity,
            Map<String, Element> elements) {
        this.version = version;
        this.pixelDensity = pixelDensity;
        // Callers see only this read-only view, so the element set cannot change after parse.
        this.elements = Collections.unmodifiableMap(elements);
    }

    /** Null for an unknown id. */
    public Element element(String id) {
        return elements.get(id);
    }

    /**
     * Read-only view in file order.
     */
    public Map<String, Element> elements() {
        return elements;
    }

    /**
     * The element that owns a {@code HudLayout} slot. The five skill slots
     * collapse into one {@code slot-skill} component.
     */
    public static String elementIdFor(int layoutId) {
        // Any other id indexes HudLayout.NAMES directly, so an id outside that array's bounds
        // throws ArrayIndexOutOfBoundsException.
        if (layoutId >= 11 && layoutId <= 15) {
            return "slot-skill";
        }
        return HudLayout.NAMES[layoutId];
    }

    /** The slots one catalog element covers, in ascending order; empty for none. */
    public static int[] layoutIdsFor(String elementId) {
        // For example, "slot-skill" yields {11, 12, 13, 14, 15}.
        if ("slot-skill".equals(elementId)) {
            int[] ids = new int[5];
            for (int i = 0; i < ids.length; i++) ids[i] = 11 + i;
            return ids;
        }
        // Checks slots 0..22 and returns the first name that matches. An id that matches nothing
        // yields an empty array, which parseElement rejects unless the id is in OVERLAY_ONLY.
        for (int i = 0; i < 23; i++) {
            if (HudLayout.NAMES[i].equals(elementId)) return new int[]{i};
        }
        return new int[0];
    }

    public static HudCatalog parse(String json) {
        com.badlogic.gdx.utils.JsonValue root;
        try {
            // A malformed document surfaces as SerializationException and is rethrown as a catalog
            // error carrying the reader's message.
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            throw new HudCatalogException("catalog is not valid JSON: " + e.getMessage());
        }
        // Catches input that parses to no value, as well as a root that is an array or a scalar.
        if (root == null || !root.isObject()) {
            throw new HudCatalogException("catalog root must be an object");
        }
        // Runs over the whole tree before any field is read, so a repeated key anywhere fails,
        // even inside an element that would be rejected later.
        rejectDuplicateKeys(root, "");
        int schema = requireInt(root, "schemaVersion", "");
        if (schema != SCHEMA_VERSION) {
            throw new HudCatalogException("schemaVersion " + schema
                    + " unsupported (want " + SCHEMA_VERSION + ")");
        }
        String version = requireString(root, "version", "");
        int density = requireInt(root, "pixelDensity", "");
        // The accepted density range is 1 through 8 inclusive.
        if (density < 1 || density > 8) {
            throw new HudCatalogException("pixelDensity out of range: " + density);
        }

        com.badlogic.gdx.utils.JsonValue list = root.get("elements");
        // A missing key, a non-array value and an empty array all fail the same way.
        if (list == null || !list.isArray() || list.size == 0) {
            throw new HudCatalogException("elements must be a non-empty array");
        }
        Map<String, Element> elements = new LinkedHashMap<>();
        // Indexed by layout id 0..22; an entry becomes true once an element claims that slot.
        boolean[] drawn = new boolean[23];
        int index = 0;
        // index only labels messages, so the third entry reports as elements[2].
        for (com.badlogic.gdx.utils.JsonValue e = list.child; e != null; e = e.next, index++) {
            Element el = parseElement(e, "elements[" + index + "]");
            // The new element is fully parsed before this check, so any error inside a duplicate
            // entry is reported before the duplicate id is.
            if (elements.put(el.id, el) != null) {
                throw new HudCatalogException("duplicate element id " + el.id);
            }
            // No slot may be covered by two elements.
            for (int id : el.layoutIds) {
                if (drawn[id]) {
                    throw new HudCatalogException(el.id + ": "
                            + HudLayout.NAMES[id] + " already covered");
                }
                drawn[id] = true;
            }
        }
        return new HudCatalog(version, density, elements);
    }

    private static Element parseElement(com.badlogic.gdx.utils.JsonValue e, String path) {
        String id = requireString(e, "id", path);
        // From here on, messages carry the id as well, for example
        // elements[0](joystick).logicalSize.
        path = path + "(" + id + ")";
        int[] layoutIds = layoutIdsFor(id);
        // An id with no slot is accepted only when it is listed in OVERLAY_ONLY.
        if (layoutIds.length == 0 && !OVERLAY_ONLY.contains(id)) {
            throw new HudCatalogException(path + ": not a HUD element id");
        }
        com.badlogic.gdx.utils.JsonValue size = requireObject(e, "logicalSize", path);
        int lw = requireInt(size, "width", path + ".logicalSize");
        int lh = requireInt(size, "height", path + ".logicalSize");
        if (lw <= 0 || lh <= 0) {
            throw new HudCatalogException(path + ".logicalSize must be positive");
        }
        // The anchor object is optional, and so is each of its axes; unit supplies 0.5 for a
        // missing axis.
        float ax = 0.5f, ay = 0.5f;
        com.badlogic.gdx.utils.JsonValue anchor = e.get("anchor");
        if (anchor != null) {
            if (!anchor.isObject()) {
                throw new HudCatalogException(path + ".anchor must be an object");
            }
            ax = unit(anchor, "x", path + ".anchor");
            ay = unit(anchor, "y", path + ".anchor");
        }
        InputKind input = InputKind.NONE;
        com.badlogic.gdx.utils.JsonValue in = e.get("input");
        // When an input object is present, its kind is required and must name an InputKind
        // constant.
        if (in != null) {
            String kind = requireString(in, "kind", path + ".input");
            try {
                input = InputKind.valueOf(kind.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new HudCatalogException(path + ".input.kind unknown: " + kind);
            }
        }

        com.badlogic.gdx.utils.JsonValue list = e.get("states");
        if (list == null || !list.isArray() || list.size == 0) {
            throw new HudCatalogException(path + ".states must be a non-empty array");
        }
        // Collect every state first so a reverseOf state may name one declared
        // later; atlas states are built before the states that reverse them.
        Map<String, com.badlogic.gdx.utils.JsonValue> raw = new LinkedHashMap<>();
        // This pass only reads ids and catches duplicates; no state is validated yet.
        for (com.badlogic.gdx.utils.JsonValue s = list.child; s != null; s = s.next) {
            String sid = requireString(s, "id", path + ".states");
            if (raw.put(sid, s) != null) {
                throw new HudCatalogException(path + ": duplicate state " + sid);
            }
        }
        if (!raw.containsKey("idle")) {
            throw new HudCatalogException(path + ": missing idle state");
        }
        Map<String, State> states = new LinkedHashMap<>();
        // First pass: builds only the states without reverseOf, so every atlas state is in the map
        // before any reverse state looks for its base.
        for (Map.Entry<String, com.badlogic.gdx.utils.JsonValue> s : raw.entrySet()) {
            if (s.getValue().get("reverseOf") == null) {
                states.put(s.getKey(), parseAtlasState(s.getValue(),
                        path + ".states." + s.getKey(), lw, lh));
            }
        }
        // Second pass: each reverse state is added to the same map as soon as it is built;
        // orderedAsDeclared restores the file order afterwards.
        for (Map.Entry<String, com.badlogic.gdx.utils.JsonValue> s : raw.entrySet()) {
            if (s.getValue().get("reverseOf") != null) {
                if ("idle".equals(s.getKey())) {
                    throw new HudCatalogException(path + ": idle cannot be reverseOf");
                }
                states.put(s.getKey(), parseReverseState(s.getValue(),
                        path + ".states." + s.getKey(), states));
            }
        }
        // Taken together, these checks allow press only alongside a release that is reverseOf
        // press, and neither may loop.
        State press = states.get("press");
        if (press != null && press.clip.loops()) {
            throw new HudCatalogException(path + ": press must not loop");
        }
        State release = states.get("release");
        // Fails when release exists without press, or when release reverses a state other than
        // press.
        if (release != null && (press == null || !"press".equals(release.reverseOf))) {
            throw new HudCatalogException(path + ": release must be reverseOf press");
        }
        if (release != null && release.clip.loops()) {
            throw new HudCatalogException(path + ": release must not loop");
        }
        // Without this check, a press state could be loaded with no way back to rest.
        if (press != null && release == null) {
            throw new HudCatalogException(path + ": press needs a release state");
        }
        // Both icons are optional, but when present they must be non-empty strings.
        String icon = optionalNonEmptyString(e, "icon", path);
        String emptyIcon = optionalNonEmptyString(e, "emptyIcon", path);
        NineSlice nineSlice = parseNineSlice(e, path);
        return new Element(id, lw, lh, ax, ay, input, layoutIds, icon, emptyIcon,
                nineSlice, orderedAsDeclared(raw, states));
    }

    /** Null when the key is absent; otherwise it must be a non-empty string. */
    private static String optionalNonEmptyString(
            com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        // Unlike requireString, an absent key is allowed; a present key that is empty or not a
        // string still fails.
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        if (v == null) return null;
        if (v.isString() && !v.asString().isEmpty()) return v.asString();
        throw new HudCatalogException(path + "." + key
                + " must be a non-empty string");
    }

    private static NineSlice parseNineSlice(com.badlogic.gdx.utils.JsonValue e,
            String path) {
        // Optional. Caps of {4, 4, 0, 0} are accepted, while all four at zero are rejected.
        com.badlogic.gdx.utils.JsonValue v = e.get("nineSlice");
        if (v == null) return null;
        if (!v.isObject()) {
            throw new HudCatalogException(path + ".nineSlice must be an object");
        }
        String p = path + ".nineSlice";
        int left = requireNonNegativeInt(v, "left", p);
        int right = requireNonNegativeInt(v, "right", p);
        int top = requireNonNegativeInt(v, "top", p);
        int bottom = requireNonNegativeInt(v, "bottom", p);
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            throw new HudCatalogException(p + ": at least one cap must be > 0");
        }
        return new NineSlice(left, right, top, bottom);
    }

    private static int requireNonNegativeInt(com.badlogic.gdx.utils.JsonValue o,
            String key, String path) {
        // Shares requireInt's type checks and adds the lower bound of zero.
        int n = requireInt(o, key, path);
        if (n < 0) {
            throw new HudCatalogException(path + "." + key + " must be >= 0");
        }
        return n;
    }

    /**
     * The map keyed the way the file declared its states, whatever order the
     * resolver had to parse them in.
     */
    private static Map<String, State> orderedAsDeclared(
            Map<String, com.badlogic.gdx.utils.JsonValue> raw, Map<String, State> parsed) {
        // For example, states declared as idle, release, press are parsed as idle, press, release,
        // and come out as idle, release, press.
        Map<String, State> out = new LinkedHashMap<>();
        for (String id : raw.keySet()) {
            out.put(id, parsed.get(id));
        }
        return out;
    }

    private static State parseAtlasState(com.badlogic.gdx.utils.JsonValue s,
            String path, int elementLogicalWidth, int elementLogicalHeight) {
        String atlas = requireString(s, "atlas", path);
        // Rejects anything the pattern refuses, and also any path containing "..", even one the
        // pattern accepts.
        if (!ATLAS_PATH.matcher(atlas).matches() || atlas.contains("..")) {
            throw new HudCatalogException(path + ".atlas must be a relative lower-case .png"
                    + " path: " + atlas);
        }
        int rows = requireInt(s, "rows", path);
        int cols = requireInt(s, "cols", path);
        int fw = requireInt(s, "frameWidth", path);
        int fh = requireInt(s, "frameHeight", path);
        // Grid and frame dimensions must each be at least 1.
        if (rows < 1 || cols < 1) {
            throw new HudCatalogException(path + ": rows/cols must be >= 1");
        }
        if (fw < 1 || fh < 1) {
            throw new HudCatalogException(path + ": frameWidth/frameHeight must be >= 1");
        }
        // Defaults to the element's logical size; a designSize object overrides both values.
        float designWidth = elementLogicalWidth;
        float designHeight = elementLogicalHeight;
        com.badlogic.gdx.utils.JsonValue design = s.get("designSize");
        if (design != null) {
            if (!design.isObject()) {
                throw new HudCatalogException(path + ".designSize must be an object");
            }
            designWidth = requireFiniteNumber(design, "width", path + ".designSize");
            designHeight = requireFiniteNumber(design, "height", path + ".designSize");
            // The negated comparison also fails a NaN value, not just values at or below zero.
            if (!(designWidth > 0f) || !(designHeight > 0f)) {
                throw new HudCatalogException(path + ".designSize must be positive");
            }
        }
        // The number of grid cells, which bounds every frame index.
        int cells = rows * cols;
        int[] frames = intArray(s.get("frames"), path + ".frames");
        // With no frames key, the clip plays every cell in order, so a 2x2 grid gives {0, 1, 2,
        // 3}.
        if (frames == null) {
            frames = new int[cells];
            for (int i = 0; i < cells; i++) frames[i] = i;
        }
        // Each frame must be a cell of the grid and may appear only once, so a clip never shows
        // the same cell twice.
        Set<Integer> seen = new HashSet<>();
        for (int f : frames) {
            if (f < 0 || f >= cells) {
                throw new HudCatalogException(path + ".frames: cell " + f + " outside "
                        + rows + "x" + cols);
            }
            if (!seen.add(f)) {
                throw new HudCatalogException(path + ".frames: cell " + f + " repeated");
            }
        }
        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        // Durations may be left out only for a single-frame state, which then gets {1}.
        if (durations == null) {
            if (frames.length != 1) {
                throw new HudCatalogException(path + ": frameDurationsMs required for "
                        + frames.length + " frames");
            }
            durations = new int[]{1};
        }
        // loop defaults to false. Errors that FrameClip raises with IllegalArgumentException
        // become catalog errors here.
        FrameClip clip = clip(frames, durations, optionalBoolean(s, "loop", path), path);
        // The id read here was already checked as a non-empty string in the first pass of
        // parseElement.
        return new State(s.getString("id"), atlas, rows, cols, fw, fh,
                designWidth, designHeight, clip, null, approval(s, path));
    }

    /**
     * Plays another state's frames backwards with this state's own durations,
     * taking the base's atlas, grid, design size and approval.
     */
    private static State parseReverseState(com.badlogic.gdx.utils.JsonValue s,
            String path, Map<String, State> atlasStates) {
        // The base is looked up in the map of states built so far, and an unknown name fails.
        String of = requireString(s, "reverseOf", path);
        State base = atlasStates.get(of);
        if (base == null) {
            throw new HudCatalogException(path + ".reverseOf: no atlas state " + of);
        }
        // A reverse state that names its own atlas or frames is rejected, because both come from
        // the base.
        if (s.get("atlas") != null || s.get("frames") != null) {
            throw new HudCatalogException(path + ": a reverseOf state takes its atlas and"
                    + " frames from " + of);
        }
        // Unlike an atlas state, a reverse state gets no default durations, even when its base has
        // a single frame.
        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        if (durations == null) {
            throw new HudCatalogException(path + ": frameDurationsMs required");
        }
        FrameClip clip;
        try {
            // The base clip builds the reversed clip; any IllegalArgumentException it throws is
            // reported with this state's path.
            clip = base.clip.reversed(durations, optionalBoolean(s, "loop", path));
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
        return new State(s.getString("id"), base.atlas, base.rows, base.cols,
                base.frameWidth, base.frameHeight, base.designWidth, base.designHeight,
                clip, of, base.approval);
    }

    /** Builds a clip, reporting invalid frame data as a catalog error. */
    private static FrameClip clip(int[] frames, int[] durations, boolean loop, String path) {
        // Converts FrameClip's IllegalArgumentException into a catalog error with the state's
        // path.
        try {
            return new FrameClip(frames, durations, loop);
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
    }

    private static Approval approval(com.badlogic.gdx.utils.JsonValue s, String path) {
        // The provenance object must also carry a non-empty generator string.
        com.badlogic.gdx.utils.JsonValue prov = requireObject(s, "provenance", path);
        requireString(prov, "generator", path + ".provenance");
        String approvalValue = requireString(prov, "artApproval", path + ".provenance");
        // Matching is exact, so "Approved" or "APPROVED" is rejected.
        if ("pending-user-review".equals(approvalValue)) return Approval.PENDING_USER_REVIEW;
        if ("approved".equals(approvalValue)) return Approval.APPROVED;
        // Unknown art-approval states fail closed.
        throw new HudCatalogException(path + ".provenance.artApproval not loadable: "
                + approvalValue);
    }

    /** Null when the key is absent. Non-integer values fail closed. */
    private static int[] intArray(com.badlogic.gdx.utils.JsonValue v, String path) {
        // Every element goes through asInt, so an entry such as 1.5 or "3" fails the whole array;
        // an empty array yields an empty int[].
        if (v == null) return null;
        if (!v.isArray()) throw new HudCatalogException(path + " must be an array");
        List<Integer> out = new ArrayList<>();
        for (com.badlogic.gdx.utils.JsonValue c = v.child; c != null; c = c.next) {
            out.add(asInt(c, path));
        }
        int[] result = new int[out.size()];
        for (int i = 0; i < result.length; i++) result[i] = out.get(i);
        return result;
    }

    private static com.badlogic.gdx.utils.JsonValue requireObject(
            com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        // A missing key and a non-object value produce the same message.
        if (v == null || !v.isObject()) {
            throw new HudCatalogException(path + "." + key + " must be an object");
        }
        return v;
    }

    private static String requireString(com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        // An empty string is rejected the same way as a missing key or a non-string value.
        if (v == null || !v.isString() || v.asString().isEmpty()) {
            throw new HudCatalogException(path + "." + key + " must be a non-empty string");
        }
        return v.asString();
    }

    private static int requireInt(com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        // A missing key fails here; every type and range check happens in asInt.
        if (v == null) throw new HudCatalogException(path + "." + key + " must be an integer");
        return asInt(v, path + "." + key);
    }

    /**
     * Accepts only values libGDX read as integers; a number outside the int
     * range is rejected rather than truncated.
     */
    private static int asInt(com.badlogic.gdx.utils.JsonValue v, String path) {
        // For example, 3000000000 is read as a long and rejected as out of int range, and 2.0 is
        // not read as a long, so it fails as a non-integer.
        if (v.isLong()) {
            long n = v.asLong();
            if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) {
                throw new HudCatalogException(path + " out of int range: " + n);
            }
            return (int) n;
        }
        throw new HudCatalogException(path + " must hold integers");
    }

    private static float requireFiniteNumber(com.badlogic.gdx.utils.JsonValue o,
            String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        if (v == null || !v.isNumber()) {
            throw new HudCatalogException(path + "." + key + " must be a number");
        }
        // Converted through double, so a value beyond float range becomes infinity after the cast.
        double d = v.asDouble();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new HudCatalogException(path + "." + key + " must be finite");
        }
        return (float) d;
    }

    private static float unit(com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        // An absent axis is the centred default. A present but invalid axis
        // fails like every other numeric field.
        if (v == null) return 0.5f;
        if (!v.isNumber()) throw new HudCatalogException(path + "." + key + " must be a number");
        double d = v.asDouble();
        // Both bounds are inclusive, so 0 and 1 are legal anchor coordinates.
        if (d < 0 || d > 1) {
            throw new HudCatalogException(path + "." + key + " must be within 0..1");
        }
        return (float) d;
    }

    /** False when the key is absent. A non-boolean value fails closed. */
    private static boolean optionalBoolean(com.badlogic.gdx.utils.JsonValue o, String key, String path) {
        com.badlogic.gdx.utils.JsonValue v = o.get(key);
        // Only true and false are accepted; values such as 1 or "true" fail.
        if (v == null) return false;
        if (!v.isBoolean()) throw new HudCatalogException(path + "." + key + " must be true or false");
        return v.asBoolean();
    }

    /**
     * Rejects duplicate object keys anywhere in the tree before any key is
     * read, since a lookup by name would see only one of them.
     */
    private static void rejectDuplicateKeys(com.badlogic.gdx.utils.JsonValue v, String path) {
        // Names are checked only when v is an object, because array children have no keys. Paths
        // grow like ".elements[].states[]".
        Set<String> names = new HashSet<>();
        for (com.badlogic.gdx.utils.JsonValue c = v.child; c != null; c = c.next) {
            if (v.isObject() && !names.add(c.name)) {
                throw new HudCatalogException(path + ": duplicate key " + c.name);
            }
            if (c.isObject() || c.isArray()) {
                rejectDuplicateKeys(c, v.isObject() ? path + "." + c.name : path + "[]");
            }
        }
    }
}
