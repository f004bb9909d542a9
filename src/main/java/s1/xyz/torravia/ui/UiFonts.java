package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import s1.xyz.torravia.gdx.VietnameseGlyphs;

/**
 * The design-system fonts of the native screens, rasterised with FreeType at {@code size × raster}
 * device pixels and scaled by {@code 1/raster}, so a size is given in units and glyphs stay sharp
 * at the screen's density. Fonts are y-up (scene2d) and cover the Vietnamese letters. Each face and
 * size is generated once and kept until {@link #dispose()}; create and use on the GL thread.
 */
public final class UiFonts implements Disposable {

    /** The faces, each a TTF under {@code fonts/} on the classpath. */
    public enum Face {
        BE_VIETNAM_REGULAR("fonts/BeVietnamPro-Regular.ttf"),
        BE_VIETNAM_MEDIUM("fonts/BeVietnamPro-Medium.ttf"),
        BE_VIETNAM_SEMIBOLD("fonts/BeVietnamPro-SemiBold.ttf"),
        BE_VIETNAM_BOLD("fonts/BeVietnamPro-Bold.ttf"),
        MONO_SEMIBOLD("fonts/JetBrainsMono-SemiBold.ttf");

        final String path;

        Face(String path) {
            this.path = path;
        }
    }

    /** Rebuilding is skipped below this change of raster, as tiny drifts look the same. */
    private static final float RESCALE_STEP = 0.05f;
    /**
     * Printable ASCII and Latin-1, the Vietnamese letters, the ellipsis the screens use and the
     * bullet that masks a password (a text field shows its text plainly when its font lacks it).
     */
    private static final String CHARACTERS =
            FreeTypeFontGenerator.DEFAULT_CHARS + VietnameseGlyphs.LETTERS + "\u2026\u2022";

    private final float raster;
    private final Map<Face, FreeTypeFontGenerator> generators = new EnumMap<>(Face.class);
    private final Map<Face, Map<Float, BitmapFont>> fonts = new EnumMap<>(Face.class);

    /** @param raster device pixels per unit; values below 0.5 count as 0.5. */
    public UiFonts(float raster) {
        // Kept at 0.5 or more so pixel sizes and the 1/raster scale stay bounded.
        this.raster = Math.max(0.5f, raster);
    }

    /** Whether fonts built at raster {@code have} should be rebuilt for raster {@code want}. */
    public static boolean needsRescale(float have, float want) {
        // Only want is clamped; have is taken as an already clamped raster. Have 2.0 and want 2.02
        // keep the fonts; want 2.1 rebuilds them.
        return Math.abs(Math.max(0.5f, want) - have) >= RESCALE_STEP;
    }

    /** {@code face} at {@code sizeUnits}; owned by this object, callers must not dispose it. */
    public BitmapFont font(Face face, float sizeUnits) {
        // Sizes are keyed by the exact float, so 12f and 12.001f build two fonts.
        Map<Float, BitmapFont> sizes = fonts.computeIfAbsent(face, f -> new HashMap<>());
        BitmapFont font = sizes.get(sizeUnits);
        if (font == null) {
            font = generate(face, sizeUnits);
            sizes.put(sizeUnits, font);
        }
        return font;
    }

    private BitmapFont generate(Face face, float sizeUnits) {
        // One generator per face stays open for later sizes until dispose.
        FreeTypeFontGenerator gen = generators.computeIfAbsent(face,
                f -> new FreeTypeFontGenerator(Gdx.files.classpath(f.path)));
        FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // 12 units at raster 2 rasterise at 24 px; never below 4 px.
        p.size = Math.max(4, Math.round(sizeUnits * raster));
        p.characters = CHARACTERS;
        p.minFilter = Texture.TextureFilter.Linear;
        p.magFilter = Texture.TextureFilter.Linear;
        BitmapFont font = gen.generateFont(p);
        // Brings the glyphs back to units: 24 px glyphs at scale 0.5 measure 12 units.
        font.getData().setScale(1f / raster);
        // Snapping to whole units would move glyphs in raster-pixel steps and lose the fractional
        // placement.
        font.setUseIntegerPositions(false);
        return font;
    }

    @Override
    public void dispose() {
        for (Map<Float, BitmapFont> sizes : fonts.values()) {
            for (BitmapFont f : sizes.values()) f.dispose();
        }
        fonts.clear();
        // Generators are freed after every font they made.
        for (FreeTypeFontGenerator g : generators.values()) g.dispose();
        generators.clear();
    }
}
