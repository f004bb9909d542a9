package s2.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import s2.xyz.torravia.gdx.HudTextureUv;
import s2.xyz.torravia.gdx.SpriteTransform;

/**
 * The MIDP {@link Graphics} surface, backed by LibGDX. A host-created Graphics draws to the screen
 * through a SpriteBatch; a Graphics for an {@link Image} draws into that Image's Pixmap on the CPU.
 */
public final class Graphics {
  /** MIDP anchor flags (also the drawString/drawImage anchor args). */
  public static final int TOP = 1 << 4;

  public static final int BOTTOM = 1 << 5;
  public static final int VCENTER = 1 << 1;
  public static final int LEFT = 1 << 2;
  public static final int RIGHT = 1 << 3;
  public static final int HCENTER = 1 << 0;
  public static final int BASELINE = 1 << 6;

  public static final int TRANS_NONE = 0;
  public static final int TRANS_MIRROR_ROT180 = 1;
  public static final int TRANS_MIRROR = 2;
  public static final int TRANS_ROT180 = 3;
  public static final int TRANS_MIRROR_ROT270 = 4;
  public static final int TRANS_ROT90 = 5;
  public static final int TRANS_ROT270 = 6;
  public static final int TRANS_MIRROR_ROT90 = 7;

  private final SpriteBatch batch;
  private final Pixmap target;
  private final Image targetImage;
  private final int screenWidth;
  private final int screenHeight;
  private final Texture white;

  /** The translate origin in MIDP (top-left, y-down) drawing-surface coordinates. */
  private float translateX, translateY;

  /** The current color, kept as MIDP's packed 0xRRGGBB (getColor) and as GL components. */
  private float colorR = 1, colorG = 1, colorB = 1;

  /**
   * Starts as black while the GL components start as white; getColor and the drawing color
   * disagree until setColor is first called.
   */
  private int packedColor = 0x000000;
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /** The clip rect in the current translated frame (MIDP world px). */
  private int clipX, clipY, clipW, clipH;

  /** Physical pixels per logical pixel; scales the scissor rect on the screen path. */
  private final int pixelScale;

  /**
   * Root screen-backed Graphics, drawing through the given SpriteBatch. The clip starts as the
   * full screen.
   */
  public Graphics(SpriteBatch batch, Texture white, int screenWidth, int screenHeight,
      int pixelScale) {
    this.pixelScale = pixelScale;
    this.batch = batch;
    this.target = null;
    this.targetImage = null;
    this.white = white;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.clipW = screenWidth;
    this.clipH = screenHeight;
    // Turns on scissoring at once, so even the first frame is clipped to the screen bounds.
    applyClip();
  }

  /**
   * Offscreen Graphics for an {@link Image}'s backing Pixmap. Drawing is a CPU blit of the source
   * image's pixmap.
   */
  Graphics(Image image, Pixmap target) {
    this.pixelScale = 1; // offscreen buffer is 1:1 logical px; only the screen graphics is scaled
    this.batch = null;
    this.target = target;
    this.targetImage = image;
    this.white = null;
    this.screenWidth = target.getWidth();
    this.screenHeight = target.getHeight();
    this.clipW = screenWidth;
    this.clipH = screenHeight;
    // SourceOver, so alpha in blitted and filled pixels blends over existing content instead of
    // replacing it.
    target.setBlending(Pixmap.Blending.SourceOver);
  }

  private boolean onPixmap() {
    return target != null;
  }

  // ---- color ----
  public void setColor(int rgb) {
    // Alpha bits of the argument are dropped; drawing always uses alpha 1.
    packedColor = rgb & 0xFFFFFF;
    colorR = ((rgb >> 16) & 0xFF) / 255f;
    colorG = ((rgb >> 8) & 0xFF) / 255f;
    colorB = (rgb & 0xFF) / 255f;
    if (onPixmap()) {
      target.setColor(colorR, colorG, colorB, 1f);
    } else {
      batch.setColor(colorR, colorG, colorB, 1f);
    }
  }

  public int getColor() {
    return packedColor;
  }

  // ---- font ----
  public void setFont(Font f) {
    this.font = f;
  }

  public Font getFont() {
    return font;
  }

  // ---- transform / clip ----
  public void translate(int x, int y) {
    // Offsets accumulate, so repeated translate calls add up rather than replace.
    translateX += x;
    translateY += y;
  }

  public int getTranslateX() {
    return (int) translateX;
  }

  public int getTranslateY() {
    return (int) translateY;
  }

  /**
   * MIDP setClip. On the screen the clip becomes a GL scissor scaled to physical pixels; offscreen
   * image draws clip in software where they support it.
   */
  public void setClip(int x, int y, int width, int height) {
    // The offscreen path does not enable a scissor; blit and fillRect clip against these values
    // themselves, while drawLine ignores them.
    clipX = x;
    clipY = y;
    clipW = width;
    clipH = height;
    if (!onPixmap()) {
      // Uses the translate in force now; a later translate does not move the scissor until setClip
      // is called again.
      applyClip();
    }
  }

  public int getClipX() {
    return clipX;
  }

  public int getClipY() {
    return clipY;
  }

  public int getClipWidth() {
    return clipW;
  }

  public int getClipHeight() {
    return clipH;
  }

  private void applyClip() {
    int sx = clipX + (int) translateX;
    int sy = clipY + (int) translateY;
    int ex = sx + clipW;
    int ey = sy + clipH;
    int left = Math.max(0, sx);
    int right = Math.min(screenWidth, ex);
    // GL's origin is bottom-left. For example, on a 360-high screen, a clip at y=10 with height
    // 100 gives bottom 250 and top 350.
    int bottom = Math.max(0, screenHeight - ey); // MIDP y-down -> bottom-left space
    int top = Math.min(screenHeight, screenHeight - sy);
    int w = Math.max(0, right - left);
    int h = Math.max(0, top - bottom);
    // Flush pending draws before changing the scissor; glScissor takes physical pixels.
    batch.flush();
    Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
    // For example, at pixelScale 2, a 640x360 clip becomes a 1280x720 scissor.
    Gdx.gl.glScissor(left * pixelScale, bottom * pixelScale, w * pixelScale, h * pixelScale);
  }

  // ---- drawImage ----
  public void drawImage(Image img, int x, int y, int anchor) {
    drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_NONE, x, y, anchor);
  }

  public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
      int x, int y, int anchor) {
    boolean swap = SpriteTransform.swapsAxes(transform);
    // ROT90 and ROT270 style transforms swap width and height, so the anchor uses the on-screen
    // size.
    int drawW = swap ? height : width;
    int drawH = swap ? width : height;
    int px = (int) (translateX + anchorX(x, drawW, anchor));
    int py = (int) (translateY + anchorY(y, drawH, anchor));
    if (onPixmap()) {
      blit(src, xSrc, ySrc, width, height, transform, px, py, drawW, drawH);
    } else {
      quad(src, xSrc, ySrc, width, height, transform, px, py, drawW, drawH);
    }
  }

  /**
   * One transformed quad: the four destination corners get the source corner the transform maps them
   * to, computed by {@link SpriteTransform}.
   */
  private final float[] quadVerts = new float[4 * 5];
  private final float[] corner = new float[2];

  private void quad(Image src, int sx, int sy, int w, int h, int transform, int px, int py,
      int dw, int dh) {
    Texture tex = src.texture();
    float invW = 1f / tex.getWidth();
    float invH = 1f / tex.getHeight();
    float white = Color.WHITE_FLOAT_BITS;
    int i = 0;
    // Destination corners in order top-left, bottom-left, bottom-right, top-right; each vertex is
    // x, y, packed color and u, v, which makes 5 floats times 4 corners, or 20.
    int[][] dst = {{0, 0}, {0, dh}, {dw, dh}, {dw, 0}};
    for (int[] d : dst) {
      SpriteTransform.sourcePoint(transform, w, h, d[0], d[1], corner);
      quadVerts[i++] = px + d[0];
      quadVerts[i++] = py + d[1];
      // White vertex color means the texture is drawn untinted, whatever setColor chose.
      quadVerts[i++] = white;
      quadVerts[i++] = (sx + corner[0]) * invW;
      quadVerts[i++] = (sy + corner[1]) * invH;
    }
    batch.draw(tex, quadVerts, 0, 20);
  }

  /**
   * Offscreen blit: for each destination pixel, find the transformed source pixel and copy it,
   * skipping fully transparent ones. The destination is clipped to the current clip rect.
   */
  private void blit(Image src, int sx, int sy, int w, int h, int transform, int dstX, int dstY,
      int dw, int dh) {
      Pixmap from = src.pixmap();
      // Clip the destination rect to the current clip (already translate-relative) + translate offset.
      int cx = clipX + (int) translateX;
      int cy = clipY + (int) translateY;
      int l = Math.max(dstX, cx);
      int t = Math.max(dstY, cy);
      int r = Math.min(dstX + dw, cx + clipW);
      int b = Math.min(dstY + dh, cy + clipH);
      // Returns when clipping leaves nothing to draw, including for zero or negative sizes.
      if (r <= l || b <= t) {
        return;
      }
      if (transform == TRANS_NONE) {
        // Untransformed fast path: a straight pixmap blit.
        target.drawPixmap(from, sx + (l - dstX), sy + (t - dstY), r - l, b - t, l, t, r - l, b - t);
        targetImage.markDirty();
        return;
      }
      int[] uv = new int[2];
      float[] scratch = new float[2];
      for (int ty = t; ty < b; ty++) {
      for (int tx = l; tx < r; tx++) {
        SpriteTransform.sourcePixel(
            transform, w, h, tx - dstX, ty - dstY, uv, scratch);
        int rgba = from.getPixel(sx + uv[0], sy + uv[1]);
        // Pixmap pixels are RGBA8888, so the low byte is alpha; partly transparent texels are
        // copied raw and not blended.
        if ((rgba & 0xFF) != 0) { // skip fully transparent texels
          target.drawPixel(tx, ty, rgba);
        }
      }
      }
      targetImage.markDirty();
  }

  /**
   * Draw a LibGDX texture region on the screen, untinted. The region's v coordinates are adjusted by
   * {@link HudTextureUv} for the y-down canvas.
   */
  public void drawTexture(TextureRegion region, float x, float y, float w, float h) {
    if (onPixmap()) {
      // HUD textures exist only as GPU textures, with no pixmap to blit from.
      throw new IllegalStateException("drawTexture is screen-only (host HUD art), not for an offscreen Image");
    }
    float[] uv = HudTextureUv.forYDownCanvas(
        region.getU(), region.getV(), region.getU2(), region.getV2());
    batch.setColor(1f, 1f, 1f, 1f);
    batch.draw(region.getTexture(), translateX + x, translateY + y, w, h, uv[0], uv[1], uv[2], uv[3]);
    // Restores the tint that drawing primitives rely on after the untinted draw.
    batch.setColor(colorR, colorG, colorB, 1f);
  }

  // ---- primitives ----
  // Primitives gate on onPixmap() so they work both on the screen and on an offscreen Image.

  public void fillRect(int x, int y, int w, int h) {
    if (onPixmap()) {
      int cx = clipX + (int) translateX;
      int cy = clipY + (int) translateY;
      int l = Math.max(x + (int) translateX, cx);
      int t = Math.max(y + (int) translateY, cy);
      int r = Math.min(x + (int) translateX + w, cx + clipW);
      int b = Math.min(y + (int) translateY + h, cy + clipH);
      if (r > l && b > t) {
        target.fillRectangle(l, t, r - l, b - t);
        targetImage.markDirty();
      }
      return;
    }
    // The white texture stretched to the rectangle and tinted by the batch color gives a solid
    // fill.
    batch.draw(white, translateX + x, translateY + y, w, h);
  }

  public void drawRect(int x, int y, int w, int h) {
    // The outline spans w+1 by h+1 pixels, since both end columns and rows are drawn.
    drawLine(x, y, x + w, y);
    drawLine(x + w, y, x + w, y + h);
    drawLine(x + w, y + h, x, y + h);
    drawLine(x, y + h, x, y);
  }

  /**
   * Arc sizes are ignored; the corners come out square.
   */
  public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
    fillRect(x, y, w, h);
  }

  public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
    drawRect(x, y, w, h);
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    if (onPixmap()) {
      target.drawLine(x1 + (int) translateX, y1 + (int) translateY, x2 + (int) translateX, y2 + (int) translateY);
      targetImage.markDirty();
      return;
    }
    float dx = x2 - x1;
    float dy = y2 - y1;
    float len = (float) Math.sqrt(dx * dx + dy * dy);
    // For a line with both ends at the same point, draw one pixel instead of a zero-length quad.
    if (len < 0.5f) {
      batch.draw(white, translateX + x1, translateY + y1, 1f, 1f);
      return;
    }
    // A 1px-thick quad of the line's length, rotated about its start point, covers the line.
    float angle = (float) Math.toDegrees(Math.atan2((double) dy, (double) dx));
    // The origin (0, 0.5) is the middle of the quad's left edge, so the rotation turns about the
    // start point and the quad straddles the line.
    batch.draw(white, translateX + x1, translateY + y1 - 0.5f, 0f, 0.5f, len, 1f, 1f, 1f, angle,
        0, 0, 1, 1, false, false);
  }

  public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
    // About one segment per 6 degrees, with at least 8; for example, 360 degrees gives 60
    // segments.
    int segments = Math.max(8, Math.abs(arcAngle) / 6);
    float cx = x + w / 2f;
    float cy = y + h / 2f;
    float rx = w / 2f;
    float ry = h / 2f;
    float prevX = 0f;
    float prevY = 0f;
    for (int i = 0; i <= segments; i++) {
      double ang = startAngle + arcAngle * (i / (double) segments);
      double rad = -Math.toRadians(ang); // MIDP angles are counter-clockwise; our y grows downward
      float px = cx + (float) (rx * Math.cos(rad));
      float py = cy + (float) (ry * Math.sin(rad));
      if (i > 0) {
        // Each segment goes through drawLine, which applies translate again, so the arc points are
        // left untranslated.
        drawLine((int) prevX, (int) prevY, (int) px, (int) py);
      }
      prevX = px;
      prevY = py;
    }
  }

  // ---- text ----
  public void drawString(String str, int x, int y, int anchor) {
    // Text is never drawn into an offscreen Image; only screen Graphics render strings.
    if (str == null || str.isEmpty() || onPixmap()) {
      return;
    }
    float w = font.stringWidth(str);
    float h = font.getHeight();
    // BASELINE and TOP are both treated as the top edge, because only VCENTER and BOTTOM move y.
    float px = anchorX(x, (int) w, anchor);
    float py = anchorY(y, (int) h, anchor);
    BitmapFont f = font.delegate();
    f.setColor(colorR, colorG, colorB, 1f);
    f.draw(batch, str, translateX + px, translateY + py);
  }

  // ---- anchor math (MIDP: the anchor point refers to a corner/edge of the drawn thing) ----
  private static float anchorX(int x, int w, int anchor) {
    // HCENTER is checked before RIGHT, so it wins when both flags are set.
    if ((anchor & HCENTER) != 0) {
      return x - w / 2f;
    }
    if ((anchor & RIGHT) != 0) {
      return x - w;
    }
    return x;
  }

  private static float anchorY(int y, int h, int anchor) {
    if ((anchor & VCENTER) != 0) {
      return y - h / 2f;
    }
    if ((anchor & BOTTOM) != 0) {
      return y - h;
    }
    return y;
  }
}
