package xyz.torravia.multi.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's fonts: Roboto for text and JetBrains Mono for codes and numbers, generated with
 * FreeType from the TTFs under {@code fonts/} on first use of each weight and size. Each font is
 * rasterised at {@code px * rasterScale} and scaled back to {@code px}, so it stays sharp when
 * the stage is drawn magnified; the glyph pages carry mipmaps for the unmagnified case. The
 * glyph set is ASCII, Latin-1, the Vietnamese letters and the few symbols the UI texts use.
 * All fonts share one glyph packer and belong to this object until {@link #dispose()}.
 */
public final class InstanceFonts {
    /** Roboto ships no 600 weight; SEMIBOLD uses its Medium (500). */
    public enum Weight {
        REGULAR("fonts/Roboto-Regular.ttf", "fonts/JetBrainsMono-Regular.ttf"),
        SEMIBOLD("fonts/Roboto-Medium.ttf", "fonts/JetBrainsMono-SemiBold.ttf"),
        BOLD("fonts/Roboto-Bold.ttf", "fonts/JetBrainsMono-SemiBold.ttf");

        final String sans;
        final String mono;

        Weight(String sans, String mono) {
            this.sans = sans;
            this.mono = mono;
        }
    }

    /** Dashes, arrows, ellipsis, check and bullet as found in the UI's own strings. */
    private static final String SYMBOLS = "–—•…←↑→↓↺≤✓▾";
    /**
     * Duplicates are removed so the glyph list names each character once.
     */
    private static final String CHARACTERS = distinct(
            FreeTypeFontGenerator.DEFAULT_CHARS + VietnameseText.LETTERS + SYMBOLS);
    /**
     * Pages are 1024 px square. Glyphs are rasterised at the magnified size, so a larger
     * rasterScale fills pages faster.
     */
    private static final int PAGE_SIZE = 1024;

    private final float rasterScale;
    private final Map<String, BitmapFont> fonts = new HashMap<>();
    private final Map<String, FreeTypeFontGenerator> generators = new HashMap<>();
    private PixmapPacker packer;

    /** {@code rasterScale} below 1 is raised to 1. */
    public InstanceFonts(float rasterScale) {
        this.rasterScale = Math.max(1f, rasterScale);
    }

    /** The Roboto face of {@code weight} at {@code px} logical pixels. */
    public BitmapFont font(Weight weight, int px) {
        return get(weight.sans, px);
    }

    /** The JetBrains Mono face of {@code weight} at {@code px} logical pixels. */
    public BitmapFont mono(Weight weight, int px) {
        return get(weight.mono, px);
    }

    private BitmapFont get(String file, int px) {
        // Sizes below 1 are clamped before the cache key is built, so px 0 and px 1 share one
        // font.
        int size = Math.max(1, px);
        // Keyed by file, not weight: SEMIBOLD and BOLD mono name the same file and so share one
        // font object.
        String key = file + "@" + size;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            font = generate(file, size);
            fonts.put(key, font);
        }
        return font;
    }

    private BitmapFont generate(String file, int px) {
        FreeTypeFontGenerator gen = generators.get(file);
        if (gen == null) {
            // One generator per file, reused for every size and kept open until dispose.
            gen = new FreeTypeFontGenerator(Gdx.files.classpath(file));
            generators.put(file, gen);
        }
        if (packer == null) {
            // The padding keeps neighbouring glyphs apart down to the mip level that is drawn.
            int padding = Math.max(2, Math.round(rasterScale * 2f));
            packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, padding, false,
                    new PixmapPacker.SkylineStrategy());
        }
        FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // For example, px 14 at rasterScale 1.5 is rasterised at 21.
        p.size = Math.max(1, Math.round(px * rasterScale));
        p.characters = CHARACTERS;
        // White glyphs, so the colour is applied as a tint when drawing.
        p.color = Color.WHITE;
        p.packer = packer;
        p.genMipMaps = true;
        p.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        p.magFilter = Texture.TextureFilter.Linear;
        BitmapFont font = gen.generateFont(p);
        // Scales back to logical size: 21 / 1.5 = 14 for the example above.
        font.getData().setScale(1f / rasterScale);
        // Scaled glyphs snapped to whole pixels would blur and jitter, so positions stay
        // fractional.
        font.setUseIntegerPositions(false);
        return font;
    }

    /** Each character once, in first-seen order (the default set already holds Latin-1). */
    private static String distinct(String chars) {
        StringBuilder sb = new StringBuilder(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if (sb.indexOf(String.valueOf(c)) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Releases every font, its glyph pages and the generators; fonts handed out become unusable. */
    public void dispose() {
        // Fonts generated on a given packer do not own their page textures in libGDX, so the page
        // textures are disposed below after the fonts.
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
        if (packer != null) {
            for (PixmapPacker.Page page : packer.getPages()) {
                if (page.getTexture() != null) {
                    page.getTexture().dispose();
                }
            }
            packer.dispose();
            // Nulling the packer and clearing the maps let a later font() call start over with a
            // new packer and generators.
            packer = null;
        }
        for (FreeTypeFontGenerator gen : generators.values()) {
            gen.dispose();
        }
        generators.clear();
    }
}
