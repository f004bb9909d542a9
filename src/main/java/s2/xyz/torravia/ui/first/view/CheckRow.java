/*
 * A scene2d widget that draws a rounded box beside a text label and flips its checked state on a
 * click or on activate from the focus interface. Both routes go through toggle, which changes the
 * flag before running the listener, so the listener reads the new state.
 */
package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A checkbox with a label that is a focus target of its own.
 *
 * <p>When focused with the ring shown, a ring is drawn around box and label.
 */
public final class CheckRow extends Widget implements FocusItem {
    private static final float BOX = 18f;
    private static final float GAP = 10f;

    private final Theme theme;
    private final TextRun run;
    private final Color drawColor = new Color();

    private boolean checked;
    private boolean ring;
    private Runnable onChange;

    public CheckRow(Theme theme, String text, BitmapFont font, boolean checked,
                    float width, float height) {
        this.theme = theme;
        this.checked = checked;
        this.run = new TextRun(font, text);
        setSize(width, height);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggle();
            }
        });
    }

    public boolean isChecked() { return checked; }

    /**
     * Sets the state without running the change listener, unlike a click or activate.
     */
    public void setChecked(boolean on) { this.checked = on; }

    public void onChange(Runnable listener) { this.onChange = listener; }

    private void toggle() {
        checked = !checked;
        if (onChange != null) onChange.run();
    }

    @Override public float getPrefWidth() { return getWidth(); }
    @Override public float getPrefHeight() { return getHeight(); }

    @Override
    public Actor actor() { return this; }

    @Override
    public void setFocused(boolean focused, boolean showRing) {
        // The ring shows only when focused and asked for; losing focus always hides it.
        this.ring = focused && showRing;
    }

    @Override
    public void activate() { toggle(); }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float alpha = parentAlpha * getColor().a;
        float x = getX();
        float y = getY();
        float h = getHeight();
        // Centres the box in the row: an 18-unit box in a 44-unit row starts 13 units up.
        float boxY = y + (h - BOX) / 2f;

        batch.setColor(1f, 1f, 1f, alpha);
        if (ring) {
            // The ring spans box, gap and label with 6 units spare each side: a 100-unit label
            // gives 100 + 18 + 10 + 12 = 140.
            theme.ring(Palette.AMBER, 8f, 2f).draw(
                    batch, x - 6f, y + 1f, run.width() + BOX + GAP + 12f, h - 2f);
        }

        if (checked) {
            theme.fill(Palette.AMBER, 4f).draw(batch, x, boxY, BOX, BOX);
            // The argument call runs first, so the batch already carries the ink tint when the
            // tick is drawn.
            batch.draw(tintedCheck(batch, alpha), x + 2f, boxY + 2f, 14f, 14f);
        } else {
            theme.fill(Palette.GLASS, 4f).draw(batch, x, boxY, BOX, BOX);
            theme.ring(Palette.DIVIDER, 4f, 1.5f).draw(batch, x, boxY, BOX, BOX);
        }

        drawColor.set(Palette.SOFT.r, Palette.SOFT.g, Palette.SOFT.b, alpha);
        run.draw(batch, x + BOX + GAP, y + (h + run.height()) / 2f, drawColor);
        // Resets the batch to opaque white so actors drawn afterwards are not tinted or faded.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /** Tints the batch for the dark tick on its amber box and returns the tick icon. */
    private TextureRegion tintedCheck(Batch batch, float alpha) {
        batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, alpha);
        return theme.icon(Icon.CHECK, 14f);
    }
}
