/*
 * Builds the labels and flat buttons the onboarding pages share, taking every font from the
 * wrapped Theme by face and size. Labels are created with line wrapping off, so any multi-line
 * text must already carry its own newlines, which paragraph gets from PrettyWrap using a width
 * function measured with the same font. Link-style buttons size themselves from their measured
 * text width, while the primary and glass buttons take an explicit width and height from the
 * caller.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.PrettyWrap;

/** Stateless actor builders shared by the pages. */
final class Kit {

    final Theme theme;

    Kit(Theme theme) {
        this.theme = theme;
    }

    BitmapFont font(UiFonts.Face face, float size) {
        return theme.font(face, size);
    }

    /**
     * Wrapping is switched off, so long text runs past the label's width rather than breaking.
     */
    Label label(String text, UiFonts.Face face, float size, Color color, int align) {
        Label l = new Label(text, new Label.LabelStyle(font(face, size), color));
        l.setWrap(false);
        l.setAlignment(align);
        return l;
    }

    Label centered(String text, UiFonts.Face face, float size, Color color) {
        return label(text, face, size, color, Align.center);
    }

    Label left(String text, UiFonts.Face face, float size, Color color) {
        return label(text, face, size, color, Align.left);
    }

    /** A pre-wrapped paragraph block (newlines already inserted by {@link PrettyWrap}). */
    Label paragraph(String text, UiFonts.Face face, float size, Color color, float width, int align) {
        BitmapFont f = font(face, size);
        // The line breaks are computed against the chosen font, so the Label can keep wrapping off
        // and still show the text as separate lines.
        String wrapped = PrettyWrap.wrap(text, width, measure(f));
        Label l = new Label(wrapped, new Label.LabelStyle(f, color));
        l.setWrap(false);
        l.setAlignment(align);
        return l;
    }

    /** Width function for {@link PrettyWrap} backed by a font's layout. */
    static PrettyWrap.Measure measure(BitmapFont font) {
        // The returned function reuses this one layout and overwrites it on every call, so each
        // result is read before the next measurement.
        GlyphLayout layout = new GlyphLayout();
        return s -> { layout.setText(font, s); return layout.width; };
    }

    float width(BitmapFont font, String text) {
        return new GlyphLayout(font, text).width;
    }

    FlatButton primary(String text, Icon trailing, float w, float h, Runnable action) {
        return new FlatButton(theme, FlatButton.Style.PRIMARY, text,
                font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18f), Palette.INK,
                12f, null, trailing, 18f, w, h, action);
    }

    FlatButton glass(String text, float w, float h, Runnable action) {
        return glass(text, null, w, h, action);
    }

    FlatButton glass(String text, Icon trailing, float w, float h, Runnable action) {
        return new FlatButton(theme, FlatButton.Style.GLASS, text,
                font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18f), Palette.TEXT,
                12f, null, trailing, 18f, w, h, action);
    }

    FlatButton link(String text, Color color, Icon leading, Icon trailing, float iconSize,
                    float h, Runnable action) {
        BitmapFont f = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        // Each icon adds its size plus a 10-unit gap; for example, 100-unit text with an 18-unit
        // leading icon gives 100 + 28 + 24 = 152.
        float iconW = (leading != null ? iconSize + 10 : 0) + (trailing != null ? iconSize + 10 : 0);
        return new FlatButton(theme, FlatButton.Style.LINK, text, f, color,
                10f, leading, trailing, iconSize, width(f, text) + iconW + 24f, h, action);
    }

    FlatButton amberLink(String text, float h, Runnable action) {
        BitmapFont f = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f);
        // With no icons, the width is simply the text width plus 24.
        return new FlatButton(theme, FlatButton.Style.LINK_AMBER, text, f, Palette.AMBER,
                10f, null, null, 0f, width(f, text) + 24f, h, action);
    }
}
