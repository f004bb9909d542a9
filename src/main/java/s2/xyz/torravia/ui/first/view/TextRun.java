package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/**
 * A BitmapFont paired with a single-line string whose {@link GlyphLayout} is
 * kept and reused, so drawing does not lay the text out again every frame.
 * Callers use {@link #width()} / {@link #height()} for their own geometry.
 */
final class TextRun {
  private final BitmapFont font;
  private final GlyphLayout layout = new GlyphLayout();
  private final Color laidOutIn = new Color();
  private String text;
  private boolean laidOut;

  TextRun(BitmapFont font, String text) {
    this.font = font;
    setText(text);
  }

  /** Lays the text out again only when the string actually changes. */
  void setText(String newText) {
    // Throws on a null string. An unchanged string skips layout only after the first draw; before
    // that it is measured again.
    if (newText.equals(text) && laidOut) {
      return;
    }
    this.text = newText;
    this.laidOut = false;
    // Measured now; laid out again with the color at draw time.
    layout.setText(font, newText);
  }

  String text() {
    return text;
  }

  float width() {
    return layout.width;
  }

  float height() {
    return layout.height;
  }

  /**
   * Draws the run at (x, topY), laying it out again first (left-aligned, no
   * wrap) when the color differs from the one it was last laid out in.
   */
  void draw(Batch batch, float x, float topY, Color color) {
    // Layout is redone only on the first draw or a color change, so a steady color costs no layout
    // per frame.
    if (!laidOut || !laidOutIn.equals(color)) {
      layout.setText(font, text, color, 0f, Align.left, false);
      // Copies the color, so later changes to the caller's Color object are still detected.
      laidOutIn.set(color);
      laidOut = true;
    }
    font.draw(batch, layout, x, topY);
  }
}
