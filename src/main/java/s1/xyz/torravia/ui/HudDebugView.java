/*
 * Paints HudLayout geometry from its shared static tables in three passes: filled rects for
 * pressed elements, outlines for visible ones, then index labels. Each pass ends before the next
 * begins, and dispose releases both renderers.
 */
package s1.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

/**
 * Debug overlay that paints boxes for the current {@link HudLayout} geometry: a translucent fill for
 * pressed elements, an outline and the element index for visible ones. It works in panel coordinates
 * and converts to the Y-up viewport at draw time.
 */
final class HudDebugView {
    private static final Color OUTLINE = new Color(0.2f, 1f, 0.4f, 0.9f);
    private static final Color HELD = new Color(1f, 0.8f, 0.1f, 0.35f);

    private final ShapeRenderer shapes = new ShapeRenderer();
    private final SpriteBatch batch = new SpriteBatch();

    void render(Matrix4 projection, int panelWorldH, BitmapFont font) {
        // Blending lets the translucent HELD fill show what lies beneath; it is disabled again
        // after the labels.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        shapes.setProjectionMatrix(projection);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(HELD);
        for (int i = 0; i < HudLayout.COUNT; i++) {
            if (HudLayout.pressed[i]) {
                // Converts the top edge measured downward into a bottom edge measured upward:
                // panelWorldH 360, y 10, h 40 gives 310.
                shapes.rect(HudLayout.x[i], panelWorldH - HudLayout.y[i] - HudLayout.h[i],
                        HudLayout.w[i], HudLayout.h[i]);
            }
        }
        shapes.end();

        shapes.begin(ShapeRenderer.ShapeType.Line);
        shapes.setColor(OUTLINE);
        for (int i = 0; i < HudLayout.COUNT; i++) {
            if (HudLayout.visible[i]) {
                // A floor of 2 keeps zero-size elements visible as a small box.
                float w = Math.max(2, HudLayout.w[i]);
                float h = Math.max(2, HudLayout.h[i]);
                shapes.rect(HudLayout.x[i], panelWorldH - HudLayout.y[i] - h, w, h);
            }
        }
        shapes.end();

        batch.setProjectionMatrix(projection);
        batch.begin();
        for (int i = 0; i < HudLayout.COUNT; i++) {
            if (HudLayout.visible[i]) {
                // BitmapFont treats y as the text top, so the index sits just inside the box's
                // top-left corner.
                font.draw(batch, Integer.toString(i), HudLayout.x[i] + 1, panelWorldH - HudLayout.y[i] - 1);
            }
        }
        batch.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    void dispose() {
        shapes.dispose();
        batch.dispose();
    }
}
