package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The outlined digit font used for the overlay's numbers. It is rasterised with
 * {@link FreeTypeFontGenerator} at the viewport's physical resolution and scaled back to logical size,
 * and rebuilt whenever that density drifts from the one it was built for.
 */
final class OverlayFont {
    private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
    /** Font size in logical (world) units. */
    private static final float LOGICAL_SIZE = 10f;

    private BitmapFont font;
    private float scale;

    /** Returns the live font, generating/regenerating it for the current viewport density as needed. */
    BitmapFont get(Viewport viewport) {
        float want = density(viewport);
        // Rebuilding is skipped for drifts of 0.05 or less, so tiny fluctuations in viewport size
        // do not regenerate the font every frame.
        if (font == null || Math.abs(want - scale) > 0.05f) {
            build(want);
        }
        return font;
    }

    private static float density(Viewport viewport) {
        int points = Gdx.graphics.getWidth();
        // Backbuffer pixels per logical point, e.g. 2 on a 2x display; a zero-width window falls
        // back to 1.
        float backing = points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        // The density is at least 0.5, which keeps the 1/density scale finite.
        return Math.max(0.5f, backing * fit);
    }

    private void build(float density) {
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.classpath(FONT_PATH));
        try {
            FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // Rasterise at physical resolution; the font is scaled by 1/density below to draw at logical size.
            p.size = Math.max(6, Math.round(LOGICAL_SIZE * density));
            // Only digits and the decimal point are generated, so any other character in a label
            // has no glyph.
            p.characters = "0123456789.";
            p.color = Color.WHITE;
            p.borderColor = Color.BLACK;
            // The border scales with density so the outline keeps the same logical thickness.
            p.borderWidth = Math.max(1f, density);
            p.minFilter = Texture.TextureFilter.Linear;
            p.magFilter = Texture.TextureFilter.Linear;

            BitmapFont next = gen.generateFont(p);
            next.getData().setScale(1f / density);
            next.setUseIntegerPositions(false);

            // The old font is disposed only after the new one has been generated, so a failed
            // build keeps the previous font.
            dispose();
            font = next;
            scale = density;
        } finally {
            // The generator is always released, even when generation throws.
            gen.dispose();
        }
    }

    void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
    }
}
