/*
 * Loads a pixel-art icon atlas at two scales from classpath files and hands out named texture
 * regions, choosing a scale per lookup from the draw size and the backbuffer density. The
 * constructor reads JSON metadata whose "scales" node holds a "1x" and a "2x" entry, each mapping
 * icon names to pixel rectangles, and fills one region map per atlas that loads. Lookups try the
 * preferred map, then the other, then a region over the caller's white texture, so they never
 * return null.
 */
package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Pixel-art icon atlas for Fleet hub UI. 1x and 2x variants loaded by source
 * resolution. Pick the scale whose source resolution is closer to the draw
 * size scaled by backbuffer density. Use 1x when source = draw at 1x; use
 * 2x when source = 2 * draw at 2x. Falls back to a white pixel when the
 * requested region is missing.
 */
public final class FleetIcons implements Disposable {

    private static final String ATLAS_2X = "fleet/icons/fleet-icons@2x.png";
    private static final String ATLAS_1X = "fleet/icons/fleet-icons@1x.png";
    private static final String META_JSON = "fleet/icons/fleet-icons.json";

    private final Texture atlas1x;
    private final Texture atlas2x;
    private final Map<String, TextureRegion> regions1x = new HashMap<>();
    private final Map<String, TextureRegion> regions2x = new HashMap<>();
    private final Texture fallbackWhite;
    private final TextureRegion fallbackRegion;

    public FleetIcons(Texture white) {
        this.fallbackWhite = white;
        this.fallbackRegion = new TextureRegion(white);

        FileHandle metaFile = Gdx.files != null ? Gdx.files.classpath(META_JSON) : null;
        FileHandle tex1xFile = Gdx.files != null ? Gdx.files.classpath(ATLAS_1X) : null;
        FileHandle tex2xFile = Gdx.files != null ? Gdx.files.classpath(ATLAS_2X) : null;
        // Without a GL context no texture can be created, so both atlases stay null, both maps
        // stay empty and every lookup returns the fallback region.
        if (Gdx.gl == null || metaFile == null || !metaFile.exists()) {
            this.atlas1x = null;
            this.atlas2x = null;
            return;
        }

        JsonValue root = new JsonReader().parse(metaFile);
        JsonValue scales = root.get("scales");

        // A scale loads only when both its image and its metadata key exist, so one scale can be
        // present without the other.
        if (tex1xFile != null && tex1xFile.exists() && scales != null && scales.get("1x") != null) {
            atlas1x = new Texture(tex1xFile);
            atlas1x.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            parseScale(scales.get("1x"), atlas1x, regions1x);
        } else {
            atlas1x = null;
        }

        if (tex2xFile != null && tex2xFile.exists() && scales != null && scales.get("2x") != null) {
            atlas2x = new Texture(tex2xFile);
            atlas2x.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            parseScale(scales.get("2x"), atlas2x, regions2x);
        } else {
            atlas2x = null;
        }
    }

    private static void parseScale(JsonValue scaleNode, Texture texture, Map<String, TextureRegion> target) {
        JsonValue icons = scaleNode.get("icons");
        if (icons == null) return;
        // Each child of "icons" is keyed by icon name; missing coordinates default to 0 and
        // missing sizes to 16, so an entry of {"x": 32} becomes a 16x16 rectangle at (32, 0). A
        // repeated name replaces the earlier region.
        for (JsonValue entry = icons.child; entry != null; entry = entry.next) {
            int x = entry.getInt("x", 0);
            int y = entry.getInt("y", 0);
            int w = entry.getInt("w", 16);
            int h = entry.getInt("h", 16);
            target.put(entry.name, new TextureRegion(texture, x, y, w, h));
        }
    }

    public TextureRegion region(String name) {
        return region(name, 16f);
    }

    /** Pick 1x vs 2x based on the draw size in logical pixels and the backbuffer density. */
    public TextureRegion region(String name, float drawSize) {
        // Density is backbuffer width over logical width; with no graphics object or a zero width
        // it stays 1, which also avoids a division by zero.
        float density = Gdx.graphics != null && Gdx.graphics.getWidth() > 0
                ? (float) Gdx.graphics.getBackBufferWidth() / Gdx.graphics.getWidth() : 1f;
        // The threshold of 16.5 sits just above the 16-pixel default: a 16-unit icon at density 1
        // gives 16 and takes 1x, at density 2 gives 32 and takes 2x, while an 8-unit icon at
        // density 2 gives 16 and stays on 1x.
        boolean use1x = (drawSize * density) <= 16.5f;
        Map<String, TextureRegion> primary = use1x ? regions1x : regions2x;
        Map<String, TextureRegion> secondary = use1x ? regions2x : regions1x;
        TextureRegion found = primary.get(name);
        if (found == null) found = secondary.get(name);
        return found != null ? found : fallbackRegion;
    }

    public Texture white() { return fallbackWhite; }

    @Override
    public void dispose() {
        // Only the two atlases are released; the white texture came from the caller and is left to
        // its owner.
        if (atlas1x != null) atlas1x.dispose();
        if (atlas2x != null) atlas2x.dispose();
    }
}
