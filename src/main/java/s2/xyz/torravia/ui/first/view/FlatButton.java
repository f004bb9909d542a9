/*
 * Scene2d widget that draws a rounded face, an optional focus ring and a centred label flanked by
 * optional leading and trailing icons, all tinted from the style and the current hover and press
 * state. Mouse clicks and keyboard activation both run the same action, and both are skipped while
 * the button is disabled. Size is fixed at construction, and the preferred size reports it back to
 * the layout. As a FocusItem, its focus group decides when the ring shows.
 */
package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class FlatButton extends Widget implements FocusItem {
    public enum Style {PRIMARY, GLASS, LINK, LINK_AMBER}

    private static final float ICON_GAP = 10f;

    private final Theme theme;
    private final Style style;
    private final BitmapFont font;
    private final float radius;
    private final Icon leading;
    private final Icon trailing;
    private final float iconSize;
    private final Color restColor;
    private final TextRun run;
    /**
     * Scratch colour, reused on every draw to hold the text colour with the combined alpha
     * applied.
     */
    private final Color drawColor = new Color();
    private final Runnable action;
    private final ClickListener click;
    private String text;
    private boolean enabled = true;
    private boolean ring;

    public FlatButton(Theme theme, Style style, String text, BitmapFont font, Color restColor, float radius,
                      Icon leading, Icon trailing, float iconSize, float width, float height, Runnable action) {
        this.theme = theme;
        this.style = style;
        this.font = font;
        this.restColor = restColor;
        this.radius = radius;
        this.leading = leading;
        this.trailing = trailing;
        this.iconSize = iconSize;
        this.action = action;
        this.run = new TextRun(font, text);
        this.text = text;
        setSize(width, height);
        click = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Checks enabled the same way activate() does, so mouse and keyboard paths behave
                // alike.
                if (enabled) FlatButton.this.action.run();
            }
        };
        addListener(click);
    }

    public void setText(String newText) {
        text = newText;
        run.setText(newText);
    }

    public String text() {return text;}

    public void setEnabled(boolean on) {
        enabled = on;
        // Disabling also makes the actor untouchable, so it stops receiving hover and press input
        // along with the action.
        setTouchable(on ? Touchable.enabled : Touchable.disabled);
    }

    public boolean isEnabled() {return enabled;}

    @Override
    public float getPrefWidth() { return getWidth(); }

    @Override
    public float getPrefHeight() { return getHeight(); }

    @Override
    public Actor actor() { return this; }

    @Override
    public void setFocused(boolean focused, boolean showRing) {
        // The ring shows only when the item is focused and showRing is true; unfocusing always
        // clears it.
        ring = focused && showRing;
    }

    @Override
    public void activate() {
        if (enabled) action.run();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Combined fade, for example parentAlpha 1 and actor alpha 1 give 0.45 while disabled and
        // 1 while enabled.
        float alpha = parentAlpha * getColor().a * (enabled ? 1f : 0.45f);
        float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // Hover and press are ignored while disabled, so a disabled button always draws its
        // resting look.
        boolean over = enabled && click.isOver();
        boolean down = enabled && click.isPressed();

        Drawable face = faceFor(over, down);
        if (face != null) {
            batch.setColor(1, 1, 1, alpha);
            face.draw(batch, x, y, w, h);
        }
        if (ring) {
            Color ringColor = style == Style.PRIMARY ? Palette.TEXT : Palette.AMBER;
            batch.setColor(1, 1, 1, alpha);
            // The ring sits 3 units outside the bounds on every side, with the radius grown by 3,
            // so its corners stay parallel to the face's corners; the stroke is 2.
            theme.ring(ringColor, radius + 3f, 2f).draw(batch, x - 3f, y - 3f, w + 6f, h + 6f);
        }

        Color textColor = textColorFor(over, down);
        // Each present icon adds its size plus the gap, e.g. both icons at size 16 give 2 × (16 +
        // 10) = 52 added to the text width before centring.
        float iconW = (leading != null ? iconSize + ICON_GAP : 0f)
                + (trailing != null ? iconSize + ICON_GAP : 0f);
        float contentW = run.width() + iconW;
        float cx = x + (w - contentW) / 2f;

        if (leading != null) {
            drawIcon(batch, leading, textColor, alpha, cx, y + (h - iconSize) / 2f);
            cx += iconSize + ICON_GAP;
        }
        drawColor.set(textColor.r, textColor.g, textColor.b, textColor.a * alpha);
        // The y value is half the text height above the vertical middle of the button.
        run.draw(batch, cx, y + (h + run.height()) / 2f, drawColor);
        cx += run.width();
        if (trailing != null) {
            // The trailing icon's gap goes before it, mirroring the leading icon's gap after it.
            drawIcon(batch, trailing, textColor, alpha, cx + ICON_GAP, y + (h - iconSize) / 2f);
        }
        // Resets the batch tint to white so actors drawn later with the same batch are not tinted
        // or faded.
        batch.setColor(1, 1, 1, 1);
    }

    private void drawIcon(Batch batch, Icon icon, Color color, float alpha, float x, float y) {
        TextureRegion region = theme.icon(icon, iconSize);
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        batch.draw(region, x, y, iconSize, iconSize);
    }

    /**
     * A null face means no background: LINK_AMBER never has one, and LINK has one only while
     * hovered or pressed.
     */
    private Drawable faceFor(boolean over, boolean down) {
        return switch (style) {
            case PRIMARY -> theme.fill(down ? Palette.AMBER_PRESSED : over ? Palette.AMBER_HOVER : Palette.AMBER, radius);
            case GLASS -> theme.fill(down ? Palette.GLASS_PRESSED : over ? Palette.GLASS_HOVER : Palette.GLASS, radius);
            case LINK -> (over || down) ? theme.fill(Palette.GLASS_HOVER, radius) : null;
            case LINK_AMBER -> null;
        };
    }

    private Color textColorFor(boolean over, boolean down) {
        return switch (style) {
            case PRIMARY -> Palette.INK;
            case GLASS -> Palette.TEXT;
            case LINK_AMBER -> (over || down) ? Palette.AMBER_HOVER : Palette.AMBER;
            // LINK uses the colour given at construction while at rest.
            case LINK -> (over || down) ? Palette.TEXT : restColor;
        };
    }
}
