/*
 * Draws an 18-unit box, then a 10-unit gap, then the label. Both a left click and a focus
 * activation go through toggle, which flips the state and then runs the one change listener.
 * setChecked changes the state without running the listener. The focus ring is only a flag that
 * draw reads.
 */
package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A labelled checkbox. A click, anywhere on the row, flips it; so does a focus-mode
 * activation.
 */
public final class CheckRow extends Widget implements FocusItem {

    private static final float BOX = 18;
    private static final float GAP = 10;

    private final Theme theme;
    private final TextRun run;
    private final Color drawColor = new Color();
    private boolean checked;
    private boolean ring;
    private Runnable onChange;

    public CheckRow(Theme theme, String text, BitmapFont font, boolean checked, float width, float height) {
        this.theme = theme;
        this.checked = checked;
        run = new TextRun(font, text);
        setSize(width, height);
        // Button 0 limits the listener to the primary mouse button.
        addListener(new ClickListener(0) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggle();
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * No listener call here, so a page can set the state in code without its own change handler
     * firing back.
     */
    public void setChecked(boolean on) {
        this.checked = on;
    }

    public void onChange(Runnable listener) {
        onChange = listener;
    }

    private void toggle() {
        checked = !checked;
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    @Override
    public Actor actor() {
        return this;
    }

    @Override
    public void setFocused(boolean focused, boolean showRing) {
        ring = focused && showRing;
    }

    @Override
    public void activate() {
        toggle();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float alpha = parentAlpha * getColor().a;
        float x = getX();
        float y = getY();
        float h = getHeight();
        // The box is centred vertically: with h = 44 it sits at y + 13.
        float boxY = y + (h - BOX) / 2;

        batch.setColor(1, 1, 1, alpha);
        if (ring) {
            // The ring spans the box, the gap and the text with 6 units spare on each side (x - 6,
            // width + 12), inset 1 unit at top and bottom.
            theme.ring(Palette.AMBER, 8, 2).draw(batch, x - 6, y + 1, run.width() + BOX + GAP + 12, h - 2);
        }
        if (checked) {
            theme.fill(Palette.AMBER, 4).draw(batch, x, boxY, BOX, BOX);
            // tintedCheck runs as an argument, so the batch is tinted ink before this draw; the
            // 14-unit glyph sits 2 units inside the 18-unit box.
            batch.draw(tintedCheck(batch, alpha), x + 2, boxY + 2, 14, 14);
        } else {
            theme.fill(Palette.GLASS, 4).draw(batch, x, boxY, BOX, BOX);
            theme.ring(Palette.DIVIDER, 4, 1.5f).draw(batch, x, boxY, BOX, BOX);
        }
        drawColor.set(Palette.SOFT.r, Palette.SOFT.g, Palette.SOFT.b, alpha);
        // The text's y is half of h plus the run's height: with h = 44 and a 20-unit run, that is
        // y + 32.
        run.draw(batch, x + BOX + GAP, y + (h + run.height()) / 2, drawColor);
        // The tint goes back to opaque white so later actors are drawn neither in ink nor faded.
        batch.setColor(1, 1, 1, 1);
    }

    /** The check glyph, with the batch tinted in ink: it sits on the amber box. */
    private TextureRegion tintedCheck(Batch batch, float alpha) {
        batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, alpha);
        return theme.icon(Icon.CHECK, 14);
    }
}
