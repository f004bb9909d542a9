package s3.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * A shaded sector on each skill slot that is on cooldown, with the time left in the middle.
 * Reads {@link SkillCooldowns}; renders nothing while the cooldowns are hidden or nothing is cooling.
 */
final class CooldownRings {

    private static final Color SHADE = new Color(0f, 0f, 0f, 0.45f);
    private static final int SEGMENTS = 48;

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();
    private final GlyphLayout layout = new GlyphLayout();

    /** @param projection the overlay camera's projection; slot positions are flipped from y-down to y-up */
    void render(Matrix4 projection, int worldHeight, BitmapFont font) {
        if (!SkillCooldowns.visible) return;
        long now = System.currentTimeMillis();
        boolean any = false;

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(SHADE);
        float radius = 12f;
        // The five skill slots.
        for (int i = 0; i < 5; i++) {
            // remaining() is taken as the fraction of the cooldown still to run; zero or less
            // means the slot is ready and gets no sector.
            float fraction = SkillCooldowns.remaining(i, now);
            if (fraction <= 0f) continue;
            any = true;
            float cx = SkillCooldowns.x[i] + radius;
            // Slot positions are y-down from the top; subtracting from the world height puts the
            // centre in the y-up overlay space, so a slot at y=10 in a 360-high world centres at
            // 360-22=338.
            float cy = worldHeight - (SkillCooldowns.y[i] + radius);
            float sweep = 360f * fraction;
            // Fewer segments for a smaller sweep keeps the edge as smooth as the full circle, with
            // at least four so a tiny sliver still draws: 48 segments at 0.5 gives 24, at 0.05
            // gives 4.
            int segments = Math.max(4, (int) (SEGMENTS * fraction));
            // Starting at 90 degrees puts the sector's edge at twelve o'clock, and it shrinks as
            // the fraction falls.
            shapes.arc(cx, cy, radius, 90f, sweep, segments);
        }
        shapes.end();
        // With no slot cooling there are no labels to draw, so the text pass is skipped, but
        // blending is still switched off before returning.
        if (!any) { Gdx.gl.glDisable(GL20.GL_BLEND); return; }

        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int i = 0; i < 5; i++) {
            String label = SkillCooldowns.label(i, now);
            // An empty label means nothing to print for that slot.
            if (label.isEmpty()) continue;
            layout.setText(font, label);
            float cx = SkillCooldowns.x[i] + radius;
            float cy = worldHeight - (SkillCooldowns.y[i] + radius);
            // The layout is centred on the slot; font.draw places text by its top edge, hence
            // adding half the height.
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
