package s2.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws the {@link HudLayout} rectangles over the running game: each visible element's sprite bounds
 * as an outline with its slot number, and a filled wash over held elements.
 *
 * <p>Enabled by {@code -Dnso.hud.debug=true}.
 */
final class HudDebugView {
    private static final Color OUTLINE = new Color(0.2f, 1f, 0.4f, 0.9f);
    private static final Color HELD = new Color(1f, 0.8f, 0.1f, 0.35f);

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();

    /**
     * The y values in HudLayout are top edges measured from the top, so each rectangle is flipped
     * to y-up as worldHeight - y - h.
     */
    void render(Matrix4 projection, int worldHeight, BitmapFont font) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(HELD);
        for (int i = 0; i < HudLayout.COUNT; i++) {
            // The held wash is drawn before the outlines, so the outlines stay on top of it.
            if (!HudLayout.pressed[i]) continue;
            shapes.rect(HudLayout.x[i], worldHeight - HudLayout.y[i] - HudLayout.h[i],
                    HudLayout.w[i], HudLayout.h[i]);
        }
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(OUTLINE);
        for (int i = 0; i < HudLayout.COUNT; i++) {
            if (!HudLayout.visible[i]) continue;
            // At least a 2px box so tiny or empty elements still show up.
            float w = Math.max(2, HudLayout.w[i]);
            float h = Math.max(2, HudLayout.h[i]);
            // The flip uses the clamped height, so a zero-height element still gets a 2px box
            // hanging down from its top edge.
            shapes.rect(HudLayout.x[i], worldHeight - HudLayout.y[i] - h, w, h);
        }
        shapes.end();

        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int i = 0; i < HudLayout.COUNT; i++) {
            if (!HudLayout.visible[i]) continue;
            // The slot number is drawn just inside the element's top-left corner, at 1px in from
            // the left and 1px down from the top.
            font.draw(batch, Integer.toString(i), HudLayout.x[i] + 1, worldHeight - HudLayout.y[i] - 1);
        }
        batch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void dispose() {
        shapes.dispose();
        batch.dispose();
    }
}
