package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.PrettyWrap;

/**
 * The widgets every page shares: centred and left labels, wrapping paragraphs, and the
 * button styles. Pages hold one of these rather than re-deriving fonts and label styles.
 */
final class Kit {
    final Theme theme;

    Kit(Theme theme) {
        this.theme = theme;
    }

    /** A font at {@code size} points. */
    BitmapFont font(UiFonts.Face face, float size) {
        return theme.font(face, size);
    }

    /** A label in the given face, size, colour and alignment, never wrapping. */
    Label label(String text, UiFonts.Face face, float size, Color color, int align) {
        // Each call makes a new LabelStyle, so changing one label's style never affects another
        // label.
        Label label = new Label(text, new Label.LabelStyle(font(face, size), color));
        label.setWrap(false);
        label.setAlignment(align);
        return label;
    }

    /** A centred single-line label. */
    Label centered(String text, UiFonts.Face face, float size, Color color) {
        return label(text, face, size, color, Align.center);
    }

    /** A left-aligned single-line label. */
    Label left(String text, UiFonts.Face face, float size, Color color) {
        return label(text, face, size, color, Align.left);
    }

    /** A paragraph broken to fit {@code maxWidth} by {@link PrettyWrap}. */
    Label paragraph(String text, UiFonts.Face face, float size, Color color, float maxWidth, int align) {
        BitmapFont bitmap = font(face, size);
        String broken = PrettyWrap.wrap(text, maxWidth, measure(bitmap));
        Label label = new Label(broken, new Label.LabelStyle(bitmap, color));
        // PrettyWrap has already inserted the line breaks, so Label's own wrapping stays off to
        // keep it from breaking the lines again at different points.
        label.setWrap(false);
        label.setAlignment(align);
        return label;
    }

    /** A {@link PrettyWrap.Measure} backed by a shared {@link GlyphLayout}. */
    static PrettyWrap.Measure measure(BitmapFont font) {
        // One layout is shared by every call to the returned measure, so it must not be used from
        // two threads or kept between calls.
        GlyphLayout layout = new GlyphLayout();
        return text -> {
            layout.setText(font, text);
            return layout.width;
        };
    }

    /** The width of one line of {@code text} in {@code font}. */
    float width(BitmapFont font, String text) {
        return new GlyphLayout(font, text).width;
    }

    /** The primary call to action, with an optional trailing icon. */
    FlatButton primary(String label, Icon icon, float w, float h, Runnable onClick) {
        // Every primary button uses the same 18-point semibold face with ink-coloured text, and
        // the only icon it draws is the one after the label.
        return new FlatButton(theme, FlatButton.Style.PRIMARY, label,
                font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18), Palette.INK, 12, null, icon, 18, w, h, onClick);
    }

    /** A glass secondary action. */
    FlatButton glass(String label, float w, float h, Runnable onClick) {
        return glass(label, null, w, h, onClick);
    }

    /**
     * A glass secondary action with a trailing icon.
     *
     * @param label   the caption
     * @param icon    the icon to draw after it, or {@code null}
     * @param w       width
     * @param h       height
     * @param onClick the action
     */
    FlatButton glass(String label, Icon icon, float w, float h, Runnable onClick) {
        return new FlatButton(theme, FlatButton.Style.GLASS, label,
                font(UiFonts.Face.BE_VIETNAM_SEMIBOLD, 18), Palette.TEXT, 12, null, icon, 18, w, h, onClick);
    }

    /**
     * A tertiary text-link button, sized to its own label.
     *
     * @param label   the caption
     * @param color   the caption colour
     * @param before  an icon to draw before the text, or {@code null}
     * @param after   an icon to draw after the text, or {@code null}
     * @param onClick the action
     */
    FlatButton link(String label, Color color, Icon before, Icon after, float iconSize, float h, Runnable onClick) {
        BitmapFont bitmap = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15);
        // Each icon that is present adds its size plus a 10-unit gap. With both icons at 18, that
        // is 56.
        float iconWidth = (before != null ? iconSize + 10 : 0) + (after != null ? iconSize + 10 : 0);
        // The width is the text plus the icons plus 12 units of padding on each side, so the
        // button hugs its label. For example, text 80 wide with one 18 icon gives 80 + 28 + 24 =
        // 132.
        return new FlatButton(theme, FlatButton.Style.LINK, label, bitmap, color, 10,
                before, after, iconSize, width(bitmap, label) + iconWidth + 12 * 2, h, onClick);
    }

    /** An amber text link, sized to its own label. */
    FlatButton amberLink(String label, float h, Runnable onClick) {
        BitmapFont bitmap = font(UiFonts.Face.BE_VIETNAM_REGULAR, 15);
        // An icon size of 0 with both icons null adds no icon width, so only the text and the 24
        // units of padding count.
        return new FlatButton(theme, FlatButton.Style.LINK_AMBER, label, bitmap,
                Palette.AMBER, 10, null, null, 0, width(bitmap, label) + 12 * 2, h, onClick);
    }
}
