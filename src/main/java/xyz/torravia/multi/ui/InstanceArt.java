package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spec-driven visual assets for the instance-info HUD, read from
 * {@code hud/instance/catalog.json}.
 *
 * <p>The catalog supplies atlas files, their frame-grid dimensions, animation frame
 * durations, NinePatch caps, and the source pixel-density scale. This class only slices
 * atlases into {@link TextureRegion}s and {@link NinePatch}es and resolves logical icon
 * names via {@link InstanceIcons}.
 */
final class InstanceArt {

    private static final String ROOT = "hud/instance/";

    /**
     * Shared bar kit: a single column of 768x128 cells. Cell 0 is the bar frame, cell 1 the
     * HP fill, cell 2 the MP fill.
     */
    private static final String BAR_KIT_PATH = "hud/v1/bar-kit/idle.png";

    private static final int BAR_COLS = 1;
    private static final int BAR_FRAME_W = 768;
    private static final int BAR_FRAME_H = 128;

    /** Source-pixel width of the left and right caps of the bar frame NinePatch. */
    private static final int BAR_CAP_LEFT_RIGHT = 24;

    /** Press animation plays forward, release plays the same frames reversed. */
    final TextureRegion bubbleIdle;
    final BubbleAnimation bubblePress;
    final BubbleAnimation bubbleRelease;
    final float bubbleDesignSize;

    /** Panel backdrop from the {@code frame-instance-panel} idle atlas. */
    final NinePatch panelBackground;

    /**
     * Content-row backdrops keyed by row state ({@code idle}, {@code active},
     * {@code closed}, {@code press}), each the {@code frames[0]} cell of its own atlas.
     */
    private final Map<String, NinePatch> rowBackgroundsByState;

    /** Content-row logical design size. */
    final float rowDesignWidth;
    final float rowDesignHeight;

    /** Shared bar-kit cells: cell 0 bar frame, cell 1 HP fill, cell 2 MP fill. */
    final NinePatch barFrame;
    final TextureRegion barHpFill;
    final TextureRegion barMpFill;

    private final InstanceIcons icons;

    static final class BubbleAnimation {
        final TextureRegion[] frames;
        /** Per-frame durations in ms. */
        final int[] durationsMs;

        BubbleAnimation(TextureRegion[] frames, int[] durationsMs) {
            this.frames = frames;
            this.durationsMs = durationsMs;
        }

        long totalDurationMs() {
            long sum = 0L;
            // Summed into a long so large per-frame int durations cannot overflow the total.
            for (int d : durationsMs) { sum += d; }
            return sum;
        }

        /** Index of the frame at {@code elapsedMs} (clamped to the last frame). */
        int frameAt(long elapsedMs) {
            long acc = 0L;
            for (int i = 0; i < durationsMs.length; i++) {
                acc += durationsMs[i];
                // Strict less-than: at exactly the end of frame i the next frame starts, e.g.
                // durations {40, 60} give index 0 for 0..39 and 1 for 40..99.
                if (elapsedMs < acc) { return i; }
            }
            // Past the summed durations the last frame holds. If durationsMs is shorter than
            // frames, the later frames are never chosen; an empty durations array returns
            // frames.length - 1 at once.
            return frames.length - 1;
        }
    }

    /** Underlying PNG textures, released in {@link #dispose()}. */
    private final List<Texture> ownedTextures = new ArrayList<>();

    private InstanceArt(TextureRegion bubbleIdle, BubbleAnimation bubblePress,
                        BubbleAnimation bubbleRelease, float bubbleDesignSize,
                        NinePatch panelBackground,
                        Map<String, NinePatch> rowBackgroundsByState,
                        float rowDesignWidth, float rowDesignHeight,
                        NinePatch barFrame, TextureRegion barHpFill, TextureRegion barMpFill,
                        InstanceIcons icons, Texture iconTexture) {
        this.bubbleIdle = bubbleIdle;
        this.bubblePress = bubblePress;
        this.bubbleRelease = bubbleRelease;
        this.bubbleDesignSize = bubbleDesignSize;
        this.panelBackground = panelBackground;
        this.rowBackgroundsByState = rowBackgroundsByState;
        this.rowDesignWidth = rowDesignWidth;
        this.rowDesignHeight = rowDesignHeight;
        this.barFrame = barFrame;
        this.barHpFill = barHpFill;
        this.barMpFill = barMpFill;
        this.icons = icons;
        // Icon regions view into the atlas texture; the texture itself is disposed with
        // the other owned textures.
        this.iconTexture = iconTexture;
    }

    // -- instance-icons-1024 accessors ------------------------------------
    private final Texture iconTexture;

    /** The cached atlas region for a logical icon name, or {@code null} when absent. */
    TextureRegion icon(String name) {
        // containsKey, not a null check, so a name that resolved to null is cached and not looked
        // up again.
        if (iconCache.containsKey(name)) { return iconCache.get(name); }
        InstanceIcons.Region r = icons.region(name);
        TextureRegion region = r == null ? null
            : new TextureRegion(iconTexture, r.x, r.y, r.w, r.h);
        iconCache.put(name, region);
        return region;
    }

    private final Map<String, TextureRegion> iconCache = new HashMap<>();

    /**
     * The cached drawable for a logical icon; the same instance is returned on every call.
     * {@code null} when the icon is absent.
     */
    TextureRegionDrawable iconDrawable(String name) {
        if (iconDrawableCache.containsKey(name)) { return iconDrawableCache.get(name); }
        TextureRegion region = icon(name);
        TextureRegionDrawable drawable = region == null ? null : new TextureRegionDrawable(region);
        iconDrawableCache.put(name, drawable);
        return drawable;
    }

    private final Map<String, TextureRegionDrawable> iconDrawableCache = new HashMap<>();

    /**
     * The cached content-row drawable for a row state ({@code idle} / {@code active} /
     * {@code closed} / {@code press}); the same instance is returned on every call. Falls
     * back to the idle cell for unknown ids.
     */
    NinePatchDrawable rowDrawable(String state) {
        // A null get means not cached yet; an unknown state caches the idle drawable under its own
        // key, so each distinct string adds one entry.
        NinePatchDrawable drawable = rowDrawableCache.get(state);
        if (drawable == null) {
            drawable = new NinePatchDrawable(rowBackground(state));
            rowDrawableCache.put(state, drawable);
        }
        return drawable;
    }

    private final Map<String, NinePatchDrawable> rowDrawableCache = new HashMap<>();

    /** The content-row backdrop cell for a row state; falls back to idle for unknown ids. */
    NinePatch rowBackground(String state) {
        NinePatch np = rowBackgroundsByState.get(state);
        // If the catalog had no idle row, this would also be null; load() always fills all four
        // states, so it does not happen for maps built there.
        return np != null ? np : rowBackgroundsByState.get("idle");
    }

    /**
     * Parse the catalog and upload the instance-HUD atlases.
     *
     * @throws IllegalStateException if the catalog or any referenced atlas is missing.
     */
    static InstanceArt load() {
        JsonValue root = new JsonReader().parse(classpathFile(ROOT + "catalog.json"));
        int pixelDensity = root.getInt("pixelDensity");
        JsonValue elements = root.get("elements");
        List<Texture> textures = new ArrayList<>();
        try {
            // bubble-instance: idle + animated press/release.
            JsonValue bubble = findElement(elements, "bubble-instance");
            float bubbleDesignSize = designSize(bubble, "logicalSize");
            JsonValue bubbleStates = bubble.get("states");

            JsonValue idleState = findState(bubbleStates, "idle");
            Texture idleTexture = loadTexture(ROOT + idleState.getString("atlas"), textures);
            // Idle is the top-left cell only; its rows and cols are not read.
            TextureRegion bubbleIdle = new TextureRegion(idleTexture,
                0, 0, idleState.getInt("frameWidth"), idleState.getInt("frameHeight"));

            // press: forward-played animation; release = the same frames reversed.
            JsonValue pressState = findState(bubbleStates, "press");
            // The press atlas also supplies the release frames, so release has no atlas of its
            // own.
            Texture pressTexture = loadTexture(ROOT + pressState.getString("atlas"), textures);
            int pRows = pressState.getInt("rows");
            int pCols = pressState.getInt("cols");
            int pFw = pressState.getInt("frameWidth");
            int pFh = pressState.getInt("frameHeight");
            TextureRegion[] pressFrames = sliceGrid(pressTexture, pRows, pCols, pFw, pFh);
            int[] pressDurations = pressState.get("frameDurationsMs").asIntArray();

            JsonValue releaseState = findState(bubbleStates, "release");
            // Release reuses press frames reversed but has its own durations; with a different
            // count, frameAt may stop early or clamp to the last frame.
            int[] releaseDurations = releaseState.get("frameDurationsMs").asIntArray();
            // Same frames in reverse order.
            TextureRegion[] releaseFrames = reversed(pressFrames);

            // frame-instance-panel: idle backdrop.
            JsonValue panel = findElement(elements, "frame-instance-panel");
            JsonValue panelIdle = findState(panel.get("states"), "idle");
            Texture panelTexture = loadTexture(ROOT + panelIdle.getString("atlas"), textures);
            JsonValue panelCaps = panel.get("nineSlice");
            NinePatch panelBackground = new NinePatch(
                new TextureRegion(panelTexture),
                panelCaps.getInt("left") / pixelDensity,
                panelCaps.getInt("right") / pixelDensity,
                panelCaps.getInt("top") / pixelDensity,
                panelCaps.getInt("bottom") / pixelDensity);

            // row-instance: each state has its own atlas, the cell used is frames[0];
            // all states share one set of nine-slice caps.
            JsonValue row = findElement(elements, "row-instance");
            float rowW = designSize(row, "logicalSize");
            float rowH = designSizeHeight(row, "logicalSize");
            JsonValue rowCaps = row.get("nineSlice");
            // One set of caps, scaled like the panel's, is shared by all four row states.
            int rowCapLeft = rowCaps.getInt("left") / pixelDensity;
            int rowCapRight = rowCaps.getInt("right") / pixelDensity;
            int rowCapTop = rowCaps.getInt("top") / pixelDensity;
            int rowCapBottom = rowCaps.getInt("bottom") / pixelDensity;
            Map<String, NinePatch> rowBackgrounds = new HashMap<>();
            for (String id : new String[]{"idle", "active", "closed", "press"}) {
                JsonValue state = findState(row.get("states"), id);
                Texture kit = loadTexture(ROOT + state.getString("atlas"), textures);
                int rCols = state.getInt("cols");
                int rFw = state.getInt("frameWidth");
                int rFh = state.getInt("frameHeight");
                // Only the first listed frame is used; an empty frames array throws
                // ArrayIndexOutOfBoundsException, which the catch handles.
                int cell = state.get("frames").asIntArray()[0];
                TextureRegion cellRegion = gridCell(kit, cell, rCols, rFw, rFh);
                rowBackgrounds.put(id, new NinePatch(cellRegion,
                    rowCapLeft, rowCapRight, rowCapTop, rowCapBottom));
            }

            // bar kit: cell 0 = bar frame, cell 1 = HP fill, cell 2 = MP fill.
            Texture barKit = loadTexture(BAR_KIT_PATH, textures);
            // With one column, cell n sits at y = n * 128, so the kit needs at least 384 px of
            // height.
            TextureRegion barFrameCell = gridCell(barKit, 0, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);
            // Only the left and right ends are fixed; top and bottom caps are 0, so the frame
            // stretches vertically as a whole.
            NinePatch barFrame = new NinePatch(barFrameCell, BAR_CAP_LEFT_RIGHT, BAR_CAP_LEFT_RIGHT, 0, 0);
            TextureRegion barHpFill = gridCell(barKit, 1, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);
            TextureRegion barMpFill = gridCell(barKit, 2, BAR_COLS, BAR_FRAME_W, BAR_FRAME_H);

            InstanceIcons icons = InstanceIcons.parse(
                classpathFile(ROOT + "instance-icons-1024.json").readString("UTF-8"));
            // The sidecar is parsed before the atlas is uploaded, so a bad sidecar fails before
            // this texture exists.
            Texture iconTexture = loadTexture(ROOT + "instance-icons-1024.png", textures);

            InstanceArt art = new InstanceArt(
                bubbleIdle, new BubbleAnimation(pressFrames, pressDurations),
                new BubbleAnimation(releaseFrames, releaseDurations), bubbleDesignSize,
                panelBackground, rowBackgrounds, rowW, rowH, barFrame, barHpFill, barMpFill,
                icons, iconTexture);
            // Ownership moves to the instance only after the constructor succeeds; before that the
            // local list is what the catch block disposes.
            art.ownedTextures.addAll(textures);
            return art;
        } catch (RuntimeException e) {
            // Any failure partway through releases every texture already uploaded, then rethrows
            // unchanged, so a failed load leaks no GPU memory.
            for (Texture t : textures) { t.dispose(); }
            throw e;
        }
    }

    void dispose() {
        // Textures are not removed from the list, so calling this twice disposes them twice.
        for (Texture t : ownedTextures) { t.dispose(); }
    }

    // -- catalog helpers ---------------------------------------------------

    private static JsonValue findElement(JsonValue elements, String id) {
        for (JsonValue c = elements.child; c != null; c = c.next) {
            // The first child with a matching id wins; later duplicates are ignored.
            if (id.equals(c.getString("id", null))) { return c; }
        }
        throw new IllegalStateException(ROOT + "catalog.json: missing element \"" + id + "\"");
    }

    private static JsonValue findState(JsonValue states, String id) {
        for (JsonValue c = states.child; c != null; c = c.next) {
            // The first matching state wins; children with no id never match.
            if (id.equals(c.getString("id", null))) { return c; }
        }
        throw new IllegalStateException(ROOT + "catalog.json: missing state \"" + id + "\"");
    }

    private static float designSize(JsonValue element, String key) {
        return element.get(key).getFloat("width");
    }

    private static float designSizeHeight(JsonValue element, String key) {
        return element.get(key).getFloat("height");
    }

    private static TextureRegion[] sliceGrid(Texture texture, int rows, int cols,
                                             int frameW, int frameH) {
        // Cells run row-major; rows * cols frames, e.g. 2 rows by 3 cols gives cells 0..5.
        TextureRegion[] out = new TextureRegion[rows * cols];
        for (int cell = 0; cell < out.length; cell++) {
            out[cell] = gridCell(texture, cell, cols, frameW, frameH);
        }
        return out;
    }

    private static TextureRegion gridCell(Texture texture, int cell, int cols,
                                          int frameW, int frameH) {
        // Row-major mapping: with 3 cols, cell 4 is col 1, row 1, at (frameW, frameH).
        int col = cell % cols;
        int row = cell / cols;
        return new TextureRegion(texture, col * frameW, row * frameH, frameW, frameH);
    }

    private static TextureRegion[] reversed(TextureRegion[] frames) {
        TextureRegion[] out = new TextureRegion[frames.length];
        for (int i = 0; i < frames.length; i++) {
            // A new array of the same region objects; changes to one region are seen in both
            // animations.
            out[i] = frames[frames.length - 1 - i];
        }
        return out;
    }

    // -- atlas loading -----------------------------------------------------

    /**
     * Load a PNG atlas, record it for disposal, and switch to Linear filtering —
     * textures default to {@code Nearest}, which aliases on scaled-down PNGs.
     */
    private static Texture loadTexture(String relativePath, List<Texture> owned) {
        Texture t = new Texture(classpathFile(relativePath));
        // Every atlas loaded here gets Linear filtering, including the bar kit and icons.
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        owned.add(t);
        return t;
    }

    private static FileHandle classpathFile(String relativePath) {
        // Existence is checked up front so a missing asset fails with the path in the message.
        FileHandle fh = Gdx.files.classpath(relativePath);
        if (!fh.exists()) {
            throw new IllegalStateException(relativePath + " missing from classpath");
        }
        return fh;
    }
}
