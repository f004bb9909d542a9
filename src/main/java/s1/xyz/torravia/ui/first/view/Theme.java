/*
 * Builds and caches the textures behind the UI's rounded fills, outlined rings, flat colour blocks
 * and icons, drawing each one pixel by pixel at `raster` pixels per layout unit. `fill` and `ring`
 * look up a tinted drawable by shape and colour, and both get their white nine-patch from `patch`,
 * which has its own cache keyed by pixel size. `solid` shares one 1x1 white texture, and `icon`
 * draws a mask from IconRaster. Every texture goes through `managed`, which keeps the texture and
 * its pixmap so that `dispose` can free both along with the fonts.
 */
package s1.xyz.torravia.ui.first.view;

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

import s1.xyz.torravia.ui.UiFonts;

public final class Theme implements Disposable {

    /**
     * Pixels per layout unit. Sizes given in units are multiplied by this value and rounded to get
     * pixel sizes.
     */
    public final float raster;

    private final UiFonts fonts;
    /**
     * Keyed by pixel radius and pixel ring width, such as "5/1". Different unit radii that round
     * to the same pixel size share one texture.
     */
    private final Map<String, NinePatch> patches = new HashMap<>();
    /**
     * Keyed by the radius float bits in the high 32 bits and the RGBA8888 colour in the low 32
     * bits.
     */
    private final LongMap<NinePatchDrawable> fills = new LongMap<>();
    /**
     * Keyed like `fills`, except the high half mixes the radius bits with the width bits.
     */
    private final LongMap<NinePatchDrawable> rings = new LongMap<>();
    private final LongMap<TextureRegion> icons = new LongMap<>();

    /**
     * Textures and the pixmaps they were built from stay here until `dispose`. The pixmaps stay
     * alive because the textures were created as managed data, so libgdx may read them again to
     * rebuild a texture.
     */
    private final List<Texture> textures = new ArrayList<>();
    private final List<Pixmap> pixmaps = new ArrayList<>();
    private Texture white;

    public Theme(float raster) {
        // Any raster below 0.5, including zero or a negative value, is raised to 0.5. This keeps
        // pixel sizes and the `1f / raster` patch scale finite.
        this.raster = Math.max(0.5f, raster);
        this.fonts = new UiFonts(this.raster);
    }

    public BitmapFont font(UiFonts.Face face, float sizeUnits) {
        return fonts.font(face, sizeUnits);
    }

    public NinePatchDrawable fill(Color color, float radius) {
        // The colour is masked with 0xffffffffL so its sign bit does not spread into the radius
        // half of the key. For example, radius 4f in opaque white gives floatToIntBits(4f) in the
        // high bits and 0xffffffff in the low bits.
        long key = ((long) Float.floatToIntBits(radius) << 32) | (Color.rgba8888(color) & 0xffffffffL);
        NinePatchDrawable d = fills.get(key);
        if (d == null) {
            // The cached patch is white, and the tint gives the colour. Fills of the same size in
            // different colours share one texture.
            d = new NinePatchDrawable(patch(radius, 0f)).tint(color);
            fills.put(key, d);
        }
        return d;
    }

    public NinePatchDrawable ring(Color color, float radius, float width) {
        // The radius and width bits are folded into one int with the usual multiply-by-31 mix so
        // that the colour can take the low 32 bits of the key.
        int shape = Float.floatToIntBits(radius) * 31 + Float.floatToIntBits(width);
        long key = ((long) shape << 32) | (Color.rgba8888(color) & 0xffffffffL);
        NinePatchDrawable d = rings.get(key);
        if (d == null) {
            d = new NinePatchDrawable(patch(radius, width)).tint(color);
            rings.put(key, d);
        }
        return d;
    }

    public Drawable solid(Color color, float minWidth, float minHeight) {
        // The first call creates a single shared 1x1 white texture. Later calls reuse it.
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = managed(pixmap);
        }
        // Each call returns a new tinted drawable because each caller sets its own minimum size.
        // Only the texture is shared.
        Drawable d = new TextureRegionDrawable(white)
                .tint(color);
        d.setMinWidth(minWidth);
        d.setMinHeight(minHeight);
        return d;
    }

    public TextureRegion icon(Icon icon, float sizeUnits) {
        // The icon is rasterised at its final pixel size, at least 8. For example, 12 units at
        // raster 2 gives 24 px, and 3 units at raster 1 gives 8 px.
        int px = Math.max(8, Math.round(sizeUnits * raster));
        // The icon ordinal goes in the high half and the pixel size in the low half, so each icon
        // has its own cache entry at each size.
        long key = ((long) icon.ordinal() << 32) | px;
        TextureRegion region = icons.get(key);
        if (region == null) {
            byte[] mask = IconRaster.mask(icon, px);
            Pixmap pixmap = new Pixmap(px, px, Pixmap.Format.RGBA8888);
            // With blending off, drawPixel writes the mask alpha exactly. Blending would mix it
            // with the transparent pixmap background.
            pixmap.setBlending(Pixmap.Blending.None);
            for (int y = 0; y < px; y++) {
                for (int x = 0; x < px; x++) {
                    int alpha = mask[y * px + x] & 0xff;
                    // Each pixel is white, and the mask byte becomes its alpha in RGBA8888 order,
                    // so a later tint can give the icon its colour.
                    pixmap.drawPixel(x, y, 0xffffff00 | alpha);
                }
            }
            region = new TextureRegion(managed(pixmap));
            icons.put(key, region);
        }
        return region;
    }

    private NinePatch patch(float radiusUnits, float ringUnits) {
        // The radius is at least 2 px. A ring width of 0 or less means a solid fill (w = 0).
        // Otherwise the width is kept between 1 px and r. For example, radius 3 units at raster
        // 1.5 gives r = 5, and ring 0.4 gives w = 1.
        int r = Math.max(2, Math.round(radiusUnits * raster));
        int w = ringUnits <= 0f ? 0 : Math.max(1, Math.min(r, Math.round(ringUnits * raster)));
        String key = r + "/" + w;
        NinePatch patch = this.patches.get(key);
        if (patch == null) {
            int side = ShapeMask.side(r);
            byte[] mask = ShapeMask.alpha(r, w);
            Pixmap pixmap = new Pixmap(side, side, Pixmap.Format.RGBA8888);
            pixmap.setBlending(Pixmap.Blending.None);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    pixmap.drawPixel(x, y, 0xffffff00 | (mask[y * side + x] & 0xff));
                }
            }
            // Each edge is split r pixels in, so the rounded corners keep their size and only the
            // middle row and column stretch.
            patch = new NinePatch(managed(pixmap), r, r, r, r);
            // The patch is rasterised in pixels; scale back to layout units.
            patch.scale(1f / this.raster, 1f / this.raster);
            this.patches.put(key, patch);
        }
        return patch;
    }

    private Texture managed(Pixmap pixmap) {
        // This follows the PixmapTextureData argument order: no mipmaps, the pixmap is not
        // disposed by the texture data, and the data is managed.
        Texture texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.textures.add(texture);
        this.pixmaps.add(pixmap);
        return texture;
    }

    @Override
    public void dispose() {
        fonts.dispose();
        for (Texture texture : this.textures) {
            texture.dispose();
        }
        for (Pixmap pixmap : this.pixmaps) {
            pixmap.dispose();
        }
        // The caches are emptied so that drawables and regions built on the freed textures are not
        // returned again.
        this.textures.clear();
        this.pixmaps.clear();
        this.patches.clear();
        this.fills.clear();
        this.rings.clear();
        this.icons.clear();
    }
}
