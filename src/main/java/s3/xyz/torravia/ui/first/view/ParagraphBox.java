package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.PrettyWrap;

/**
 * A fixed-width paragraph: the text is wrapped with {@link PrettyWrap#lines}
 * and each line becomes its own label in a row of height {@link #PITCH}.
 */
final class ParagraphBox extends Table {

    /** Line pitch (start-to-start) of the wrapped lines. */
    static final float PITCH = 22.5f;

    /**
     * The font is resolved once at construction; each wrapped line is measured with it.
     */
    private final BitmapFont font;
    /**
     * One style is shared by every line label, so setTextColor changes all lines at once without
     * rebuilding them.
     */
    private final Label.LabelStyle style;
    private final float width;
    private final int align;
    private String text = "";
    private int lines;

    /** Centered lines drawn inside {@code width}. */
    static ParagraphBox centered(Theme theme, UiFonts.Face face, float size, Color color, float width) {
        return new ParagraphBox(theme, face, size, color, width, Align.center);
    }

    /** Left-aligned lines drawn inside {@code width}. */
    static ParagraphBox left(Theme theme, UiFonts.Face face, float size, Color color, float width) {
        return new ParagraphBox(theme, face, size, color, width, Align.left);
    }

    ParagraphBox(Theme theme, UiFonts.Face face, float size, Color color,
                 float width, int align) {
        this.font = theme.font(face, size);
        this.style = new Label.LabelStyle(font, color);
        this.width = width;
        this.align = align;
    }

    /** Current line count (0 when empty). */
    int lineCount() { return lines; }

    /** The raw text as last set. */
    String text() { return text; }

    /** Recolor the lines; they share one style, so no re-wrap is needed. */
    void setTextColor(Color color) {
        // Mutating a shared style does not relayout anything; the new colour shows on the next
        // draw.
        style.fontColor = color;
    }

    /** Re-wrap and rebuild the lines when the text changes; null is treated as empty. */
    void setText(String newText) {
        String s = (newText != null) ? newText : "";
        // Unchanged text returns early so per-frame callers do not rebuild the labels.
        if (s.equals(this.text)) return;
        this.text = s;
        // clearChildren drops the old line labels and their cells, so each call fully replaces the
        // paragraph.
        clearChildren();
        lines = 0;
        if (!s.isEmpty()) {
            for (String line : PrettyWrap.lines(s, width, Kit.measure(font))) {
                Label l = new Label(line, style);
                l.setWrap(false);
                l.setAlignment(align);
                // Every line gets a fixed PITCH height, so the box is lines × 22.5 tall; three
                // lines give 67.5.
                add(l).width(width).height(PITCH).row();
                lines++;
            }
        }
        // Parent tables must re-measure because the line count, and so the height, may have
        // changed.
        invalidateHierarchy();
    }
}
