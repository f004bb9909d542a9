package s1.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import s1.xyz.torravia.gdx.HudTextureUv;
import s1.xyz.torravia.gdx.SpriteTransform;

/**
 * Graphics context. Two modes:
 *
 * <ul>
 *   <li><b>Screen</b> ({@link #Graphics(SpriteBatch, Texture, int, int, int)})
 *       — wraps the host {@link SpriteBatch} for GL drawing. Filled
 *       primitives go through the {@link #white} texture tinted via
 *       batch color, so {@link #setColor} maps to {@code batch.setColor}.</li>
 *   <li><b>Offscreen</b> ({@link #Graphics(Image, Pixmap)}) — draws
 *       primitives straight into an {@link Image}'s {@link Pixmap} on the
 *       CPU, so an app can compose into a back-buffer and blit it via
 *       {@link #drawImage}. Text is not drawn in this mode.</li>
 * </ul>
 *
 * <p>State (draw color, font, translate, clip) lives here and applies to
 * both modes.
 */
public final class Graphics {

    public static final int TOP = 0x10;
    public static final int BOTTOM = 0x20;
    public static final int VCENTER = 0x02;
    public static final int LEFT = 0x04;
    public static final int RIGHT = 0x08;
    public static final int HCENTER = 0x01;
    public static final int BASELINE = 0x40;

    /** MIDP 2.0 region transforms for {@link #drawRegion}. */
    public static final int TRANS_NONE = 0;          public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;        public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4; public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;        public static final int TRANS_MIRROR_ROT90 = 7;

    // ---- Screen mode (null in offscreen mode) ----
    private final SpriteBatch batch;

    // ---- Offscreen mode (target != null) ----
    /** CPU target when drawing into an Image; null in screen mode. */
    private final Pixmap target;
    /** The Image {@link #target} belongs to; markDirty() after each draw. */
    private final Image targetImage;

    private final int screenWidth;
    private final int screenHeight;

    /** White texture drawn (tinted) by fillRect / drawLine in screen mode;
     *  unused offscreen. */
    private final Texture white;

    private float translateX, translateY;

    /** Normalized 0..1 channels, kept standalone so the same value applies
     *  whether we draw via batch.setColor (screen) or pixmap.setColor (offscreen). */
    private float colorR = 1f, colorG = 1f, colorB = 1f;
    /** The last setColor(int) value as 0xRRGGBB — returned by getColor(). */
    private int packedColor = 0;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Clip rect in canvas-origin pixel coords, as passed to setClip;
     *  getClip* echo them. */
    private int clipX, clipY, clipW, clipH;

    /** Framebuffer pixels per logical pixel; {@link #applyClip} multiplies the
     *  GL scissor rect by it while the clip fields stay in logical coords. */
    private final int pixelScale;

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
        // Turns on the scissor at once so drawing is clipped to the screen from the first call.
        applyClip();
    }

    /** Offscreen constructor: draw primitives into {@code target}, flagging
     *  {@code image} dirty after each draw. */
    Graphics(Image image, Pixmap target) {
        this.pixelScale = 1;
        this.batch = null;
        this.target = target;
        this.targetImage = image;
        this.white = null;
        this.screenWidth = target.getWidth();
        this.screenHeight = target.getHeight();
        this.clipW = screenWidth;
        this.clipH = screenHeight;
        // SourceOver so translucent source pixels blend over the back-buffer instead of replacing
        // it.
        target.setBlending(Pixmap.Blending.SourceOver);
    }

    private boolean onPixmap() { return target != null; }

    public void setColor(int rgb) {
        // Only the low 24 bits are kept; alpha is always forced to 1, so any top byte in rgb is
        // dropped.
        packedColor = rgb & 0x00FFFFFF;
        // Example: 0xFF8000 gives r=1.0, g about 0.502, b=0.
        this.colorR = ((rgb >> 16) & 0xff) / 255f;
        this.colorG = ((rgb >> 8) & 0xff) / 255f;
        this.colorB = (rgb & 0xff) / 255f;
        if (onPixmap()) target.setColor(colorR, colorG, colorB, 1f);
        else batch.setColor(colorR, colorG, colorB, 1f);
    }

    public int getColor() { return packedColor; }

    public void setFont(Font f) { this.font = f; }

    public Font getFont() { return font; }

    public void translate(int x, int y) {
        this.translateX += x;
        // Translations add up; undoing one needs an equal negative call.
        this.translateY += y;
    }

    public int getTranslateX() { return (int) translateX; }

    public int getTranslateY() { return (int) translateY; }

    /**
     * Sets the clip rect (in canvas-origin pixel coords, before translation).
     * getClip* then echo the arguments exactly. In screen mode the GL scissor
     * is updated using the current translation.
     */
    public void setClip(int x, int y, int w, int h) {
        this.clipX = x;
        this.clipY = y;
        this.clipW = w;
        this.clipH = h;
        // Offscreen clipping is done per draw in blit and fillRect, so only screen mode needs a
        // scissor.
        if (!onPixmap()) applyClip();
    }

    public int getClipX() { return clipX; }

    public int getClipY() { return clipY; }

    public int getClipWidth() { return clipW; }

    public int getClipHeight() { return clipH; }

    /**
     * Maps the clip rect (plus translate) to a GL scissor rect. GL scissor
     * origin is bottom-left; our translate/clip are top-left, so y is flipped.
     * Clamped to the [0, screenW] x [0, screenH] bounds.
     */
    private void applyClip() {
        // Translation is read at setClip time; a later translate does not move the scissor until
        // setClip is called again.
        int x = clipX + (int) translateX;
        int y = clipY + (int) translateY;
        int w = clipW;
        int h = clipH;
        // top-left (x, y) extending (w, h) to bottom-right (x+w, y+h); flip y
        // to gl's bottom-left origin
        int glLeft = Math.max(0, x);
        int glRight = Math.min(screenWidth, x + w);
        // Example: screen height 360, y=10, h=100 gives bottom 250 and top 350, so height 100.
        int glBottom = Math.max(0, screenHeight - (y + h));
        int glTop = Math.min(screenHeight, screenHeight - y);
        // Clamped at zero so a clip fully off screen gives an empty scissor rather than a negative
        // size.
        int glW = Math.max(0, glRight - glLeft);
        int glH = Math.max(0, glTop - glBottom);
        // Flush first so sprites already batched are drawn under the old scissor, not the new one.
        batch.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // Convert logical-unit coords -> framebuffer pixels
        Gdx.gl.glScissor(
            glLeft * pixelScale,
            glBottom * pixelScale,
            glW * pixelScale,
            glH * pixelScale);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        // The whole image goes through the region path, so both modes share one anchoring rule.
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_NONE, x, y, anchor);
    }

    /**
     * Draws the source rect {@code srcX..srcX+width, srcY..srcY+height}
     * of {@code src}, applying an orientation {@code transform}, at dest
     * ({@code dx, dy}) anchored by {@code anchor}. On screen this is one
     * textured quad with the transform baked into the UVs; offscreen it is a
     * CPU blit.
     */
    public void drawRegion(Image src, int srcX, int srcY, int width, int height,
                           int transform, int dx, int dy, int anchor) {
        // dest = source.w/h swapped if the transform rotates the rect
        boolean swap = SpriteTransform.swapsAxes(transform);
        // Rotations by 90 or 270 swap width and height: a 16x32 source drawn at 90 degrees covers
        // 32x16.
        int dw = swap ? height : width;
        int dh = swap ? width : height;

        // Anchoring uses the destination size after the swap, so a centered rotated sprite stays
        // centered.
        int x = (int) (translateX + anchorX(dx, dw, anchor));
        int y = (int) (translateY + anchorY(dy, dh, anchor));
        if (onPixmap()) blit(src, srcX, srcY, width, height, transform, x, y, dw, dh);
        else quad(src, srcX, srcY, width, height, transform, x, y, dw, dh);
    }

    /**
     * Reused for every draw to avoid allocation; this makes a Graphics usable from one thread
     * only.
     */
    private final float[] quadVerts = new float[5 * 4]; // x,y,color,u,v for 4 corners
    private final float[] corner = new float[2];

    /** Draws the (transform-adjusted) source sub-rect via a transformed quad. */
    private void quad(Image src, int srcX, int srcY, int width, int height,
                      int transform, int x, int y, int dw, int dh) {
        Texture tex = src.texture();
        // texels -> [0..1]
        float iw = 1f / tex.getWidth(), ih = 1f / tex.getHeight();
        // Vertex color is fixed white, so screen images are never tinted by setColor.
        float color = Color.WHITE_FLOAT_BITS;
        int k = 0;
        // 4 dest corners in order TL, BL, BR, TR, each mapped to the
        // transform-adjusted source point; u/v sample that point.
        for (int[] c : new int[][] {{0, 0}, {0, dh}, {dw, dh}, {dw, 0}}) {
            SpriteTransform.sourcePoint(transform, width, height, c[0], c[1], corner);
            quadVerts[k++] = x + c[0];
            quadVerts[k++] = y + c[1];
            quadVerts[k++] = color;
            // Example: srcX 16 plus corner 8 in a 64-wide texture gives u = 0.375.
            quadVerts[k++] = (srcX + corner[0]) * iw;
            quadVerts[k++] = (srcY + corner[1]) * ih;
        }
        batch.draw(tex, quadVerts, 0, quadVerts.length);
    }

    /** CPU blit clipped to the clip rect. Untransformed copies use
     *  drawPixmap; transformed ones walk the dest rect and skip source
     *  pixels with alpha 0. */
    private void blit(Image src, int srcX, int srcY, int width, int height,
                      int transform, int dx, int dy, int dw, int dh) {
        Pixmap from = src.pixmap();
        int cx = clipX + (int) translateX, cy = clipY + (int) translateY;
        int x0 = Math.max(dx, cx), y0 = Math.max(dy, cy);
        // Destination is cut to the translated clip rect; an empty intersection draws nothing and
        // leaves the image clean.
        int x1 = Math.min(dx + dw, cx + clipW), y1 = Math.min(dy + dh, cy + clipH);
        if (x1 <= x0 || y1 <= y0) return;

        if (transform == TRANS_NONE) {
            // The source offset moves by the same amount the clip cut off the destination's
            // top-left, keeping pixels aligned.
            target.drawPixmap(from, srcX + (x0 - dx), srcY + (y0 - dy), x1 - x0, y1 - y0,
                    x0, y0, x1 - x0, y1 - y0);
            targetImage.markDirty();
            return;
        }
        int[] uv = new int[2];
        float[] q = new float[2];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                SpriteTransform.sourcePixel(transform, width, height, x - dx, y - dy, uv, q);
                int rgba = from.getPixel(srcX + uv[0], srcY + uv[1]);
                // Pixmap pixels are RGBA8888, so the low byte is alpha; only fully transparent
                // pixels are skipped, others overwrite.
                if ((rgba & 0xff) != 0) target.drawPixel(x, y, rgba); // alpha 0 -> transparent
            }
        }
        targetImage.markDirty();
    }

    /**
     * Host-only HUD draw in canvas space: {@code x,y,w,h} are translated only
     * (no anchor), and a white tint is forced while drawing.
     */
    public void drawTexture(TextureRegion region, float x, float y, float w, float h) {
        if (onPixmap()) {
            throw new IllegalStateException(
                    "drawTexture is screen-only (host HUD art), not for an offscreen Image");
        }
        // The region's UVs are adjusted for the y-down canvas before drawing.
        float[] uv = HudTextureUv.forYDownCanvas(
            region.getU(), region.getV(), region.getU2(), region.getV2());
        // White tint so HUD art draws in its own colors instead of the current fill color.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(region.getTexture(), translateX + x, translateY + y, w, h,
                uv[0], uv[1], uv[2], uv[3]);
        // Restore the draw color for later solid fills
        batch.setColor(colorR, colorG, colorB, 1f);
    }

    private static float anchorX(int x, int w, int anchor) {
        // HCENTER is tested before RIGHT, so an anchor with both centers; the default is LEFT.
        if ((anchor & HCENTER) != 0) return x - (w / 2f);
        if ((anchor & RIGHT) != 0) return x - w;
        return x; // LEFT default
    }

    private static float anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) return y - (h / 2f);
        if ((anchor & BOTTOM) != 0) return y - h;
        // BASELINE is placed like TOP; no font ascent is subtracted.
        return y; // TOP/BASELINE default
    }

    public void fillRect(int x, int y, int w, int h) {
        if (onPixmap()) {
            // Cull to the translated clip rect (cx,cy,clipW,clipH)
            // intersected with the fill.
            int cx = clipX + (int) translateX, cy = clipY + (int) translateY;
            // The fill is translated before it meets the clip, which is already in translated
            // coords, so both are compared in the same space.
            int x0 = Math.max(x + (int) translateX, cx);
            int y0 = Math.max(y + (int) translateY, cy);
            int x1 = Math.min(x + (int) translateX + w, cx + clipW);
            int y1 = Math.min(y + (int) translateY + h, cy + clipH);
            if (x1 > x0 && y1 > y0) {
                target.fillRectangle(x0, y0, x1 - x0, y1 - y0);
                targetImage.markDirty();
            }
            return;
        }
        // white texture, scaled to size, batch-tinted — scissor handles clipping
        batch.draw(white, translateX + x, translateY + y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        // The four edges reach x+w and y+h, so the outline covers w+1 by h+1 pixels.
        drawLine(x, y, x + w, y);
        drawLine(x + w, y, x + w, y + h);
        drawLine(x + w, y + h, x, y + h);
        drawLine(x, y + h, x, y);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        // Flat fill: the arc sizes are ignored.
        fillRect(x, y, w, h);
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        // Border-only version - same flat-rect approximation.
        drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (onPixmap()) {
            // Offscreen lines ignore the clip rect; only translation is applied.
            target.drawLine(x1 + (int) translateX, y1 + (int) translateY,
                            x2 + (int) translateX, y2 + (int) translateY);
            targetImage.markDirty();
            return;
        }
        // Screen mode: stretch the white texture to the segment length and
        // rotate it to the segment angle.
        float dx = x2 - x1, dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than half a pixel draw a single pixel, so a zero-length line still
        // shows.
        if (length < 0.5f) {
            // Degenerate: a single 1x1 point, no rotation needed.
            batch.draw(white, translateX + x1, translateY + y1, 1f, 1f);
            return;
        }
        // atan2 of the y-down delta gives an angle in y-down space; the batch rotates with it as
        // is.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // 1px thick band starting at y-0.5 and rotated about its left-middle,
        // so the line is centered on y.
        batch.draw(white, translateX + x1, translateY + y1 - 0.5f,
                   0, 0.5f, length, 1, 1, 1, angle, 0, 0, 1, 1, false, false);
    }

    /**
     * Arcs approximated as polygonal segments drawn with {@link #drawLine}.
     */
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        // At least 8 segments, else about one per 6 degrees: a full 360-degree circle uses 60.
        int segments = Math.max(8, Math.abs(arcAngle) / 6);
        float cx = x + w / 2f, cy = y + h / 2f;
        float rx = w / 2f, ry = h / 2f;
        float prevX = 0, prevY = 0;
        for (int i = 0; i <= segments; i++) {
            // The angle is negated because y grows downward; this keeps positive angles
            // counterclockwise on screen.
            double a = -(startAngle + arcAngle * (i / (double) segments));
            double rad = Math.toRadians(a);
            float x2 = cx + (float) (rx * Math.cos(rad));
            float y2 = cy + (float) (ry * Math.sin(rad));
            // Endpoints are cut to integers, so small arcs may look jagged.
            if (i > 0) drawLine((int) prevX, (int) prevY, (int) x2, (int) y2);
            prevX = x2;
            prevY = y2;
        }
    }

    /** Framebuffer pixels per logical pixel: the raster a font needs to draw sharp here. */
    public int pixelScale() { return pixelScale; }

    /**
     * Draws {@code s} with a caller's y-down {@code font}, its top-left at (x, y) plus the
     * translation. Screen mode only: offscreen Images get no text, as with {@link #drawString}.
     */
    public void drawText(BitmapFont font, CharSequence s, float x, float y) {
        if (onPixmap() || s == null || s.length() == 0) {
            return;
        }
        font.draw(batch, s, translateX + x, translateY + y);
    }

    public void drawString(String s, int x, int y, int anchor) {
        if (s == null || s.isEmpty()) {
            return;
        }
        if (onPixmap()) {
            // Text is not rendered into offscreen Images.
            return;
        }
        float w = font.stringWidth(s);
        float h = font.getHeight();
        // Width and height are cast to int first, so a centered string can be off by half a pixel.
        float px = anchorX(x, (int) w, anchor);
        float py = anchorY(y, (int) h, anchor);
        font.delegate().setColor(colorR, colorG, colorB, 1f);
        font.delegate().draw(batch, s, translateX + px, translateY + py);
    }
}
