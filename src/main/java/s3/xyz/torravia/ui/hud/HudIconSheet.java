/*
 * Parses the icon atlas sidecar JSON into a lookup from slice name to pixel rectangle. parse walks
 * each child of the frames object, requires a frame object on every entry, skips entries whose
 * approval is not "approved", and reads x, y, w and h through intField. region then answers
 * lookups, returning null for names never listed or skipped. Failures reuse HudCatalog's exception
 * type.
 */
package s3.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared 1024 icon/plate atlas's sidecar (hud-icons-1024.json): one named
 * rect per slice. Only frames whose approval is "approved" (the default when
 * the field is absent) load into {@link #region}.
 */
public final class HudIconSheet {
    /**
     * A slice rectangle in atlas pixels, copied as read from the sidecar.
     */
    public static final class Region {
        public final int x, y, w, h;

        Region(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Keyed by slice name in JSON order, holding approved slices only.
     */
    private final Map<String, Region> frames;

    private HudIconSheet(Map<String, Region> frames) {
        this.frames = frames;
    }

    /**
     * Returns null both for unknown names and for slices skipped as unapproved.
     */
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
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json root must be an object");
        }
        JsonValue framesNode = root.get("frames");
        if (framesNode == null || !framesNode.isObject()) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json: missing frames object");
        }
        Map<String, Region> out = new LinkedHashMap<>();
        for (JsonValue f = framesNode.child; f != null; f = f.next) {
            // The slice name is the JSON key under frames, e.g. {"frames": {"plate": {...}}} gives
            // "plate".
            String name = f.name;
            JsonValue frame = f.get("frame");
            if (frame == null || !frame.isObject()) {
                throw new HudCatalog.HudCatalogException(
                        "hud-icons-1024.json: " + name + " missing frame");
            }
            // The frame object is checked before approval, so even skipped slices need one; a
            // missing approval field counts as approved.
            String approval = f.getString("approval", "approved");
            if (!"approved".equals(approval)) {
                continue; // unapproved slices are skipped
            }
            out.put(name, new Region(
                    intField(frame, "x", name), intField(frame, "y", name),
                    intField(frame, "w", name), intField(frame, "h", name)));
        }
        return new HudIconSheet(out);
    }

    /**
     * Accepts any JSON number, and asInt narrows it to int, so a fractional value loses its
     * fraction.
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
