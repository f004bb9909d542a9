/*
 * Lays a paragraph out as a column of fixed-height rows. setText splits the text with PrettyWrap
 * at the box width, measured with this box's font, and adds one non-wrapping label per line. All
 * labels share one LabelStyle, whose colour setTextColor changes without rebuilding them.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.PrettyWrap;

/**
 * A paragraph of single-line labels at a fixed 22.5px pitch. Each line is its own
 * label, so the box's height follows from the line count.
 */
final class ParagraphBox extends Table {

    /**
     * Row height. Three lines give a box 67.5px tall.
     */
    static final float PITCH = 22.5f;

    private final BitmapFont font;
    private final Label.LabelStyle style;
    private final float width;
    private final int align;
    private String text = "";
    private int lines;

    ParagraphBox(Theme theme, UiFonts.Face face, float size, Color color, float width, int align) {
        this.font = theme.font(face, size);
        this.style = new Label.LabelStyle(font, color);
        this.width = width;
        this.align = align;
    }

    static ParagraphBox centered(Theme theme, UiFonts.Face face, float size, Color color, float width) {
        return new ParagraphBox(theme, face, size, color, width, Align.center);
    }

    static ParagraphBox left(Theme theme, UiFonts.Face face, float size, Color color, float width) {
        return new ParagraphBox(theme, face, size, color, width, Align.left);
    }

    int lineCount() {
        return lines;
    }

    String text() {
        return text;
    }

    void setTextColor(Color color) {
        style.fontColor = color;
    }

    /**
     * Null counts as empty, and setting the current text again is a no-op. Otherwise every line
     * label is rebuilt and the lines are recounted.
     */
    void setText(String newText) {
        String clean = newText == null ? "" : newText;
        if (clean.equals(text)) {
            return;
        }
        text = clean;
        clearChildren();
        lines = 0;
        if (!clean.isEmpty()) {
            for (String line : PrettyWrap.lines(clean, width, Kit.measure(font))) {
                Label l = new Label(line, style);
                l.setWrap(false);
                l.setAlignment(align);
                add(l).width(width).height(PITCH).row();
                lines++;
            }
        }
        // The line count, and so the height, may have changed, so the parents must lay out again.
        invalidateHierarchy();
    }
}
