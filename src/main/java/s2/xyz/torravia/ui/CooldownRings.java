package s2.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws a dark clockwise-emptying sector over each skill slot while it recharges, plus the label
 * {@link SkillCooldowns} provides for it.
 *
 * <p>Slot positions and timing come from {@link SkillCooldowns}; this class only paints them.
 */
final class CooldownRings {
    /**
     * Drawn with blending on, so only 45% darkening shows through over the icon.
     */
    private static final Color SHADE = new Color(0f, 0f, 0f, 0.45f);
    /** Arc segments for a full recharge; partial sectors use proportionally fewer (at least 4). */
    private static final int SEGMENTS = 48;

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();
    private final GlyphLayout layout = new GlyphLayout();

    /**
     * Expects a y-up projection in world units. Blending is switched on for the pass and always
     * switched off again before returning.
     */
    void render(Matrix4 projection, int worldHeight, BitmapFont font) {
        if (!SkillCooldowns.visible) return;
        long now = System.currentTimeMillis();

        boolean any = false;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(SHADE);
        // Slot y is measured from the top, so it is flipped against the world height.
        float half = 12f;
        for (int i = 0; i < 5; i++) {
            // Read as a fraction of the full recharge: 0 or below means ready, 1 means just
            // started.
            float left = SkillCooldowns.remaining(i, now);
            if (left <= 0f) continue;
            any = true;
            float cx = SkillCooldowns.x[i] + half;
            float cy = worldHeight - (SkillCooldowns.y[i] + half);
            // The sector starts at 12 o'clock and sweeps counter-clockwise by the remaining share,
            // e.g. 0.25 left gives a 90 degree wedge.
            float degrees = 360f * left;
            // Segment count scales with the sweep, e.g. 0.25 left gives 12 segments, and never
            // drops below 4.
            shapes.arc(cx, cy, half, 90f, degrees, Math.max(4, (int) (SEGMENTS * left)));
        }
        shapes.end();
        // With no slot recharging the label pass is skipped, so no label is drawn for a ready
        // slot.
        if (!any) {
            Gdx.gl.glDisable(GL20.GL_BLEND);
            return;
        }

        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int i = 0; i < 5; i++) {
            String text = SkillCooldowns.label(i, now);
            if (text.isEmpty()) continue;
            layout.setText(font, text);
            float cx = SkillCooldowns.x[i] + half;
            float cy = worldHeight - (SkillCooldowns.y[i] + half);
            // Centres the text on the slot: the baseline sits half the text height above the slot
            // centre.
            font.draw(batch, layout, cx - layout.width / 2f, cy + layout.height / 2f);
        }
        batch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void dispose() {
        shapes.dispose();
        batch.dispose();
    }
}
