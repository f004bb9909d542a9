/*
 * Parses a JSON HUD catalog in a single pass into read-only Element and State objects, and throws
 * HudCatalogException with a dotted path for any shape it refuses. parse checks the root fields,
 * then hands each element to parseElement. parseElement maps the element id to HudLayout slots,
 * parses atlas states before reverseOf states, enforces the press/release pairing and returns
 * states in declaration order. A boolean array shared across the element loop stops two elements
 * from claiming one layout slot. Small static require helpers read each typed field and build
 * error paths such as elements[2](joystick).states.press.
 */
package s1.xyz.torravia.ui.hud;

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

import s1.xyz.torravia.ui.HudLayout;

/**
 * Typed, immutable view of the HUD asset catalog. One strict gdx-json parse, then every invalid
 * shape — unknown or duplicate element id, a reused layout slot, a missing/empty state, an atlas
 * that escapes the pack directory, a bad {@code reverseOf}, a missing provenance field — is
 * rejected with a {@link HudCatalogException}.
 */
public final class HudCatalog {

    /** Thrown for any catalog shape we refuse to load; the message names the bad field. */
    public static final class HudCatalogException extends RuntimeException {
        /**
         * The constructor is package-private, so only code in this package creates these; callers
         * see them as unchecked exceptions.
         */
        HudCatalogException(String message) {
            super(message);
        }
    }

    /**
     * parse accepts only this exact schemaVersion; any other integer is refused.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Read from input.kind after upper-casing, so "nav" gives NAV; an element without an input
     * object gets NONE.
     */
    public enum InputKind {
        NAV,
        FLAG,
        ACTION,
        NONE
    }

    /** Art approval recorded in a state's provenance. */
    public enum Approval {
        /**
         * approval maps the catalog strings pending-user-review and approved onto these constants.
         */
        PENDING_USER_REVIEW,
        APPROVED
    }

    /** One state of an element: either a single atlas frame or a frame range on one sheet. */
    public static final class State {
        public final String id;
        public final String atlas;
        /**
         * Sheet grid size; frame indices are cells 0..rows*cols-1, so a 2x3 sheet allows cells 0
         * to 5.
         */
        public final int rows;
        public final int cols;
        public final int frameWidth;
        public final int frameHeight;
        /** Design width/height; defaults to the element's {@code logicalSize}. */
        public final float designWidth;
        public final float designHeight;

        /**
         * For reverseOf states this clip is built from the base state's clip, with the reverse
         * state's own durations and loop flag.
         */
        public final FrameClip clip;
        /** Non-null when this state plays another state's frames in reverse (e.g. release). */
        public final String reverseOf;

        /**
         * A reverseOf state copies its base state's approval rather than reading its own
         * provenance.
         */
        public final Approval approval;

        /**
         * Stores values as given; all range and shape checks happen in parseAtlasState and
         * parseReverseState before this runs.
         */
        State(
                String id,
                String atlas,
                int rows,
                int cols,
                int fw,
                int fh,
                float designWidth,
                float designHeight,
                FrameClip clip,
                String reverseOf,
                Approval approval) {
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

    /** Nine-slice cap sizes of an element. */
    public static final class NineSlice {
        /**
         * parseNineSlice guarantees each cap is at least 0 and at least one is positive.
         */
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

    /** One cataloged HUD element. */
    public static final class Element {
        /**
         * Either a name resolved by layoutIdsFor or one of the OVERLAY_ONLY ids; anything else is
         * refused during parsing.
         */
        public final String id;
        public final int logicalWidth;
        public final int logicalHeight;
        /** Fractional anchor inside the logical box; (0.5, 0.5) is centered. */
        public final float anchorX;

        /**
         * Like anchorX, defaults to 0.5 when absent and is otherwise within 0..1 inclusive.
         */
        public final float anchorY;
        public final InputKind input;
        /**
         * Slots from layoutIdsFor: {11, 12, 13, 14, 15} for slot-skill, one slot for other
         * HudLayout names, and empty for overlay-only ids.
         */
        public final int[] layoutIds;
        /**
         * Null when the catalog omits the key; otherwise a non-empty string.
         */
        public final String icon;
        public final String emptyIcon;
        /**
         * Null when the element declares no nineSlice.
         */
        public final NineSlice nineSlice;
        /**
         * Keyed by state id in catalog declaration order; parsing guarantees an idle entry is
         * present.
         */
        private final Map<String, State> states;

        Element(
                String id,
                int logicalWidth,
                int logicalHeight,
                float anchorX,
                float anchorY,
                InputKind input,
                int[] layoutIds,
                String icon,
                String emptyIcon,
                NineSlice nineSlice,
                Map<String, State> states) {
            this.id = id;
            this.logicalWidth = logicalWidth;
            this.logicalHeight = logicalHeight;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.input = input;
            this.layoutIds = layoutIds;
            this.icon = icon;
            this.emptyIcon = emptyIcon;
            this.nineSlice = nineSlice;
            // The wrapper keeps the insertion order built by orderedAsDeclared and makes put or
            // remove through states() throw.
            this.states = Collections.unmodifiableMap(states);
        }

        /**
         * Returns null for a state id the element does not declare.
         */
        public State state(String stateId) {
            return states.get(stateId);
        }

        public Map<String, State> states() {
            return states;
        }
    }

    /**
     * version is any non-empty string; pixelDensity is within 1..8 inclusive.
     */
    public final String version;
    public final int pixelDensity;
    /**
     * Keyed by element id in the order the elements array lists them.
     */
    private final Map<String, Element> elements;

    private HudCatalog(String version, int pixelDensity, Map<String, Element> elements) {
        this.version = version;
        this.pixelDensity = pixelDensity;
        this.elements = Collections.unmodifiableMap(elements);
    }

    /**
     * Returns null for an id the catalog does not contain.
     */
    public Element element(String id) {
        return elements.get(id);
    }

    public Map<String, Element> elements() {
        return elements;
    }

    /** The element id that owns a {@link HudLayout} slot ({@code slot-skill} covers 11..15). */
    public static String elementIdFor(int layoutId) {
        // Slots 11 to 15 share one element, so elementIdFor(13) is "slot-skill"; any other slot is
        // looked up directly in HudLayout.NAMES, and an index outside that array throws.
        if (layoutId >= 11 && layoutId <= 15) return "slot-skill";
        return HudLayout.NAMES[layoutId];
    }

    /** The {@link HudLayout} slots an element id draws; empty for overlay-only ids. */
    public static int[] layoutIdsFor(String elementId) {
        // The skill element owns five consecutive slots, giving {11, 12, 13, 14, 15}.
        if ("slot-skill".equals(elementId)) {
            int[] ids = new int[5];
            for (int i = 0; i < ids.length; i++) ids[i] = 11 + i;
            return ids;
        }
        // Scans the first 23 layout names and returns the first match; an unknown id yields an
        // empty array, which parseElement refuses unless the id is overlay-only.
        for (int i = 0; i < 23; i++)
            if (HudLayout.NAMES[i].equals(elementId)) return new int[] {i};
        return new int[0];
    }

    /** Ids that must exist but own no legacy slot: the overlay joystick and the avatar level badge. */
    private static final Set<String> OVERLAY_ONLY = new HashSet<>(Arrays.asList("joystick", "badge-avatar-level"));

    /**
     * Accepts lower-case relative paths ending in .png, such as hud/buttons/attack.png, and
     * refuses a leading slash or upper case. Dots are allowed inside later segments, so
     * parseAtlasState also refuses any ".." substring.
     */
    private static final Pattern ATLAS_PATH =
            Pattern.compile("[a-z0-9][a-z0-9_-]*(/[a-z0-9][a-z0-9_.-]*)*\\.png");

    /**
     * Parses and validates the whole catalog; the first violation found throws, so no partly built
     * catalog is ever returned.
     */
    public static HudCatalog parse(String json) {
        JsonValue root;
        try {
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            // gdx-json syntax errors are rethrown as catalog errors that keep the parser's
            // message.
            throw new HudCatalogException("catalog is not valid JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) throw new HudCatalogException("catalog root must be an object");
        // Duplicate keys anywhere in the tree are refused before any field is read, so each later
        // get sees a single value per key.
        rejectDuplicateKeys(root, "");

        int schema = requireInt(root, "schemaVersion", "");
        if (schema != SCHEMA_VERSION)
            throw new HudCatalogException("schemaVersion " + schema + " unsupported (want " + SCHEMA_VERSION + ")");
        String version = requireString(root, "version", "");
        int density = requireInt(root, "pixelDensity", "");
        // Both bounds are inclusive: 1 and 8 load, 0 and 9 throw.
        if (density < 1 || density > 8) throw new HudCatalogException("pixelDensity out of range: " + density);

        JsonValue list = root.get("elements");
        if (list == null || !list.isArray() || list.size == 0)
            throw new HudCatalogException("elements must be a non-empty array");

        Map<String, Element> elements = new LinkedHashMap<>();
        // One flag per layout slot across all elements; a second element claiming a slot throws,
        // naming the slot.
        boolean[] drawn = new boolean[23];
        int index = 0;
        // index only feeds the error path, such as elements[4].
        for (JsonValue e = list.child; e != null; e = e.next, index++) {
            Element el = parseElement(e, "elements[" + index + "]");
            // put returns the earlier element with the same id, so a repeated id throws right
            // away.
            if (elements.put(el.id, el) != null) throw new HudCatalogException("duplicate element id " + el.id);
            for (int id : el.layoutIds) {
                if (drawn[id]) throw new HudCatalogException(el.id + ": " + HudLayout.NAMES[id] + " already covered");
                drawn[id] = true;
            }
        }
        return new HudCatalog(version, density, elements);
    }

    private static Element parseElement(JsonValue e, String path) {
        String id = requireString(e, "id", path);
        // From here on, errors name the id as well, for example elements[3](joystick).logicalSize.
        path = path + "(" + id + ")";
        int[] layoutIds = layoutIdsFor(id);
        // An unknown id is refused unless it is one of the overlay-only ids, which own no slot.
        if (layoutIds.length == 0 && !OVERLAY_ONLY.contains(id))
            throw new HudCatalogException(path + ": not a HUD element id");

        JsonValue size = requireObject(e, "logicalSize", path);
        int lw = requireInt(size, "width", path + ".logicalSize");
        int lh = requireInt(size, "height", path + ".logicalSize");
        if (lw <= 0 || lh <= 0) throw new HudCatalogException(path + ".logicalSize must be positive");

        // Absent anchor means centered; a present anchor must be a fraction in 0..1.
        float ax = 0.5f;
        float ay = 0.5f;
        JsonValue anchor = e.get("anchor");
        if (anchor != null) {
            if (!anchor.isObject()) throw new HudCatalogException(path + ".anchor must be an object");
            // unit returns 0.5 for a missing component, so an anchor of {"x": 0} gives (0, 0.5).
            ax = unit(anchor, "x", path + ".anchor");
            ay = unit(anchor, "y", path + ".anchor");
        }

        InputKind input = InputKind.NONE;
        JsonValue in = e.get("input");
        if (in != null) {
            String kind = requireString(in, "kind", path + ".input");
            try {
                // Upper-cases with Locale.ROOT, so "action" becomes ACTION regardless of the
                // default locale; a name outside the enum becomes a catalog error.
                input = InputKind.valueOf(kind.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                throw new HudCatalogException(path + ".input.kind unknown: " + kind);
            }
        }

        JsonValue list = e.get("states");
        if (list == null || !list.isArray() || list.size == 0)
            throw new HudCatalogException(path + ".states must be a non-empty array");

        // Collecting states by id first catches duplicates and a missing idle state before any
        // state is parsed, and keeps the declared order for orderedAsDeclared.
        Map<String, JsonValue> raw = new LinkedHashMap<>();
        for (JsonValue s = list.child; s != null; s = s.next) {
            String sid = requireString(s, "id", path + ".states");
            if (raw.put(sid, s) != null) throw new HudCatalogException(path + ": duplicate state " + sid);
        }
        if (!raw.containsKey("idle")) throw new HudCatalogException(path + ": missing idle state");

        // Atlas-backed states first; reverseOf states then resolve against the states parsed so far.
        Map<String, State> states = new LinkedHashMap<>();
        for (Map.Entry<String, JsonValue> s : raw.entrySet()) {
            if (s.getValue().get("reverseOf") == null)
                states.put(s.getKey(), parseAtlasState(s.getValue(), path + ".states." + s.getKey(), lw, lh));
        }
        for (Map.Entry<String, JsonValue> s : raw.entrySet()) {
            if (s.getValue().get("reverseOf") != null) {
                // idle must be atlas-backed, so every element has at least one state with its own
                // atlas.
                if ("idle".equals(s.getKey()))
                    throw new HudCatalogException(path + ": idle cannot be reverseOf");
                // The base state is looked up in the states parsed so far, so the base must exist
                // by the time this entry is reached.
                states.put(s.getKey(), parseReverseState(s.getValue(), path + ".states." + s.getKey(), states));
            }
        }

        // A press must not loop and needs a non-looping release that reverses it.
        State press = states.get("press");
        // A looping press would never finish, so press must play once.
        if (press != null && press.clip.loops()) throw new HudCatalogException(path + ": press must not loop");
        State release = states.get("release");
        // A release needs a press and must name press as its base; a release that reverses idle,
        // for example, throws here.
        if (release != null
                && (press == null || !"press".equals(release.reverseOf))) {
            throw new HudCatalogException(path + ": release must be reverseOf press");
        }
        if (release != null && release.clip.loops()) throw new HudCatalogException(path + ": release must not loop");
        // The pairing works both ways: a press without a release is refused too.
        if (press != null && release == null)
            throw new HudCatalogException(path + ": press needs a release state");

        String icon = optionalNonEmptyString(e, "icon", path);
        String emptyIcon = optionalNonEmptyString(e, "emptyIcon", path);
        NineSlice nineSlice = parseNineSlice(e, path);
        // Atlas states were inserted before reverse states, so the map is rebuilt in declaration
        // order; for states [idle, release, press] the result keeps that order.
        return new Element(id, lw, lh, ax, ay, input, layoutIds, icon, emptyIcon, nineSlice, orderedAsDeclared(raw, states));
    }

    /** Optional string field that must be non-empty when present. */
    private static String optionalNonEmptyString(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null) return null;
        // Absence returns null, but a present key holding a non-string or an empty string throws.
        if (!v.isString() || v.asString().isEmpty())
            throw new HudCatalogException(path + "." + key + " must be a non-empty string");
        return v.asString();
    }

    /** Optional nine-slice caps: all four required and non-negative, with at least one positive. */
    private static NineSlice parseNineSlice(JsonValue e, String path) {
        JsonValue v = e.get("nineSlice");
        if (v == null) return null;
        if (!v.isObject()) throw new HudCatalogException(path + ".nineSlice must be an object");
        String p = path + ".nineSlice";
        int left = requireNonNegativeInt(v, "left", p);
        int right = requireNonNegativeInt(v, "right", p);
        int top = requireNonNegativeInt(v, "top", p);
        int bottom = requireNonNegativeInt(v, "bottom", p);
        // All-zero caps are refused: {0,0,0,0} throws while {4,0,0,0} loads.
        if (left == 0 && right == 0 && top == 0 && bottom == 0)
            throw new HudCatalogException(p + ": at least one cap must be > 0");
        return new NineSlice(left, right, top, bottom);
    }

    private static int requireNonNegativeInt(JsonValue o, String key, String path) {
        int n = requireInt(o, key, path);
        if (n < 0) throw new HudCatalogException(path + "." + key + " must be >= 0");
        return n;
    }

    /** Re-emit states in catalog-declaration order. */
    private static Map<String, State> orderedAsDeclared(Map<String, JsonValue> raw, Map<String, State> parsed) {
        Map<String, State> out = new LinkedHashMap<>();
        // Every raw key was parsed into either an atlas state or a reverse state, so every value
        // put here is non-null.
        for (String id : raw.keySet()) out.put(id, parsed.get(id));
        return out;
    }

    private static State parseAtlasState(JsonValue s, String path, int elementLogicalWidth, int elementLogicalHeight) {
        String atlas = requireString(s, "atlas", path);
        // The regex alone still allows ".." inside later segments, so the extra contains check
        // refuses it.
        if (!ATLAS_PATH.matcher(atlas).matches() || atlas.contains(".."))
            throw new HudCatalogException(path + ".atlas must be a relative lower-case .png path: " + atlas);

        int rows = requireInt(s, "rows", path);
        int cols = requireInt(s, "cols", path);
        int fw = requireInt(s, "frameWidth", path);
        int fh = requireInt(s, "frameHeight", path);
        // Grid and frame sizes must be at least 1 each; zero or negative values throw.
        if (rows < 1 || cols < 1) throw new HudCatalogException(path + ": rows/cols must be >= 1");
        if (fw < 1 || fh < 1) throw new HudCatalogException(path + ": frameWidth/frameHeight must be >= 1");
        // Design size defaults to the element's logical size.
        float designWidth = elementLogicalWidth;
        float designHeight = elementLogicalHeight;
        JsonValue design = s.get("designSize");
        // A present designSize must give finite, strictly positive width and height; otherwise the
        // element's logical size is used.
        if (design != null) {
            if (!design.isObject()) throw new HudCatalogException(path + ".designSize must be an object");
            designWidth = requireFiniteNumber(design, "width", path + ".designSize");
            designHeight = requireFiniteNumber(design, "height", path + ".designSize");
            if (!(designWidth > 0f && designHeight > 0f))
                throw new HudCatalogException(path + ".designSize must be positive");
        }

        // Frame indices are checked against this cell count; a 2x2 sheet has cells 0 to 3.
        int cells = rows * cols;
        int[] frames = intArray(s.get("frames"), path + ".frames");
        // Without a frames list, the state plays every cell in index order, such as 0,1,2,3 for a
        // 2x2 sheet.
        if (frames == null) {
            frames = new int[cells];
            for (int i = 0; i < cells; i++) frames[i] = i;
        }
        Set<Integer> seen = new HashSet<>();
        // Each listed cell must be in range and used once: on a 2x2 sheet, 4 is outside and [1,1]
        // is repeated.
        for (int f : frames) {
            if (f < 0 || f >= cells)
                throw new HudCatalogException(path + ".frames: cell " + f + " outside " + rows + "x" + cols);
            if (!seen.add(f)) throw new HudCatalogException(path + ".frames: cell " + f + " repeated");
        }

        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        // Timing may be omitted only for a single-frame state, which gets a duration of 1 ms; two
        // or more frames without durations throw.
        if (durations == null) {
            if (frames.length != 1)
                throw new HudCatalogException(
                        path + ": frameDurationsMs required for " + frames.length + " frames");
            durations = new int[] {1};
        }
        // loop defaults to false when absent; the FrameClip constructor's checks surface as
        // catalog errors carrying this path.
        FrameClip clip = clip(frames, durations, optionalBoolean(s, "loop", path), path);
        return new State(
                s.getString("id"), atlas, rows, cols, fw, fh, designWidth, designHeight, clip, null, approval(s, path));
    }

    private static State parseReverseState(JsonValue s, String path, Map<String, State> atlasStates) {
        String of = requireString(s, "reverseOf", path);
        State base = atlasStates.get(of);
        if (base == null)
            throw new HudCatalogException(path + ".reverseOf: no atlas state " + of);
        // A reverse state borrows the base state's atlas and frames, so declaring either of its
        // own throws.
        if (s.get("atlas") != null || s.get("frames") != null)
            throw new HudCatalogException(path + ": a reverseOf state takes its atlas and frames from " + of);
        // A reverse state always declares its own timing.
        int[] durations = intArray(s.get("frameDurationsMs"), path + ".frameDurationsMs");
        // Timing is never inherited from the base state; an absent frameDurationsMs throws.
        if (durations == null) throw new HudCatalogException(path + ": frameDurationsMs required");
        FrameClip clip;
        try {
            // Builds the reverse clip from the base clip with these durations and loop flag,
            // turning its IllegalArgumentException into a catalog error carrying the path.
            clip = base.clip.reversed(durations, optionalBoolean(s, "loop", path));
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
        // Geometry, design size and approval come from the base state, and reverseOf records the
        // base id.
        return new State(s.getString("id"), base.atlas, base.rows, base.cols, base.frameWidth, base.frameHeight,
                base.designWidth, base.designHeight, clip, of, base.approval);
    }

    /**
     * Wraps FrameClip construction so argument errors carry the catalog path.
     */
    private static FrameClip clip(int[] frames, int[] durations, boolean loop, String path) {
        try {
            return new FrameClip(frames, durations, loop);
        } catch (IllegalArgumentException e) {
            throw new HudCatalogException(path + ": " + e.getMessage());
        }
    }

    /** Reads provenance.artApproval; any value other than the two known ones is refused. */
    private static Approval approval(JsonValue s, String path) {
        // generator must be a non-empty string, but only artApproval is kept.
        JsonValue prov = requireObject(s, "provenance", path);
        requireString(prov, "generator", path + ".provenance");
        String artApproval = requireString(prov, "artApproval", path + ".provenance");
        if ("pending-user-review".equals(artApproval)) return Approval.PENDING_USER_REVIEW;
        if ("approved".equals(artApproval)) return Approval.APPROVED;
        throw new HudCatalogException(path + ".provenance.artApproval not loadable: " + artApproval);
    }

    /**
     * Returns null when the key is absent so callers can apply defaults; every element must pass
     * asInt.
     */
    private static int[] intArray(JsonValue v, String path) {
        if (v == null) return null;
        if (!v.isArray()) throw new HudCatalogException(path + " must be an array");
        List<Integer> out = new ArrayList<>();
        for (JsonValue c = v.child; c != null; c = c.next) out.add(asInt(c, path));
        int[] values = new int[out.size()];
        for (int i = 0; i < values.length; i++) values[i] = out.get(i);
        return values;
    }

    private static JsonValue requireObject(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        // A missing key and a value of the wrong type give the same error message.
        if (v == null || !v.isObject()) throw new HudCatalogException(path + "." + key + " must be an object");
        return v;
    }

    private static String requireString(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        // Empty strings are refused along with missing and non-string values.
        if (v == null || !v.isString() || v.asString().isEmpty())
            throw new HudCatalogException(path + "." + key + " must be a non-empty string");
        return v.asString();
    }

    private static int requireInt(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        // A missing key throws here; the type and range checks are in asInt.
        if (v == null) throw new HudCatalogException(path + "." + key + " must be an integer");
        return asInt(v, path + "." + key);
    }

    private static int asInt(JsonValue v, String path) {
        // Only JSON integers pass, so 1.5 is refused; the long range is checked before narrowing,
        // so 3000000000 throws instead of wrapping.
        if (!v.isLong()) throw new HudCatalogException(path + " must hold integers");
        long n = v.asLong();
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE)
            throw new HudCatalogException(path + " out of int range: " + n);
        return (int) n;
    }

    private static float requireFiniteNumber(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        if (v == null || !v.isNumber()) throw new HudCatalogException(path + "." + key + " must be a number");
        double d = v.asDouble();
        // NaN and infinities are refused before narrowing to float.
        if (Double.isNaN(d) || Double.isInfinite(d)) throw new HudCatalogException(path + "." + key + " must be finite");
        return (float) d;
    }

    /** Optional anchor component: absent centers the element; present must be a 0..1 fraction. */
    private static float unit(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        // A missing component centers that axis.
        if (v == null) return 0.5f;
        if (!v.isNumber()) throw new HudCatalogException(path + "." + key + " must be a number");
        double d = v.asDouble();
        // Both ends are inclusive: 0 and 1 load, while -0.1 and 1.01 throw.
        if (d < 0.0 || d > 1.0) throw new HudCatalogException(path + "." + key + " must be within 0..1");
        return (float) d;
    }

    private static boolean optionalBoolean(JsonValue o, String key, String path) {
        JsonValue v = o.get(key);
        // An absent flag reads as false, so a clip loops only when loop is explicitly true.
        if (v == null) return false;
        if (!v.isBoolean()) throw new HudCatalogException(path + "." + key + " must be true or false");
        return v.asBoolean();
    }

    /** Rejects duplicate keys in any object of the tree. */
    private static void rejectDuplicateKeys(JsonValue v, String path) {
        // Names are tracked per object, so the same key in two different objects is allowed.
        Set<String> names = new HashSet<>();
        for (JsonValue c = v.child; c != null; c = c.next) {
            // Only object members have names to compare; array children are walked but not checked
            // against each other.
            if (v.isObject() && !names.add(c.name))
                throw new HudCatalogException(path + ": duplicate key " + c.name);
            if (c.isObject() || c.isArray())
                rejectDuplicateKeys(c, v.isObject() ? path + "." + c.name : path + "[]");
        }
    }
}
