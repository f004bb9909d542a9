/*
 * Builds the session hub's framed panels, buttons and icons from a JSON catalog on the classpath.
 * The static load method finds each named element and its states, creates one nearest-filtered
 * texture per state atlas, and wraps the first frame in nine-patch, plain region or tiled-border
 * drawables at fixed scales. The icon sheet is parsed by InstanceIcons and loaded with linear
 * filtering. Every texture created during load lands in one list, which dispose frees, or which
 * load frees itself if it fails partway. Accessors fall back to a default state for unknown ids,
 * and icon lookups are cached on first use.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and owns the Session Hub art assets described by the catalog.json manifest.
 *
 * Owns one Texture per loaded atlas strip plus the icon sheet; the white texture passed
 * to {@link #load} is not owned. dispose() releases the owned textures; drawables and
 * regions handed out are views into those pixels.
 */
final class SessionArt implements Disposable {

    /**
     * Every atlas path read from the catalog is prefixed with this root, so catalog entries name
     * files relative to this classpath folder.
     */
    static final String ROOT = "hud/session/";
    static final String CATALOG_PATH = ROOT + "catalog.json";
    static final String ICONS_JSON_PATH = ROOT + "session-icons-1024.json";
    static final String ICONS_PNG_PATH = ROOT + "session-icons-1024.png";

    // Catalog state ids loaded for each element.
    private static final String[] CARD_STATES = {"idle", "active", "offline", "closed", "press", "lowhp"};
    /**
     * Each id in these arrays must exist under its element's states, or load throws
     * IllegalStateException; the first id listed for cards, primary and square buttons is the
     * accessor fallback, while banners fall back to "alert".
     */
    private static final String[] BANNER_STATES = {"alert", "info"};
    private static final String[] PRIMARY_BTN_STATES = {"idle", "press", "disabled"};
    private static final String[] SQUARE_BTN_STATES = {"idle", "press", "on"};

    /** White region for flat-color quads (bars, panel rects, dividers). */
    final TextureRegion whiteRegion;

    /**
     * Values are NinePatchDrawable for every state except "closed", which holds a
     * TiledBorderDrawable, hence the general Drawable value type.
     */
    private final Map<String, Drawable> cardDrawables;
    /**
     * Same pixels and states as cardDrawables: nine-patches scaled 0.32 instead of 0.45, and the
     * closed border at 0.35 instead of 0.5.
     */
    private final Map<String, Drawable> chipDrawables;
    /**
     * Single idle state of the rail frame, caps floored at 12 source pixels and scaled 0.5.
     */
    private final NinePatchDrawable railDrawable;
    private final Map<String, NinePatchDrawable> bannerDrawables;
    private final Map<String, NinePatchDrawable> primaryBtnDrawables;
    /**
     * Unscaled regions of each square-button frame; the same regions back the wide secondary
     * nine-patches.
     */
    private final Map<String, TextureRegionDrawable> squareBtnDrawables;
    /** Secondary button = square-button strip sliced as a wide box, for text labels. */
    private final Map<String, NinePatchDrawable> wideSecondaryBtnDrawables;
    /**
     * Name-to-rectangle lookup parsed from the icon JSON; the rectangles are pixel coordinates
     * inside iconTexture.
     */
    private final InstanceIcons icons;
    private final Texture iconTexture;
    /**
     * May hold null values for names the sheet lacks, so misses are cached too; lookups test
     * containsKey rather than a null result.
     */
    private final Map<String, TextureRegion> iconCache = new HashMap<>();
    private final Map<String, TextureRegionDrawable> iconDrawableCache = new HashMap<>();
    /**
     * Every texture load created, the icon sheet included; the caller's white texture is never
     * added here.
     */
    private final List<Texture> ownedTextures = new ArrayList<>();

    private SessionArt(Texture white, Map<String, Drawable> cardDrawables,
                       Map<String, Drawable> chipDrawables,
                       NinePatchDrawable railDrawable,
                       Map<String, NinePatchDrawable> bannerDrawables,
                       Map<String, NinePatchDrawable> primaryBtnDrawables,
                       Map<String, TextureRegionDrawable> squareBtnDrawables,
                       Map<String, NinePatchDrawable> wideSecondaryBtnDrawables,
                       InstanceIcons icons, Texture iconTexture, List<Texture> textures) {
        // Covers the whole white texture, which dispose does not free, so the caller must keep it
        // alive for as long as this object draws.
        this.whiteRegion = new TextureRegion(white);
        this.cardDrawables = cardDrawables;
        this.chipDrawables = chipDrawables;
        this.railDrawable = railDrawable;
        this.bannerDrawables = bannerDrawables;
        this.primaryBtnDrawables = primaryBtnDrawables;
        this.squareBtnDrawables = squareBtnDrawables;
        this.wideSecondaryBtnDrawables = wideSecondaryBtnDrawables;
        this.icons = icons;
        this.iconTexture = iconTexture;
        // Copies the list load built, so the texture ownership set is fixed at construction.
        this.ownedTextures.addAll(textures);
    }

    /** Card drawable for a state (idle/active/offline/closed/press/lowhp); idle fallback. */
    Drawable cardDrawable(String state) {
        Drawable d = cardDrawables.get(state);
        // A null or unknown state id returns the idle drawable; load puts every CARD_STATES id
        // into the map before construction.
        return d != null ? d : cardDrawables.get("idle");
    }

    /** Compact chip drawable: the card art at a smaller scale; idle fallback. */
    Drawable chipDrawable(String state) {
        Drawable d = chipDrawables.get(state);
        return d != null ? d : chipDrawables.get("idle");
    }

    NinePatchDrawable railDrawable() {
        return railDrawable;
    }

    NinePatchDrawable alertBannerDrawable(String state) {
        NinePatchDrawable d = bannerDrawables.get(state);
        // Unknown ids fall back to "alert", not "info".
        return d != null ? d : bannerDrawables.get("alert");
    }

    NinePatchDrawable primaryButtonDrawable(String state) {
        NinePatchDrawable d = primaryBtnDrawables.get(state);
        return d != null ? d : primaryBtnDrawables.get("idle");
    }

    /**
     * Returns the unscaled frame region, drawn at whatever size the caller or layout gives it.
     */
    Drawable squareButtonDrawable(String state) {
        TextureRegionDrawable d = squareBtnDrawables.get(state);
        return d != null ? d : squareBtnDrawables.get("idle");
    }

    /** Secondary-button box (square-button frame sliced wide); idle fallback. */
    NinePatchDrawable wideSecondaryButtonDrawable(String state) {
        NinePatchDrawable d = wideSecondaryBtnDrawables.get(state);
        return d != null ? d : wideSecondaryBtnDrawables.get("idle");
    }

    /** Icon by InstanceIcons name, or null if the sheet has no such icon. */
    TextureRegion icon(String name) {
        // The containsKey test lets a cached null answer a repeat lookup of a missing name without
        // querying icons again.
        if (iconCache.containsKey(name)) return iconCache.get(name);
        InstanceIcons.Region r = icons.region(name);
        TextureRegion region = (r == null) ? null
                : new TextureRegion(iconTexture, r.x, r.y, r.w, r.h);
        iconCache.put(name, region);
        return region;
    }

    /** Same icon pixels as {@link #icon}, wrapped for Image/Button usage. */
    TextureRegionDrawable iconDrawable(String name) {
        // Kept apart from iconCache, but the drawable wraps the same TextureRegion instance that
        // icon returns, and nulls are cached the same way.
        if (iconDrawableCache.containsKey(name)) return iconDrawableCache.get(name);
        TextureRegion region = icon(name);
        TextureRegionDrawable drawable = (region == null) ? null : new TextureRegionDrawable(region);
        iconDrawableCache.put(name, drawable);
        return drawable;
    }

    /** Batch-draws a solid colored rectangle using the white region. */
    void drawSolidRect(Batch batch, Color color, float x, float y, float w, float h, float parentAlpha) {
        // Leaves the batch tinted after returning, so later draws inherit this color. Alpha is
        // multiplied by parentAlpha: color alpha 0.8 inside a parent at 0.5 draws at 0.4.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(whiteRegion, x, y, w, h);
    }

    /** Outlined panel: colored frame of {@code borderThickness}, filled inside. */
    void drawBorderedBox(Batch batch, Color fill, Color border, float borderThickness,
                         float x, float y, float w, float h, float parentAlpha) {
        // The border is a full rectangle that the fill then overdraws inset by t, so a translucent
        // fill lets the border color show through. Example: w=100, t=2 gives a 96-wide fill at
        // x+2.
        drawSolidRect(batch, border, x, y, w, h, parentAlpha);
        float t = borderThickness;
        // Clamped so a thickness over half the size yields an empty fill instead of a negative
        // one: w=3, t=2 gives 0.
        float innerW = Math.max(0, w - 2f * t);
        float innerH = Math.max(0, h - 2f * t);
        drawSolidRect(batch, fill, x + t, y + t, innerW, innerH, parentAlpha);
    }

    static SessionArt load(Texture white) {
        // Runs before the try, which is harmless because no texture exists yet; a missing catalog
        // throws IllegalStateException from classpathFile.
        JsonValue catalog = new JsonReader().parse(classpathFile(CATALOG_PATH));
        // Divisor for every nineSlice value; integer division truncates, and a value of 0 makes
        // nineSliceCaps throw ArithmeticException, which the catch below handles like any other
        // failure.
        int pixelDensity = catalog.getInt("pixelDensity");
        JsonValue elements = catalog.get("elements");

        // Collects textures as they are created so the catch can free a partial load and the
        // constructor can take ownership of a full one.
        List<Texture> textures = new ArrayList<>();
        try {
            JsonValue cardEl = findElement(elements, "frame-session-card");
            int[] cardCaps = nineSliceCaps(cardEl, pixelDensity);
            // Card and chip render from the same pixels at different scales.
            int cardTexCapL = Math.max(12, cardCaps[0]), cardTexCapR = Math.max(12, cardCaps[1]);
            int cardTexCapT = Math.max(12, cardCaps[2]), cardTexCapB = Math.max(12, cardCaps[3]);

            // Card caps are floored at 12 source pixels: catalog left 16 at density 2 gives 8,
            // raised to 12, which at the 0.45 card scale is 5.4 world units.
            Map<String, Drawable> cardDrawables = new HashMap<>();
            Map<String, Drawable> chipDrawables = new HashMap<>();
            for (String stateId : CARD_STATES) {
                JsonValue state = findState(cardEl.get("states"), stateId);
                // Each state's atlas path becomes its own texture, even if two states name the
                // same file.
                Texture tex = loadNearestTexture(ROOT + state.getString("atlas"), textures);
                // Only the frame at the atlas origin, frameWidth by frameHeight, is used; any
                // further frames in the strip are ignored.
                TextureRegion reg = new TextureRegion(tex, 0, 0,
                        state.getInt("frameWidth"), state.getInt("frameHeight"));
                // Closed border uses 18-pixel corners and a 7-pixel edge band, scaled 0.5 on cards
                // (9 and 3.5 units) and 0.35 on chips (6.3 and 2.45).
                if ("closed".equals(stateId)) {
                    // Closed cards tile their border instead of stretching a NinePatch.
                    cardDrawables.put(stateId, new TiledBorderDrawable(reg, 18, 7, 0.5f));
                    chipDrawables.put(stateId, new TiledBorderDrawable(reg, 18, 7, 0.35f));
                } else {
                    NinePatch cardPatch = new NinePatch(reg,
                            cardTexCapL, cardTexCapR, cardTexCapT, cardTexCapB);
                    // Scaling shrinks the cap widths and minimum size along with the pixels, so a
                    // 12-pixel cap occupies 5.4 world units on a card and 3.84 on a chip.
                    cardPatch.scale(0.45f, 0.45f);
                    cardDrawables.put(stateId, new NinePatchDrawable(cardPatch));
                    NinePatch chipPatch = new NinePatch(reg,
                            cardTexCapL, cardTexCapR, cardTexCapT, cardTexCapB);
                    chipPatch.scale(0.32f, 0.32f);
                    chipDrawables.put(stateId, new NinePatchDrawable(chipPatch));
                }
            }

            JsonValue railEl = findElement(elements, "frame-session-rail");
            int[] railCaps = nineSliceCaps(railEl, pixelDensity);
            JsonValue railIdle = findState(railEl.get("states"), "idle");
            Texture railTex = loadNearestTexture(ROOT + railIdle.getString("atlas"), textures);
            TextureRegion railReg = new TextureRegion(railTex, 0, 0,
                    railIdle.getInt("frameWidth"), railIdle.getInt("frameHeight"));
            // Same floor of 12 as cards; at scale 0.5 each cap is at least 6 world units.
            NinePatch railPatch = new NinePatch(railReg,
                    Math.max(12, railCaps[0]), Math.max(12, railCaps[1]),
                    Math.max(12, railCaps[2]), Math.max(12, railCaps[3]));
            railPatch.scale(0.5f, 0.5f);
            NinePatchDrawable railDrawable = new NinePatchDrawable(railPatch);

            JsonValue bannerEl = findElement(elements, "frame-alert-banner");
            int[] bannerCaps = nineSliceCaps(bannerEl, pixelDensity);
            Map<String, NinePatchDrawable> bannerDrawables = new HashMap<>();
            for (String stateId : BANNER_STATES) {
                JsonValue state = findState(bannerEl.get("states"), stateId);
                Texture tex = loadNearestTexture(ROOT + state.getString("atlas"), textures);
                TextureRegion reg = new TextureRegion(tex, 0, 0,
                        state.getInt("frameWidth"), state.getInt("frameHeight"));
                // Banner caps are floored at 10 horizontally and 7 vertically; at scale 0.55 those
                // minimums are 5.5 and 3.85 world units.
                NinePatch bannerPatch = new NinePatch(reg,
                        Math.max(10, bannerCaps[0]), Math.max(10, bannerCaps[1]),
                        Math.max(7, bannerCaps[2]), Math.max(7, bannerCaps[3]));
                bannerPatch.scale(0.55f, 0.55f);
                bannerDrawables.put(stateId, new NinePatchDrawable(bannerPatch));
            }

            JsonValue primaryEl = findElement(elements, "button-primary");
            int[] primaryCaps = nineSliceCaps(primaryEl, pixelDensity);
            Map<String, NinePatchDrawable> primaryDrawables = new HashMap<>();
            for (String stateId : PRIMARY_BTN_STATES) {
                JsonValue state = findState(primaryEl.get("states"), stateId);
                Texture tex = loadNearestTexture(ROOT + state.getString("atlas"), textures);
                TextureRegion reg = new TextureRegion(tex, 0, 0,
                        state.getInt("frameWidth"), state.getInt("frameHeight"));
                // Primary buttons take the catalog caps unfloored and unscaled, so a catalog value
                // below pixelDensity truncates to a zero-width cap.
                NinePatch primaryPatch = new NinePatch(reg,
                        primaryCaps[0], primaryCaps[1], primaryCaps[2], primaryCaps[3]);
                primaryDrawables.put(stateId, new NinePatchDrawable(primaryPatch));
            }

            JsonValue squareEl = findElement(elements, "button-square");
            Map<String, TextureRegionDrawable> squareDrawables = new HashMap<>();
            Map<String, NinePatchDrawable> wideSecondaryDrawables = new HashMap<>();
            for (String stateId : SQUARE_BTN_STATES) {
                JsonValue state = findState(squareEl.get("states"), stateId);
                Texture tex = loadNearestTexture(ROOT + state.getString("atlas"), textures);
                TextureRegion reg = new TextureRegion(tex, 0, 0,
                        state.getInt("frameWidth"), state.getInt("frameHeight"));
                squareDrawables.put(stateId, new TextureRegionDrawable(reg));
                // Square-button frame sliced as a wide box (5 px caps), secondary button for text labels.
                NinePatch widePatch = new NinePatch(reg, 5, 5, 5, 5);
                // The wide patch ignores catalog caps and always uses 5 pixels per side, unscaled.
                wideSecondaryDrawables.put(stateId, new NinePatchDrawable(widePatch));
            }

            // The icon JSON is read as UTF-8 text and parsed by InstanceIcons before the sheet
            // texture is loaded.
            InstanceIcons icons = InstanceIcons.parse(
                    classpathFile(ICONS_JSON_PATH).readString("UTF-8"));
            // Linear filtering, unlike the nearest filtering of the frame atlases; the texture
            // joins the list so dispose and the catch free it too.
            Texture iconTexture = loadLinearTexture(ICONS_PNG_PATH, textures);

            return new SessionArt(white, cardDrawables, chipDrawables, railDrawable, bannerDrawables,
                    primaryDrawables, squareDrawables, wideSecondaryDrawables, icons, iconTexture, textures);
        } catch (RuntimeException err) {
            // Only RuntimeException is caught; the textures created before the failure are freed
            // and the same exception is rethrown. Example: if the "lowhp" state were missing, the
            // five card textures already loaded would be disposed.
            for (Texture t : textures) t.dispose();
            throw err;
        }
    }

    @Override
    public void dispose() {
        // Clearing the list makes a second dispose a no-op; drawables and icons handed out earlier
        // point at freed textures afterwards.
        for (Texture t : ownedTextures) t.dispose();
        ownedTextures.clear();
    }

    /**
     * Returns left, right, top, bottom in source pixels, the order the NinePatch constructor
     * takes. At density 2, left 24 gives 12 and left 25 also gives 12.
     */
    static int[] nineSliceCaps(JsonValue element, int pixelDensity) {
        JsonValue caps = element.get("nineSlice");
        return new int[]{
                caps.getInt("left") / pixelDensity,
                caps.getInt("right") / pixelDensity,
                caps.getInt("top") / pixelDensity,
                caps.getInt("bottom") / pixelDensity
        };
    }

    static JsonValue findElement(JsonValue elements, String id) {
        // Linear walk over the JSON child/next links; with duplicate ids the first match wins.
        for (JsonValue e = elements.child; e != null; e = e.next) {
            // The null default skips entries that lack an id instead of failing on them.
            if (id.equals(e.getString("id", null))) return e;
        }
        // The message names the catalog path so a missing element points at the manifest.
        throw new IllegalStateException(CATALOG_PATH + ": missing element " + id);
    }

    static JsonValue findState(JsonValue states, String id) {
        // Same lookup as findElement, applied to an element's states array.
        for (JsonValue s = states.child; s != null; s = s.next) {
            if (id.equals(s.getString("id", null))) return s;
        }
        throw new IllegalStateException(CATALOG_PATH + ": missing state " + id);
    }

    private static Texture loadNearestTexture(String relativePath, List<Texture> owned) {
        // Creating a Texture uploads it through the graphics context, so load has to run where
        // libGDX can create textures, the rendering thread.
        Texture t = new Texture(classpathFile(relativePath));
        // Nearest filtering keeps pixel-art edges hard when the nine-patches draw at fractional
        // scales such as 0.45.
        t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        owned.add(t);
        return t;
    }

    private static Texture loadLinearTexture(String relativePath, List<Texture> owned) {
        Texture t = new Texture(classpathFile(relativePath));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        owned.add(t);
        return t;
    }

    private static FileHandle classpathFile(String relativePath) {
        // Looks up the path on the classpath and turns a missing file into an
        // IllegalStateException that names it.
        FileHandle fh = Gdx.files.classpath(relativePath);
        if (!fh.exists()) {
            throw new IllegalStateException(relativePath + " missing from classpath");
        }
        return fh;
    }

    /**
     * Draws a frame at an arbitrary size: corners are drawn at a fixed scaled size,
     * edges tile the frame's edge pixels at that scale, and the center is stretched
     * to fill the inside. Used for the {@code closed} card state.
     */
    private static final class TiledBorderDrawable extends BaseDrawable {
        /**
         * Nine sub-regions of the source frame, cut once in the constructor and reused on every
         * draw.
         */
        private final TextureRegion topLeft, top, topRight;
        private final TextureRegion left, center, right;
        private final TextureRegion bottomLeft, bottom, bottomRight;
        /**
         * Corner side in world units: 18 source pixels at 0.5 give 9.
         */
        private final float cornerWorld;
        /**
         * Edge band thickness in world units: 7 at 0.5 give 3.5; it also sets the drawable's
         * padding.
         */
        private final float edgeWorld;
        private final float scale;

        /**
         * @param cornerTex corner size in source pixels.
         * @param edgeTex edge band thickness in source pixels.
         * @param scale source-to-world scale for corners and edge tiles.
         */
        TiledBorderDrawable(TextureRegion region, int cornerTex, int edgeTex, float scale) {
            this.scale = scale;
            cornerWorld = cornerTex * scale;
            edgeWorld = edgeTex * scale;
            int w = region.getRegionWidth(), h = region.getRegionHeight();
            // Middle spans between the corners; a 64-pixel frame gives midW 28. The frame must be
            // wider and taller than two corners.
            int midW = w - 2 * cornerTex, midH = h - 2 * cornerTex;
            this.topLeft = new TextureRegion(region, 0, 0, cornerTex, cornerTex);
            // Edge strips are edgeTex thick but run only between the corner squares, so the larger
            // corners cover where the strips would meet.
            this.top = new TextureRegion(region, cornerTex, 0, midW, edgeTex);
            this.topRight = new TextureRegion(region, w - cornerTex, 0, cornerTex, cornerTex);
            this.left = new TextureRegion(region, 0, cornerTex, edgeTex, midH);
            this.center = new TextureRegion(region, cornerTex, cornerTex, midW, midH);
            // Right and bottom strips are taken from the outermost edgeTex pixels of the frame, so
            // they mirror the left and top bands.
            this.right = new TextureRegion(region, w - edgeTex, cornerTex, edgeTex, midH);
            this.bottomLeft = new TextureRegion(region, 0, h - cornerTex, cornerTex, cornerTex);
            this.bottom = new TextureRegion(region, cornerTex, h - edgeTex, midW, edgeTex);
            this.bottomRight = new TextureRegion(region, w - cornerTex, h - cornerTex, cornerTex, cornerTex);
            // Padding equals the edge thickness, so scene2d layouts inset content by edgeWorld on
            // every side rather than by the corner size.
            setLeftWidth(edgeWorld); setRightWidth(edgeWorld);
            setTopHeight(edgeWorld); setBottomHeight(edgeWorld);
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // The center fills everything inside the edge band, including the area under the
            // corners; edges and corners drawn afterwards cover it. Width 100 at scale 0.5 gives
            // innerW 93.
            float innerW = Math.max(0, width - 2 * edgeWorld);
            float innerH = Math.max(0, height - 2 * edgeWorld);
            if (innerW > 0 && innerH > 0) {
                batch.draw(center, x + edgeWorld, y + edgeWorld, innerW, innerH);
            }
            // Edge spans between the corner squares.
            float midW = Math.max(0, width - 2 * cornerWorld);
            float midH = Math.max(0, height - 2 * cornerWorld);
            // Corners sit flush with the far sides; edges are placed by their own thickness, which
            // is thinner than the corners.
            float rightCornerX = x + width - cornerWorld, topCornerY = y + height - cornerWorld;
            float rightEdgeX = x + width - edgeWorld, topEdgeY = y + height - edgeWorld;
            // Corners are drawn last so they cover the ends of the edge tiles and the center
            // beneath them.
            tileHorizontal(batch, bottom, x + cornerWorld, y, midW, edgeWorld, scale);
            tileHorizontal(batch, top, x + cornerWorld, topEdgeY, midW, edgeWorld, scale);
            tileVertical(batch, left, x, y + cornerWorld, edgeWorld, midH, scale);
            tileVertical(batch, right, rightEdgeX, y + cornerWorld, edgeWorld, midH, scale);
            // The batch uses y-up coordinates, so the bottom-left slice, cut from the last rows of
            // the source frame, is drawn at y.
            batch.draw(bottomLeft, x, y, cornerWorld, cornerWorld);
            batch.draw(bottomRight, rightCornerX, y, cornerWorld, cornerWorld);
            batch.draw(topLeft, x, topCornerY, cornerWorld, cornerWorld);
            batch.draw(topRight, rightCornerX, topCornerY, cornerWorld, cornerWorld);
        }

        private static void tileHorizontal(Batch batch, TextureRegion strip, float x, float y,
                                           float width, float height, float scale) {
            int srcFullW = strip.getRegionWidth();
            float tileW = srcFullW * scale;
            // Guards the loop below: a zero tile width would never advance the cursor.
            if (srcFullW <= 0 || tileW <= 0 || width <= 0) return;
            float cursor = 0f;
            // Whole tiles first. Example: midW 82 with a 28-pixel strip at 0.5 gives 14-unit
            // tiles, five of them covering 70, leaving rem 12.
            while (cursor + tileW <= width) {
                batch.draw(strip, x + cursor, y, tileW, height);
                cursor += tileW;
            }
            float rem = width - cursor;
            // A remainder of half a unit or less is dropped rather than drawn as a sliver.
            if (rem > 0.5f) {
                int srcX = strip.getRegionX(), srcY = strip.getRegionY();
                int srcH = strip.getRegionHeight();
                // Partial tile: only the matching slice of source pixels for the remainder.
                int subW = Math.max(1, Math.min(srcFullW, Math.round(rem / scale)));
                // This overload takes texel coordinates, so the slice starts at the strip's own
                // origin inside the shared texture.
                batch.draw(strip.getTexture(), x + cursor, y, rem, height,
                        srcX, srcY, subW, srcH, false, false);
            }
        }

        private static void tileVertical(Batch batch, TextureRegion strip, float x, float y,
                                         float width, float height, float scale) {
            int srcFullH = strip.getRegionHeight();
            float tileH = srcFullH * scale;
            if (srcFullH <= 0 || tileH <= 0 || height <= 0) return;
            float cursor = 0f;
            // Tiles run upward from y, and a partial tile at the top end uses the strip's first
            // rows, counted from the region's source y.
            while (cursor + tileH <= height) {
                batch.draw(strip, x, y + cursor, width, tileH);
                cursor += tileH;
            }
            float rem = height - cursor;
            if (rem > 0.5f) {
                int srcX = strip.getRegionX(), srcY = strip.getRegionY();
                int srcW = strip.getRegionWidth();
                // Same cropping rule as tileHorizontal, applied to rows: rem divided by scale,
                // rounded and clamped between 1 and the strip height.
                int subH = Math.max(1, Math.min(srcFullH, Math.round(rem / scale)));
                batch.draw(strip.getTexture(), x, y + cursor, width, rem,
                        srcX, srcY, srcW, subH, false, false);
            }
        }
    }
}
