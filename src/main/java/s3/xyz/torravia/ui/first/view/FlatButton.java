/*
 * Draws a fixed-size rounded button and runs its action when it is clicked with the primary button
 * or activated from the keyboard, but only while it is enabled. On each draw, the click listener's
 * hover and pressed state picks the face fill and the text colour for the chosen style. The label
 * and any icons are then laid out as one row centred in the bounds. A focus ring is drawn outside
 * the bounds after setFocused has asked for it.
 */
package s3.xyz.torravia.ui.first.view;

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

/** A rounded button widget with primary / glass / inline-link styles and an optional icon
 *  pair around the label. The label and icons are drawn in one colour for the whole row. */
public final class FlatButton extends Widget implements FocusItem {

    public enum Style {
        /** The amber primary button. */
        PRIMARY,
        /** The translucent glass button. */
        GLASS,
        /** An inline link: transparent, text in the caller's colour, glass plate on hover. */
        LINK,
        /** An amber inline link. */
        LINK_AMBER
    }

    /** The gap beside an icon inside a button. */
    private static final float ICON_GAP = 10f;

    private final Theme theme;
    private final Style style;
    /**
     * Run both by the click listener and by activate, and both of them check enabled first.
     */
    private final Runnable action;
    private final BitmapFont font;
    private final float radius;
    private final Icon leading;
    private final Icon trailing;
    private final float iconSize;
    /**
     * Read only by LINK, as its text colour while neither hovered nor pressed.
     */
    private final Color restColor;
    private final TextRun run;
    private final ClickListener click;
    /**
     * Reused on every draw to hold the label colour with the combined alpha, so no Color is
     * allocated per frame.
     */
    private final Color drawColor = new Color();
    private String text;
    private boolean enabled = true;
    private boolean ring;

    public FlatButton(Theme theme, Style style, String text, BitmapFont font, Color restColor,
                      float radius, Icon leading, Icon trailing, float iconSize,
                      float w, float h, Runnable action) {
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
        setSize(w, h);
        // Button 0 is the primary pointer button, so other mouse buttons do not trigger the
        // action.
        this.click = new ClickListener(0) {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (enabled) FlatButton.this.action.run();
            }
        };
        addListener(click);
    }

    public void setText(String newText) {
        this.text = newText;
        run.setText(newText);
    }

    public String text() { return text; }

    public void setEnabled(boolean on) {
        enabled = on;
        // Disabling touch keeps input events away from the listener. draw also checks enabled, so
        // a disabled button never shows a hover or pressed face.
        setTouchable(on ? Touchable.enabled : Touchable.disabled);
    }

    public boolean isEnabled() { return enabled; }

    /**
     * The preferred size is whatever size was last set, so layouts keep the constructor's w and h
     * unless a cell overrides them.
     */
    @Override public float getPrefWidth() { return getWidth(); }
    @Override public float getPrefHeight() { return getHeight(); }

    @Override public Actor actor() { return this; }

    @Override public void setFocused(boolean focused, boolean showRing) {
        ring = focused && showRing;
    }

    @Override public void activate() {
        if (enabled) action.run();
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        // A disabled button fades to 45% opacity. For example, a parent alpha of 1 and a colour
        // alpha of 1 give 0.45.
        float a = parentAlpha * getColor().a * (enabled ? 1f : 0.45f);
        float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        boolean over = enabled && click.isOver();
        boolean down = enabled && click.isPressed();

        Drawable face = faceFor(over, down);
        if (face != null) {
            batch.setColor(1, 1, 1, a);
            face.draw(batch, x, y, w, h);
        }
        if (ring) {
            Color ringColor = style == Style.PRIMARY ? Palette.TEXT : Palette.AMBER;
            batch.setColor(1, 1, 1, a);
            // The ring sits 3 units outside each edge, and its corner radius grows by the same 3
            // so it stays concentric with the face.
            theme.ring(ringColor, radius + 3f, 2f).draw(batch, x - 3f, y - 3f, w + 6f, h + 6f);
        }

        Color textColor = textColorFor(over, down);
        // Each icon adds its size plus one gap. For example, with iconSize 16 and both icons, 2 ×
        // (16 + 10) = 52; a label 100 wide makes the content 152, so in a button 240 wide cx = x +
        // 44.
        float iconWidth = (leading != null ? iconSize + ICON_GAP : 0f)
                + (trailing != null ? iconSize + ICON_GAP : 0f);
        float contentWidth = run.width() + iconWidth;
        float cx = x + (w - contentWidth) / 2f;

        if (leading != null) {
            drawIcon(batch, leading, textColor, a, cx, y + (h - iconSize) / 2f);
            cx += iconSize + ICON_GAP;
        }
        // The label and each icon carry the same row colour.
        drawColor.set(textColor.r, textColor.g, textColor.b, textColor.a * a);
        // The label's y is half its height above the button's vertical centre.
        run.draw(batch, cx, y + (h + run.height()) / 2f, drawColor);
        cx += run.width();
        if (trailing != null)
            drawIcon(batch, trailing, textColor, a, cx + ICON_GAP, y + (h - iconSize) / 2f);
        // Resets the batch tint so that actors drawn later are not coloured by this button.
        batch.setColor(1, 1, 1, 1);
    }

    /** Draws one icon at {@code x, y} tinted with {@code color} and alpha {@code a}. */
    private void drawIcon(Batch batch, Icon icon, Color color, float a, float x, float y) {
        TextureRegion mask = theme.icon(icon, iconSize);
        // The icon mask takes the row colour through the batch tint.
        batch.setColor(color.r, color.g, color.b, color.a * a);
        batch.draw(mask, x, y, iconSize, iconSize);
    }

    private Drawable faceFor(boolean over, boolean down) {
        switch (style) {
            case PRIMARY:
                return theme.fill(down ? Palette.AMBER_PRESSED : over ? Palette.AMBER_HOVER : Palette.AMBER, radius);
            case GLASS:
                return theme.fill(down ? Palette.GLASS_PRESSED : over ? Palette.GLASS_HOVER : Palette.GLASS, radius);
            case LINK:
                // A link has no plate at rest, and only hovering or pressing shows one.
                return over || down ? theme.fill(Palette.GLASS_HOVER, radius) : null;
            case LINK_AMBER:
            default:
                return null;
        }
    }

    private Color textColorFor(boolean over, boolean down) {
        switch (style) {
            case PRIMARY: return Palette.INK;
            case GLASS: return Palette.TEXT;
            case LINK_AMBER: return over || down ? Palette.AMBER_HOVER : Palette.AMBER;
            case LINK:
            // A plain link uses the caller's rest colour until it is hovered or pressed.
            default: return over || down ? Palette.TEXT : restColor;
        }
    }
}
