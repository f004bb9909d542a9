package s1.xyz.torravia.ui.hud;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The frame contract for the hud-icons-1024 sheet: icon id -> pixel rect. The catalog names only
 * an icon <em>id</em>; the region is resolved here. A missing or unapproved entry returns
 * {@code null}.
 */
public final class HudIconSheet {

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

    private final Map<String, Region> frames;

    private HudIconSheet(Map<String, Region> frames) {
        this.frames = frames;
    }

    public Region region(String id) {
        return frames.get(id);
    }

    /** Strict parse: every entry needs a frame object, and approved entries need numeric x, y, w, h. */
    public static HudIconSheet parse(String json) {
        JsonValue root;
        try {
            root = new JsonReader().parse(json);
        } catch (SerializationException e) {
            throw new HudCatalog.HudCatalogException("hud-icons-1024.json is not valid JSON: " + e.getMessage());
        }
        if (root == null || !root.isObject()) {
            throw new HudCatalog.HudCatalogException("hud-icons-1024.json root must be an object");
        }
        JsonValue framesNode = root.get("frames");
        if (framesNode == null || !framesNode.isObject()) {
            throw new HudCatalog.HudCatalogException("hud-icons-1024.json: missing frames object");
        }
        Map<String, Region> out = new LinkedHashMap<>();
        for (JsonValue f = framesNode.child; f != null; f = f.next) {
            String name = f.name;
            // Every entry needs a frame object, even one that is skipped below as unapproved.
            JsonValue frame = f.get("frame");
            if (frame == null || !frame.isObject()) {
                throw new HudCatalog.HudCatalogException("hud-icons-1024.json: " + name + " missing frame");
            }
            // Entries that are not approved are skipped; an absent approval counts as approved.
            String approval = f.getString("approval", "approved");
            if (!"approved".equals(approval)) {
                continue;
            }
            out.put(
                    name,
                    new Region(
                            intField(frame, "x", name),
                            intField(frame, "y", name),
                            intField(frame, "w", name),
                            intField(frame, "h", name)));
        }
        return new HudIconSheet(out);
    }

    private static int intField(JsonValue frame, String key, String name) {
        JsonValue v = frame.get(key);
        if (v == null || !v.isNumber()) {
            throw new HudCatalog.HudCatalogException(
                    "hud-icons-1024.json: " + name + ".frame." + key + " must be a number");
        }
        // asInt truncates a fractional value rather than rejecting it.
        return v.asInt();
    }
}
