/*
 * Parses a JSON sprite manifest, whose frames object maps entry names to rectangles, into a lookup
 * from name to Region. Structural problems are raised as HudCatalog.HudCatalogException. An entry
 * whose approval is anything but "approved" is skipped before its coordinates are read, so region
 * returns null for it.
 */
package s2.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reader for the sprite manifest {@code hud-icons-1024.json}: named regions
 * without a grid. Only approved entries are kept.
 */
public final class HudIconSheet {

    /**
     * Rectangle taken from an entry's frame x, y, w and h, stored exactly as read with no range
     * checks.
     */
    public static final class Region {
        public final int x;
        public final int y;
        public final int w;
        public final int h;

        Region(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Holds only approved entries, in manifest order.
     */
    private final Map<String, Region> frames;

    private HudIconSheet(Map<String, Region> frames) {
        this.frames = frames;
    }

    /** Null when the manifest carries no such approved entry. */
    public Region region(String name) {
        return frames.get(name);
    }

    public static HudIconSheet parse(String json) {
        JsonValue root;
        try {
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json is not valid JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) {
            throw new HudCatalog.HudCatalogException("hud-icons-1024.json root must be an object");
        }
        JsonValue framesNode = root.get("frames");
        if (framesNode == null || !framesNode.isObject()) {
            throw new HudCatalog.HudCatalogException("hud-icons-1024.json: missing frames object");
        }
        Map<String, Region> out = new LinkedHashMap<>();
        // Entries are keyed by their JSON names; rejectDuplicateKeys is not applied here, so a
        // repeated name keeps the later region.
        for (JsonValue f = framesNode.child; f != null; f = f.next) {
            String name = f.name;
            JsonValue frame = f.get("frame");
            // The frame object is checked before the approval, so even an entry that is later
            // skipped must have one.
            if (frame == null || !frame.isObject()) {
                throw new HudCatalog.HudCatalogException(
                        "hud-icons-1024.json: " + name + " missing frame");
            }
            // An entry without an approval counts as approved; any other
            // approval is skipped.
            String approval = f.getString("approval", "approved");
            if (!"approved".equals(approval)) continue;
            out.put(name, new Region(intField(frame, "x", name),
                    intField(frame, "y", name),
                    intField(frame, "w", name),
                    intField(frame, "h", name)));
        }
        return new HudIconSheet(out);
    }

    /**
     * Accepts any JSON number; a fractional value is converted by asInt rather than rejected.
     */
    private static int intField(JsonValue frame, String key, String name) {
        JsonValue v = frame.get(key);
        if (v == null || !v.isNumber()) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json: " + name + ".frame." + key + " must be a number");
        }
        return v.asInt();
    }
}
