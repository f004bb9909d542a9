package s1.xyz.torravia.ui.first.view;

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

/** The one button the first-screen view is built from.
 *  <p>
 *  Every control on the page — the main call to action, the button beside it, the
 *  footer links, the popup entries — is this one widget with a different
 *  {@link Style}. Clickable area and drawn area are the same rectangle, and text is
 *  always measured through {@link TextRun}.
 *  <p>
 *  Drawing is code, not stock skins: the face is a {@link Theme}{@code .fill}
 *  drawable and pressed/hover are colour values. The button listens through a
 *  {@link ClickListener} and calls its action directly. */
public final class FlatButton extends Widget implements FocusItem {

    /** How the button is dressed. */
    public enum Style {
        /** Solid amber; ink on it is near black; the main call to action. */
        PRIMARY,
        /** Frosted glass; the quiet sibling of {@link #PRIMARY}; readable text. */
        GLASS,
        /** Transparent until hovered or pressed, for links and entries. */
        LINK,
        /** Transparent with amber text, never filled. */
        LINK_AMBER
    }

    private final Theme theme;
    private final Style style;
    private final BitmapFont font;
    private final float radius;
    private final Icon leading;
    private final Icon trailing;
    private final float iconSize;
    private final Color restColor;
    private final TextRun run;
    /** Reused so {@code draw} never allocates a colour per frame. */
    private final Color drawColor = new Color();
    private final Runnable action;
    private final ClickListener click;
    private String text;
    private boolean enabled = true;
    /** Whether the keyboard/gamepad ring is drawn; set by the group, never by hover. */
    private boolean ring;

    /** Gap between the icons and the text, in virtual coordinates. */
    private static final float ICON_GAP = 10f;

    /** @param restColor text colour for {@link Style#LINK} at rest; the other
     *         styles derive theirs from the palette. */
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
        // Button 0 means only the primary pointer button counts as a click, so a right or middle
        // click never runs the action.
        this.click = new ClickListener(0) {
            @Override public void clicked(InputEvent event, float x, float y) {
                // A disabled button ignores clicks here as well as through Touchable, so a click
                // already in progress when it is disabled does nothing.
                if (enabled) FlatButton.this.action.run();
            }
        };
        addListener(click);
    }

    /** Relabel without a rebuild; re-lays out the run, never the rectangle, so the
     *  hit area stays where it was. */
    public void setText(String newText) {
        this.text = newText;
        run.setText(newText);
    }

    public String text() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling also drops the button out of hit testing, so hover and pressed states cannot
        // be reached while it is disabled.
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Preferred size is the fixed size given at construction, so layouts never grow or shrink the
     * button to fit its text.
     */
    @Override public float getPrefWidth() {
        return getWidth();
    }

    @Override public float getPrefHeight() {
        return getHeight();
    }

    @Override public Actor actor() {
        return this;
    }

    @Override public void setFocused(boolean focused, boolean showRing) {
        // The ring shows only when both flags are true; losing focus always hides it.
        this.ring = focused && showRing;
    }

    @Override public void activate() {
        // The keyboard path applies the same enabled rule as a click.
        if (enabled) action.run();
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        // Disabled buttons draw at 45% of the inherited alpha, e.g. a parent alpha of 0.8 gives
        // 0.36.
        float a = parentAlpha * getColor().a * (enabled ? 1f : 0.45f);
        float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        boolean hover = enabled && click.isOver();
        boolean pressed = enabled && click.isPressed();

        Drawable face = faceFor(hover, pressed);
        if (face != null) {
            batch.setColor(1f, 1f, 1f, a);
            face.draw(batch, x, y, w, h);
        }
        // The ring lives just outside the button so it never hides the face.
        if (ring) {
            Color border = (style == Style.PRIMARY) ? Palette.TEXT : Palette.AMBER;
            batch.setColor(1f, 1f, 1f, a);
            // The ring sits 3 units outside each edge, so its corner radius grows by 3 to stay
            // concentric with the face.
            theme.ring(border, radius + 3f, 2f).draw(batch, x - 3f, y - 3f, w + 6f, h + 6f);
        }

        // Text + optional icons, laid out as one centred line inside the rectangle,
        // measured, so there is no vertical jump when the label changes.
        Color textColor = textColorFor(hover, pressed);
        // Each icon present adds its size plus one gap, e.g. two 16-unit icons add 52 units to the
        // line width.
        float iconsW = (leading != null ? iconSize + ICON_GAP : 0f)
                + (trailing != null ? iconSize + ICON_GAP : 0f);
        float lineW = run.width() + iconsW;
        // Centres the whole line of icons and text, not just the text.
        float cx = x + (w - lineW) / 2f;

        if (leading != null) {
            drawIcon(batch, leading, textColor, a, cx, y + (h - iconSize) / 2f);
            cx += iconSize + ICON_GAP;
        }
        // Only alpha is scaled, so the palette colour itself is left unchanged.
        drawColor.set(textColor.r, textColor.g, textColor.b, textColor.a * a);
        // The text is placed from its measured height, so it stays vertically centred whatever the
        // label.
        run.draw(batch, cx, y + (h + run.height()) / 2f, drawColor);
        cx += run.width();
        if (trailing != null) {
            // Only the trailing icon needs a gap before it; the leading icon's gap was already
            // added to cx.
            drawIcon(batch, trailing, textColor, a, cx + ICON_GAP, y + (h - iconSize) / 2f);
        }

        // Resets the batch tint so the next actor is not drawn with this button's colour or alpha.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    private void drawIcon(Batch batch, Icon icon, Color color, float alpha, float x, float y) {
        TextureRegion region = theme.icon(icon, iconSize);
        // Icons take the text colour and the same alpha, so they fade and hover together with the
        // label.
        batch.setColor(color.r, color.g, color.b, color.a * alpha);
        batch.draw(region, x, y, iconSize, iconSize);
    }

    private Drawable faceFor(boolean hover, boolean pressed) {
        switch (style) {
            case PRIMARY:
                return theme.fill(pressed ? Palette.AMBER_PRESSED : hover ? Palette.AMBER_HOVER : Palette.AMBER, radius);
            case GLASS:
                return theme.fill(pressed ? Palette.GLASS_PRESSED : hover ? Palette.GLASS_HOVER : Palette.GLASS, radius);
            case LINK:
                // LINK fills only on hover or press; LINK_AMBER falls through to the default and
                // is never filled.
                return (hover || pressed) ? theme.fill(Palette.GLASS_HOVER, radius) : null;
            default:
                return null;
        }
    }

    private Color textColorFor(boolean hover, boolean pressed) {
        switch (style) {
            case PRIMARY:
                return Palette.INK;
            case GLASS:
                return Palette.TEXT;
            case LINK_AMBER:
                return (hover || pressed) ? Palette.AMBER_HOVER : Palette.AMBER;
            default:
                // LINK uses the constructor's rest colour until hovered or pressed.
                return (hover || pressed) ? Palette.TEXT : restColor;
        }
    }
}
