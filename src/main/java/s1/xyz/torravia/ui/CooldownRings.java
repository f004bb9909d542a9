package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws the cooldown rings: a dark pie sweep with a countdown label over each skill slot that is still
 * cooling down, using the shared state in {@link SkillCooldowns}. Nothing is drawn while
 * {@link SkillCooldowns#visible} is off.
 *
 * <p>Blending is enabled here and disabled again before returning rather than assuming it was already
 * on.
 */
final class CooldownRings {
    private static final Color SHADE = new Color(0f, 0f, 0f, 0.45f);
    /** Arc segment count at full fill; fewer segments are used as the sweep shrinks. */
    private static final int SEGMENTS = 48;

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();
    private final GlyphLayout layout = new GlyphLayout();

    /**
     * Draws every currently-cooling slot's ring + remaining-time text over its own icon rect.
     *
     * @param projection    the current frame's world projection ({@code viewport.getCamera().combined})
     * @param panelWorldH   the viewport's world height, used to flip the slots' top-left, y-down
     *                      coordinates into the viewport's bottom-left, y-up coordinates
     */
    void render(Matrix4 projection, int panelWorldH, BitmapFont font) {
        if (!SkillCooldowns.visible) {
            return;
        }
        // One timestamp for the whole frame keeps the ring pass and the label pass in agreement
        // about which slots are still cooling.
        long now = System.currentTimeMillis();
        boolean anyActive = false;
        // Enabled here rather than assumed, so the translucent SHADE blends over the game instead
        // of painting opaque black.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(SHADE);
        // Every slot is treated as a 24x24 icon; cx/cy below are its centre, e.g. a slot at
        // (100,300) in a 360-high world centres at (112,48).
        float r = 12f;
        for (int slot = 0; slot < 5; slot++) {
            float frac = SkillCooldowns.remaining(slot, now);
            if (frac <= 0f) {
                continue;
            }
            anyActive = true;
            // Slot coords are top-left origin, y down; the viewport is bottom-left origin, y up.
            float cx = SkillCooldowns.x[slot] + r;
            // The centre's distance r from the top edge becomes panelWorldH minus (y + r) in y-up
            // terms.
            float cy = panelWorldH - (SkillCooldowns.y[slot] + r);
            float sweep = 360f * frac;
            // Start the arc at 90 degrees (straight up) so the remaining fraction anchors at 12 o'clock.
            shapes.arc(cx, cy, r, 90f, sweep, Math.max(4, (int) (SEGMENTS * frac)));
        }
        shapes.end();
        // With no slot cooling there are no labels to draw, so the batch pass is skipped, but
        // blending must still be turned off before returning.
        if (!anyActive) {
            Gdx.gl.glDisable(GL20.GL_BLEND);
            return;
        }
        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int slot = 0; slot < 5; slot++) {
            String text = SkillCooldowns.label(slot, now);
            // An empty label means the slot has nothing to show, so no text is laid out for it.
            if (text.isEmpty()) {
                continue;
            }
            layout.setText(font, text);
            float cx = SkillCooldowns.x[slot] + r;
            float cy = panelWorldH - (SkillCooldowns.y[slot] + r);
            // Same y flip as the ring above; the text is centred on the slot.
            font.draw(batch, layout, cx - layout.width / 2f, cy + layout.height / 2f);
        }
        batch.end();
        // Leaves blending off for whoever draws next, matching the early return above.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void dispose() {
        shapes.dispose();
        batch.dispose();
    }
}
