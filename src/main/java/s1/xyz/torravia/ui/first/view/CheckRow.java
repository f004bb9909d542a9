/*
 * A scene2d widget that draws a rounded check box with a text label and flips its checked state on
 * a left click anywhere inside its bounds or when the focus system calls activate. Both paths go
 * through one toggle, so the optional change listener runs after every user flip, while setChecked
 * changes the state silently. setFocused only stores a flag that the next draw reads to paint the
 * amber focus ring around the box and label.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Toggle row: amber check on glass, clickable anywhere on the row; activating it through focus toggles too.
 */
public final class CheckRow extends Widget implements FocusItem {

    /**
     * Box side and box-to-label spacing; the focus ring spans label width plus BOX plus GAP plus
     * 12, so a 100-wide label gives a 140-wide ring.
     */
    private static final float BOX = 18f;
    private static final float GAP = 10f;

    private final Theme theme;
    private final TextRun run;
    /** Label color, reused instead of allocated per frame. */
    private final Color drawColor = new Color();
    private boolean checked;
    private boolean ring;
    private Runnable onChange;

    public CheckRow(Theme theme, String text, BitmapFont font, boolean initial, float width, float height) {
        this.theme = theme;
        this.checked = initial;
        this.run = new TextRun(font, text);
        setSize(width, height);
        addListener(new ClickListener(Input.Buttons.LEFT) {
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
     * Sets the state without running the change listener, unlike a click or activate.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void onChange(Runnable listener) {
        this.onChange = listener;
    }

    /**
     * The listener runs after the flip, so it reads the new value through isChecked.
     */
    private void toggle() {
        checked = !checked;
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public float getPrefWidth() {
        // Preferred size is whatever size was set, so layouts keep the row at its constructed
        // width and height.
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    // --- FocusItem ------------------------------------------------------

    @Override
    public Actor actor() {
        return this;
    }

    @Override
    public void setFocused(boolean focused, boolean visible) {
        // The ring shows only when the item is focused and the focus is meant to be visible.
        this.ring = focused && visible;
    }

    @Override
    public void activate() {
        toggle();
    }

    // --- draw -----------------------------------------------------------

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float a = parentAlpha * getColor().a;
        float x = getX(), y = getY(), h = getHeight();
        // Centres the box vertically; with a 44-high row the box starts 13 above y.
        float boxY = y + (h - BOX) / 2f;
        batch.setColor(1f, 1f, 1f, a);
        if (ring) {
            // The ring starts 6 left of the box and ends 6 past the label, inset 1 from top and
            // bottom.
            theme.ring(Palette.AMBER, 8f, 2f).draw(batch, x - 6f, y + 1f, run.width() + BOX + GAP + 12f, h - 2f);
        }
        if (checked) {
            theme.fill(Palette.AMBER, 4f).draw(batch, x, boxY, BOX, BOX);
            // tintedCheck runs as an argument, so the batch is already tinted ink when the icon is
            // drawn.
            batch.draw(tintedCheck(batch, a), x + 2f, boxY + 2f, BOX - 4f, BOX - 4f);
        } else {
            theme.fill(Palette.GLASS, 4f).draw(batch, x, boxY, BOX, BOX);
            theme.ring(Palette.DIVIDER, 4f, 1.5f).draw(batch, x, boxY, BOX, BOX);
        }
        // The label keeps its own color but takes the combined parent and actor alpha.
        drawColor.set(Palette.SOFT.r, Palette.SOFT.g, Palette.SOFT.b, a);
        run.draw(batch, x + BOX + GAP, y + (h + run.height()) / 2f, drawColor);
        // Resets the batch to opaque white so actors drawn afterwards are not tinted ink.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /** Tints the batch to ink and returns the check icon sized to the box. */
    private TextureRegion tintedCheck(Batch batch, float a) {
        batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, a);
        return theme.icon(Icon.CHECK, BOX - 4f);
    }
}
