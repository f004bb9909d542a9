package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.PrettyWrap;

/**
 * Widget factory shared by the pages for {@link Label}s and {@link FlatButton}s.
 *
 * <p>Every {@code Label} this builds is {@code setWrap(false)}.
 */
final class Kit {

    final Theme theme;

    Kit(Theme theme) {
        this.theme = theme;
    }

    /**
     * Fonts come from the theme; Kit holds no font of its own.
     */
    BitmapFont font(UiFonts.Face face, float px) {
        return theme.font(face, px);
    }

    Label label(String text, UiFonts.Face face, float px, Color color, int align) {
        Label l = new Label(text, new Label.LabelStyle(font(face, px), color));
        l.setWrap(false);
        l.setAlignment(align);
        return l;
    }

    Label centered(String text, UiFonts.Face face, float px, Color color) {
        return label(text, face, px, color, Align.center);
    }

    Label left(String text, UiFonts.Face face, float px, Color color) {
        return label(text, face, px, color, Align.left);
    }

    /**
     * A paragraph pre-wrapped to {@code width} by {@link PrettyWrap}; the label itself does
     * not wrap.
     */
    Label paragraph(String text, UiFonts.Face face, float px, Color color, float width, int align) {
        BitmapFont f = font(face, px);
        // Wrapping happens here with the real font's widths because every label is built with
        // setWrap(false).
        String wrapped = PrettyWrap.wrap(text, width, measure(f));
        Label l = new Label(wrapped, new Label.LabelStyle(f, color));
        l.setWrap(false);
        l.setAlignment(align);
        return l;
    }

    /**
     * The width oracle {@link PrettyWrap} needs. One {@link GlyphLayout} is allocated per call
     * and reused by every measurement through the returned function.
     */
    static PrettyWrap.Measure measure(BitmapFont font) {
        // Not thread-safe: the shared layout is overwritten by each measurement, so one returned
        // function must not be used concurrently.
        final GlyphLayout layout = new GlyphLayout();
        return s -> {
            layout.setText(font, s);
            return layout.width;
        };
    }

    /** Width of {@code text} at {@code font}. */
    float width(BitmapFont font, String text) {
        GlyphLayout layout = new GlyphLayout(font, text);
        return layout.width;
    }

    /**
     * Primary and glass buttons take a fixed width and height from the caller; only links size to
     * their text.
     */
    FlatButton primary(String text, Icon trailing, float w, float h, Runnable action) {
        return new FlatButton(theme, FlatButton.Style.PRIMARY,
                text, font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18f),
                Palette.INK, 12f, null, trailing, 18f, w, h, action);
    }

    FlatButton glass(String text, float w, float h, Runnable action) {
        return glass(text, null, w, h, action);
    }

    FlatButton glass(String text, Icon trailing, float w, float h, Runnable action) {
        return new FlatButton(theme, FlatButton.Style.GLASS,
                text, font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18f),
                Palette.TEXT, 12f, null, trailing, 18f, w, h, action);
    }

    /** A text link sized to its own content, optionally flanked by icons. */
    FlatButton link(String text, Color color, Icon leading, Icon trailing, float iconPx, float h, Runnable action) {
        BitmapFont f = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        // Each present icon adds its size plus a 10px gap; 18px icon on one side adds 28.
        float iconW = (leading != null ? iconPx + 10 : 0) + (trailing != null ? iconPx + 10 : 0);
        return new FlatButton(theme, FlatButton.Style.LINK,
                text, f, color, 10f, leading, trailing, iconPx,
                width(f, text) + iconW + 24f, h, action);
    }

    FlatButton amberLink(String text, float h, Runnable action) {
        BitmapFont f = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        // No icons, so the icon size passed is 0.
        return new FlatButton(theme, FlatButton.Style.LINK_AMBER,
                text, f, Palette.AMBER, 10f, null, null, 0f,
                width(f, text) + 24f, h, action);
    }
}
