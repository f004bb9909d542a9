package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.LongMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import s2.xyz.torravia.ui.UiFonts;

/**
 * The flat design system, resolution-aware end to end.
 *
 * <p>Controls draw from antialiased 9-patches rasterized at the real pixel scale (rounded
 * surfaces and rings, see {@link ShapeMask}), code-drawn icons rasterized at their display
 * pixel size ({@link IconRaster}), flat solids, and fonts from {@link UiFonts}.
 *
 * <h2>Units</h2>
 * All size arguments are in layout units. The Theme owns the {@link #raster} factor — real
 * pixels per unit — and converts internally.
 *
 * <h2>Sharing</h2>
 * This is a <b>shared resource container</b>: fills, rings, 9-patches and icon regions are
 * cached and handed out by reference. Per-use colour is applied with
 * {@link NinePatchDrawable#tint(Color)}. {@link #dispose()} must not be called while UI still
 * draws with a cached drawable.
 */
public final class Theme implements Disposable {

    /** Real device pixels per unit — the factor every unit size is multiplied by to get pixels. */
    public final float raster;

    /**
     * Fonts are built at the clamped raster, so glyphs are rasterized at the same pixel scale as
     * the patches and icons.
     */
    private final UiFonts fonts;

    /**
     * Keyed by rounded pixel radius and stroke width, so distinct unit sizes that round to the
     * same pixels share one texture.
     */
    private final Map<String, NinePatch> patches = new HashMap<String, NinePatch>();
    private final LongMap<NinePatchDrawable> fills = new LongMap<NinePatchDrawable>();
    private final LongMap<NinePatchDrawable> rings = new LongMap<NinePatchDrawable>();
    private final LongMap<TextureRegion> icons = new LongMap<TextureRegion>();

    // Every texture and pixmap created by managed(), freed in dispose().
    private final List<Texture> textures = new ArrayList<Texture>();
    private final List<Pixmap> pixmaps = new ArrayList<Pixmap>();
    private Texture white;

    /**
     * @param raster real pixels per unit; values below 0.5 are clamped to 0.5.
     */
    public Theme(float raster) {
        // The clamp keeps the factor positive, so the 1/raster scaling in patch() never divides by
        // zero.
        this.raster = Math.max(0.5f, raster);
        this.fonts = new UiFonts(this.raster);
    }

    /**
     * The design-system face at a size in units, served by {@link UiFonts}. Freed by
     * {@link #dispose()} — callers must not {@code dispose()} it.
     */
    public BitmapFont font(UiFonts.Face face, float sizeDp) {
        return fonts.font(face, sizeDp);
    }

    /** A 9-patch filling a rounded rect of the given radius, tinted to {@code color}. */
    public NinePatchDrawable fill(Color color, float radiusDp) {
        // Radius bits fill the high word and the packed RGBA8888 colour the low word; the mask
        // stops a negative colour int from sign-extending over the radius.
        long key = ((long) Float.floatToIntBits(radiusDp) << 32) | (Color.rgba8888(color) & 0xFFFFFFFFL);
        NinePatchDrawable d = fills.get(key);
        if (d == null) {
            // The tinted drawable is cached per colour, but its NinePatch is shared by every
            // colour with the same rounded geometry.
            d = new NinePatchDrawable(patch(radiusDp, 0)).tint(color);
            fills.put(key, d);
        }
        return d;
    }

    /** A 9-patch ring (a rounded outline in {@code color}, {@code thicknessDp} units wide). */
    public NinePatchDrawable ring(Color color, float radiusDp, float thicknessDp) {
        // Radius and thickness are folded into one 32-bit hash, so two different pairs can collide
        // and be served the same cached ring.
        long key = ((long) (Float.floatToIntBits(radiusDp) * 31 + Float.floatToIntBits(thicknessDp)) << 32)
                | (Color.rgba8888(color) & 0xFFFFFFFFL);
        NinePatchDrawable d = rings.get(key);
        if (d == null) {
            d = new NinePatchDrawable(patch(radiusDp, thicknessDp)).tint(color);
            rings.put(key, d);
        }
        return d;
    }

    /**
     * A flat, tinted, minimum-sized solid rect. One shared white pixel stretched by a
     * TextureRegion, tinted per use.
     */
    public Drawable solid(Color color, float minWidthDp, float minHeightDp) {
        // The 1x1 white texture is created on first use and reused for every solid; later calls
        // allocate no texture.
        if (white == null) {
            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(Color.WHITE);
            p.fill();
            white = managed(p);
        }
        // A new drawable is made on every call because the minimum size is per caller; only the
        // texture is shared.
        Drawable d = new TextureRegionDrawable(white).tint(color);
        d.setMinWidth(minWidthDp);
        d.setMinHeight(minHeightDp);
        return d;
    }

    /**
     * An icon's white mask as a real-pixel texture region, rasterized at {@code sizeDp}
     * (at least 8 pixels).
     */
    public TextureRegion icon(Icon icon, float sizeDp) {
        // The key uses the rounded pixel size, so sizes that land on the same pixel count share
        // one region; e.g. 24 units at raster 1.5 gives 36 px.
        int px = Math.max(8, Math.round(sizeDp * raster));
        long key = ((long) icon.ordinal() << 32) | px;
        TextureRegion r = icons.get(key);
        if (r == null) {
            byte[] mask = IconRaster.mask(icon, px);
            Pixmap p = new Pixmap(px, px, Pixmap.Format.RGBA8888);
            // Blending off writes each texel's alpha exactly rather than compositing it over the
            // blank pixmap.
            p.setBlending(Pixmap.Blending.None);
            for (int y = 0; y < px; y++) {
                for (int x = 0; x < px; x++) {
                    int a = mask[y * px + x] & 0xFF;
                    p.drawPixel(x, y, 0xFFFFFF00 | a); // white, coverage as alpha
                }
            }
            r = new TextureRegion(managed(p));
            icons.put(key, r);
        }
        return r;
    }

    // ------------------------------------------------------------------ 9-patch factory (units in)

    /**
     * An antialiased rounded-rect 9-patch of radius {@code radiusDp} (coverage-filled; a stroke
     * band of {@code ringDp} when {@code ringDp > 0}), rasterized at the real scale. Corner cap =
     * radius px.
     */
    private NinePatch patch(float radiusDp, float ringDp) {
        // The radius is at least 2 px, so the 9-patch always has real corner caps; e.g. 4 units at
        // raster 2 gives r = 8.
        int r = Math.max(2, Math.round(radiusDp * raster));
        // A fill uses w = 0; a ring's band is 1 to r pixels wide, so it never grows past the
        // corner.
        int w = ringDp <= 0 ? 0 : Math.max(1, Math.min(r, Math.round(ringDp * raster)));
        String key = r + "/" + w;
        NinePatch np = patches.get(key);
        if (np == null) {
            int side = ShapeMask.side(r);
            byte[] mask = ShapeMask.alpha(r, w);
            Pixmap p = new Pixmap(side, side, Pixmap.Format.RGBA8888);
            p.setBlending(Pixmap.Blending.None);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    p.drawPixel(x, y, 0xFFFFFF00 | (mask[y * side + x] & 0xFF));
                }
            }
            // The cap is r on all four sides, so the mask side returned by ShapeMask must be
            // larger than 2r to leave a stretchable middle.
            np = new NinePatch(managed(p), r, r, r, r); // cap = radius
            // After scaling, the caps measure r / raster units, which brings the patch back to the
            // requested radius in layout units.
            np.scale(1f / raster, 1f / raster); // patch edges measured in texels -> units
            patches.put(key, np);
        }
        return np;
    }

    private Texture managed(Pixmap p) {
        // Managed texture data without mipmaps; the pixmap is kept and freed in dispose().
        Texture t = new Texture(new PixmapTextureData(p, null, false, false, true));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textures.add(t);
        pixmaps.add(p);
        return t;
    }

    /**
     * Disposes the fonts, then frees every texture and pixmap and clears all caches.
     */
    public void dispose() {
        // Every font, fill, ring and icon handed out becomes invalid after this call, while the
        // Theme itself can still build new ones.
        fonts.dispose();
        for (Texture t : textures) {
            t.dispose();
        }
        for (Pixmap p : pixmaps) {
            p.dispose();
        }
        textures.clear();
        pixmaps.clear();
        patches.clear();
        fills.clear();
        rings.clear();
        icons.clear();
    }
}
