package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.PrettyWrap;

/**
 * A wrapped, centered (or left-aligned) paragraph laid out by {@link PrettyWrap}:
 * each wrapped line gets its own {@code Label} on a fixed {@link #PITCH} row, so
 * the box is always exactly lines × PITCH tall.
 */
final class ParagraphBox extends Table {

  /** Fixed height of one line row. */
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

  /** Number of wrapped lines currently shown. */
  int lineCount() {
    return lines;
  }

  String text() {
    return text;
  }

  void setTextColor(Color color) {
    // The style is shared by all line labels, so the new color shows on existing lines without
    // re-wrapping.
    style.fontColor = color;
  }

  /** Re-wraps for a new string; does nothing if the text is unchanged. */
  void setText(String newText) {
    String clean = newText == null ? "" : newText;
    // Null and "" are the same, so clearing an already empty box does no work.
    if (clean.equals(text)) {
      return;
    }
    text = clean;
    // Every line Label is rebuilt on a text change; lines is recounted, so lineCount() × PITCH
    // gives the height, e.g. 3 lines → 67.5.
    clearChildren();
    lines = 0;
    if (!clean.isEmpty()) {
      for (String line : PrettyWrap.lines(clean, width, Kit.measure(font))) {
        Label label = new Label(line, style);
        // PrettyWrap already split the text to fit the width, so each Label must stay a single
        // line.
        label.setWrap(false);
        label.setAlignment(align);
        add(label).width(width).height(PITCH).row();
        lines++;
      }
    }
    invalidateHierarchy();
  }
}
