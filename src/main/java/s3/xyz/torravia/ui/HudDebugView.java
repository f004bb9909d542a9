package s3.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Debug-only overlay drawing every {@link HudLayout} rect in world space: an outline for each visible
 * rect, its slot index, and a tint over each rect that is held.
 * Layout coordinates are y-down but the overlay camera is y-up, so y is flipped on the way in.
 * Enabled by {@code -Dnso.hud.debug=true}; without it the view is never constructed.
 */
final class HudDebugView {

    private static final Color OUTLINE = new Color(0.2f, 1f, 0.4f, 0.9f);
    private static final Color HELD = new Color(1f, 0.8f, 0.1f, 0.35f);

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();

    /** @param projection the overlay camera's projection, logical pixels with y growing upward */
    void render(Matrix4 projection, int worldHeight, BitmapFont font) {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // Held tints go first so the outlines and indices draw over them.
        shapes.setColor(HELD);
        for (int slot = 0; slot < HudLayout.COUNT; slot++) {
            // Only pressed slots get the tint, whether visible or not; updatePressed never sets a
            // hidden slot pressed.
            if (!HudLayout.pressed[slot]) continue;
            // The bottom edge in y-up space is the world height minus the top and the height,
            // since layout y is the top edge.
            shapes.rect(HudLayout.x[slot], worldHeight - HudLayout.y[slot] - HudLayout.h[slot],
                    HudLayout.w[slot], HudLayout.h[slot]);
        }
        shapes.end();
        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(OUTLINE);
        for (int slot = 0; slot < HudLayout.COUNT; slot++) {
            if (!HudLayout.visible[slot]) continue;
            // A zero-size rect still gets a 2x2 outline so it shows up.
            float w = Math.max(2, HudLayout.w[slot]);
            float h = Math.max(2, HudLayout.h[slot]);
            shapes.rect(HudLayout.x[slot], worldHeight - HudLayout.y[slot] - h, w, h);
        }
        shapes.end();
        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int slot = 0; slot < HudLayout.COUNT; slot++) {
            if (!HudLayout.visible[slot]) continue;
            // The index sits just inside the top-left corner; font.draw takes the top of the text,
            // so one unit down from the flipped top edge.
            font.draw(batch, Integer.toString(slot), HudLayout.x[slot] + 1, worldHeight - HudLayout.y[slot] - 1);
        }
        batch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void dispose() {
        shapes.dispose();
        batch.dispose();
    }
}
