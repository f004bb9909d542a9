package xyz.torravia.multi.ui;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Parsed view of an {@code instance-icons-1024} atlas sidecar JSON.
 *
 * <p>Entries whose {@code approval} is anything other than {@code "approved"} are skipped;
 * an entry without an {@code approval} field counts as approved. A null region for a name
 * means the icon is absent from the atlas or not approved.
 */
final class InstanceIcons {

    /** Source-pixel rectangle inside the atlas. */
    public static final class Region {
        public final int x;
        public final int y;
        public final int w;
        public final int h;

        Region(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
        }
    }

    private final Map<String, Region> frames;

    private InstanceIcons(Map<String, Region> frames) {
        this.frames = frames;
    }

    /** Region for a logical name, or null if absent / not approved. */
    Region region(String name) {
        return frames.get(name);
    }

    static InstanceIcons parse(String json) {
        JsonValue root = new JsonReader().parse(json);
        JsonValue framesNode = root.get("frames");
        // A missing or non-object frames node throws instead of yielding an empty set.
        if (framesNode == null || !framesNode.isObject()) {
            throw new IllegalStateException("instance-icons-1024.json: missing frames object");
        }
        Map<String, Region> out = new HashMap<>();
        for (JsonValue f = framesNode.child; f != null; f = f.next) {
            // A missing approval field defaults to approved; any other value, including case
            // variants, drops the entry.
            String approval = f.getString("approval", "approved");
            if (!"approved".equals(approval)) {
                continue;
            }
            JsonValue frame = f.get("frame");
            // Checked only for approved entries, so a skipped entry may lack a frame.
            if (frame == null || !frame.isObject()) {
                throw new IllegalStateException("instance-icons-1024.json: " + f.name + " missing frame");
            }
            // Keys are the JSON member names; a repeated name keeps the last approved entry.
            out.put(f.name, new Region(frame.getInt("x"), frame.getInt("y"),
                frame.getInt("w"), frame.getInt("h")));
        }
        return new InstanceIcons(out);
    }
}
