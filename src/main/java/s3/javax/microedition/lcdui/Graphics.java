/*
 * Implements J2ME-style drawing in one of two modes chosen by the constructor. On screen, calls
 * become SpriteBatch quads tinted by the current colour, and GL scissor does the clipping.
 * Offscreen, calls write straight into an Image's pixmap with software clipping, and the Image is
 * marked dirty after each change. Translation, clip and colour are per-instance state that every
 * draw reads, so set them before drawing. Anchor bits place a drawn box before translation is
 * added, and the TRANS_ codes select rotations and mirrors resolved through SpriteTransform.
 */
package s3.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import s3.xyz.torravia.gdx.HudTextureUv;
import s3.xyz.torravia.gdx.SpriteTransform;

/**
 * Graphics facade: mirrors the J2ME Graphics API for the ported sources,
 * drawing either to the screen through one SpriteBatch or into an offscreen
 * Image's pixmap.
 */
public final class Graphics {

    /**
     * Anchor bits are OR-ed together. HCENTER is tested before RIGHT and VCENTER before BOTTOM.
     * BASELINE, like TOP, leaves y unchanged.
     */
    public static final int TOP = 0x10;
    public static final int BOTTOM = 0x20;
    public static final int VCENTER = 0x02;
    public static final int LEFT = 0x04;
    public static final int RIGHT = 0x08;
    public static final int HCENTER = 0x01;
    public static final int BASELINE = 0x40;

    /**
     * These codes go to SpriteTransform. Codes it reports as swapping axes make the drawn box
     * height by width.
     */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    private final SpriteBatch batch;
    /** Non-null when drawing into an offscreen Image. */
    private final Pixmap target;
    private final Image targetImage;
    private final int screenWidth;
    private final int screenHeight;
    private final Texture white;

    /**
     * Translation is kept as float but truncated to int wherever pixel coordinates are computed.
     */
    private float translateX, translateY;
    private float colorR = 1, colorG = 1, colorB = 1;
    private int packedColor = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The clip is stored without translation. The screen scissor adds the translation in force at
     * setClip, while the pixmap path adds the translation in force at each draw.
     */
    private int clipX, clipY, clipW, clipH;

    // integer pixel scale (framebuffer px per logical px) from the host; the
    // GL scissor is in physical px so clips stay exact on scaled displays.
    private final int pixelScale;

    /**
     * In screen mode the clip starts as the whole screen and is scissored at once, so GL must be
     * ready and the batch non-null.
     */
    public Graphics(SpriteBatch batch, Texture white, int screenWidth, int screenHeight, int pixelScale) {
        this.pixelScale = pixelScale;
        this.batch = batch;
        this.target = null;
        this.targetImage = null;
        this.white = white;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.clipW = screenWidth;
        this.clipH = screenHeight;
        applyClip();
    }

    /** Offscreen graphics drawing into an Image's pixmap. */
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
        // Pixmap drawing blends by source alpha instead of replacing pixels.
        target.setBlending(Pixmap.Blending.SourceOver);
    }

    private boolean onPixmap() {
        return target != null;
    }

    public void setColor(int rgb) {
        // Example: 0x80FF8000 keeps 0xFF8000 and gives R=1, G≈0.502, B=0. The top byte is dropped,
        // so drawing stays opaque.
        packedColor = rgb & 0xFFFFFF;
        colorR = ((rgb >> 16) & 0xFF) / 255f;
        colorG = ((rgb >> 8) & 0xFF) / 255f;
        colorB = (rgb & 0xFF) / 255f;
        // The colour is pushed into the pixmap or batch here and tints every later draw until
        // changed. drawTexture restores it after its untinted draw.
        if (onPixmap()) {
            target.setColor(colorR, colorG, colorB, 1f);
        } else {
            batch.setColor(colorR, colorG, colorB, 1f);
        }
    }

    public int getColor() {
        return packedColor;
    }

    public void setFont(Font f) {
        this.font = f;
    }

    public Font getFont() {
        return font;
    }

    public void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
    }

    public int getTranslateX() {
        return (int) translateX;
    }

    public int getTranslateY() {
        return (int) translateY;
    }

    public void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
        if (!onPixmap()) {
            applyClip(); // on-pixmap clip is software, enforced in blit() and fillRect()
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

    /** Intersect logical clip (current coords incl. translation) with the screen and scissor it. */
    private void applyClip() {
        // Example: clip (10,20,100,50) with no translation on a 640x360 screen gives glLeft 10,
        // glBottom 290, width 100 and height 50. GL counts y from the bottom, hence the flip.
        int x = clipX + (int) translateX;
        int y = clipY + (int) translateY;
        int right = x + clipW;
        int bottom = y + clipH;

        int glLeft = Math.max(0, x);
        int glRight = Math.min(screenWidth, right);
        int glBottom = Math.max(0, screenHeight - bottom);
        int glTop = Math.min(screenHeight, screenHeight - y);
        // Clamped at zero, so a clip lying fully off screen gives an empty scissor instead of a
        // negative size.
        int w = Math.max(0, glRight - glLeft);
        int h = Math.max(0, glTop - glBottom);

        // Flushing first makes sprites already queued draw under the previous scissor, not the new
        // one.
        batch.flush();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor(glLeft * pixelScale, glBottom * pixelScale,
                w * pixelScale, h * pixelScale);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANS_NONE, x, y, anchor);
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height,
                           int transform, int x, int y, int anchor) {
        // When SpriteTransform reports an axis swap, the destination box is height by width. For
        // example, a 16x32 region covers 32x16, and the anchor is computed on that box.
        boolean swap = SpriteTransform.swapsAxes(transform);
        int drawW = swap ? height : width;
        int drawH = swap ? width : height;
        // The anchor offset is a float because of centring halves. Translation is added and the
        // sum truncated, so x=5 with HCENTER and width 5 gives 2.5, drawn at 2.
        int px = (int) (translateX + anchorX(x, drawW, anchor));
        int py = (int) (translateY + anchorY(y, drawH, anchor));

        if (onPixmap()) {
            blit(src, xSrc, ySrc, width, height, transform, px, py, drawW, drawH);
            return;
        }
        quad(src, xSrc, ySrc, width, height, transform, px, py, drawW, drawH);
    }

    // reused per-sprite geometry to avoid per-frame allocation
    private final float[] quadVerts = new float[4 * 5];
    private final float[] corner = new float[2];

    /**
     * One textured quad for the whole sprite; each destination corner is mapped
     * back to its source-pixel corner for the UVs (all 8 transforms).
     */
    private void quad(Image src, int sx, int sy, int w, int h, int transform,
                      int px, int py, int dw, int dh) {
        Texture tex = src.texture();
        float invW = 1f / tex.getWidth();
        float invH = 1f / tex.getHeight();
        // The vertex colour is fixed white, so unlike fillRect and drawLine, sprites are not
        // tinted by setColor.
        float white = Color.WHITE_FLOAT_BITS;
        // dest corners TL, BL, BR, TR
        int i = 0;
        int[][] corners = {{0, 0}, {0, dh}, {dw, dh}, {dw, 0}};
        // Each corner writes x, y, packed colour, u and v, so four corners fill exactly the 20
        // floats handed to batch.draw.
        for (int[] c : corners) {
            SpriteTransform.sourcePoint(transform, w, h, c[0], c[1], corner);
            quadVerts[i++] = px + c[0];
            quadVerts[i++] = py + c[1];
            quadVerts[i++] = white;
            // UVs divide source-pixel positions by texture size. For example, source corner x=8 in
            // a 32-pixel-wide texture gives u=0.25.
            quadVerts[i++] = (sx + corner[0]) * invW;
            quadVerts[i++] = (sy + corner[1]) * invH;
        }
        batch.draw(tex, quadVerts, 0, 20);
    }

    /**
     * Per-pixel textured blit into the target pixmap, mirroring the J2ME
     * drawRegion transform contract, honouring the translation and the
     * current clip (software clipping).
     */
    private void blit(Image src, int sx, int sy, int w, int h, int transform, int dstX, int dstY, int dw, int dh) {
        Pixmap from = src.pixmap();
        // Software clip: the destination box is intersected with the translated clip, and an empty
        // intersection draws nothing.
        int cx = clipX + (int) translateX;
        int cy = clipY + (int) translateY;
        int l = Math.max(dstX, cx);
        int t = Math.max(dstY, cy);
        int r = Math.min(dstX + dw, cx + clipW);
        int b = Math.min(dstY + dh, cy + clipH);
        if (r <= l || b <= t) {
            return;
        }
        // With no transform, the clipped box maps straight onto the source, shifted by how much
        // the clip trimmed from the left and top edges.
        if (transform == TRANS_NONE) {
            // identity fast path: copy the whole region in one call
            target.drawPixmap(from, sx + (l - dstX), sy + (t - dstY),
                    r - l, b - t, l, t, r - l, b - t);
            targetImage.markDirty();
            return;
        }
        // These scratch arrays are allocated once per call and reused for every pixel in the loop.
        int[] uv = new int[2];
        float[] scratch = new float[2];
        for (int ty = t; ty < b; ty++) {
            for (int tx = l; tx < r; tx++) {
                // Each destination pixel is mapped back to its source pixel relative to the
                // region's origin.
                SpriteTransform.sourcePixel(transform, w, h, tx - dstX, ty - dstY, uv, scratch);
                int rgba = from.getPixel(sx + uv[0], sy + uv[1]);
                // Fully transparent source pixels are skipped and leave the target unchanged.
                // Partly transparent ones are blended by SourceOver.
                if ((rgba & 0xFF) != 0) { // RGBA8888, mask low alpha byte
                    target.drawPixel(tx, ty, rgba);
                }
            }
        }
        targetImage.markDirty();
    }

    /**
     * Draw a libGDX TextureRegion (host HUD art) in Canvas top-left orientation.
     * AtlasRegion v runs bottom-up; {@link HudTextureUv} fixes that so fractional
     * UVs change position/scale only, never upside-down.
     */
    public void drawTexture(TextureRegion region, float x, float y, float w, float h) {
        if (onPixmap()) {
            throw new IllegalStateException("drawTexture is screen-only (host HUD art), not for an offscreen Image");
        }
        float[] uv = HudTextureUv.forYDownCanvas(
                region.getU(), region.getV(), region.getU2(), region.getV2());
        // The region is drawn untinted, then the current colour is restored for later draws.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(region.getTexture(), translateX + x, translateY + y, w, h,
                uv[0], uv[1], uv[2], uv[3]);
        batch.setColor(colorR, colorG, colorB, 1f);
    }

    /**
     * Returns the box's left edge. With x=100 and w=40 it gives 80 for HCENTER, 60 for RIGHT and
     * 100 otherwise.
     */
    private static float anchorX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - w / 2f;
        }
        if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    /**
     * Returns the box's top edge. With y=50 and h=20 it gives 40 for VCENTER, 30 for BOTTOM and 50
     * otherwise.
     */
    private static float anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2f;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    public void fillRect(int x, int y, int w, int h) {
        if (onPixmap()) {
            // Same software clip as blit: the rectangle and the clip are both translated, then
            // intersected, and the overlap is filled in the current colour.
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
        // On screen, the scissor set by setClip does the clipping.
        batch.draw(white, translateX + x, translateY + y, w, h); // current color (SpriteBatch white pixel)
    }

    public void drawRect(int x, int y, int w, int h) {
        drawLine(x, y, x + w, y);
        drawLine(x + w, y, x + w, y + h);
        drawLine(x + w, y + h, x, y + h);
        drawLine(x, y + h, x, y);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        fillRect(x, y, w, h); // corners square
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (onPixmap()) {
            // Offscreen lines use the pixmap's own line drawing, with translation added to both
            // ends.
            target.drawLine(x1 + (int) translateX, y1 + (int) translateY,
                    x2 + (int) translateX, y2 + (int) translateY);
            targetImage.markDirty();
            return;
        }
        // Degenerate lines become a single pixel; others a rotated 1px-thick rect.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.5f) {
            batch.draw(white, translateX + x1, translateY + y1, 1f, 1f);
            return;
        }
        // The 1px-high band is rotated about its left-edge midpoint, which is why y is shifted by
        // 0.5. For example, (0,0) to (3,4) gives length 5 at about 53.13 degrees.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        batch.draw(white, translateX + x1, translateY + y1 - 0.5f,
                0f, 0.5f, len, 1f, 1f, 1f, angle, 0, 0, 1, 1, false, false);
    }

    /** drawArc(x, y, w, h, startAngleDeg, arcAngleDeg), polar over an ellipse; J2ME angle convention (0=east, CCW, degrees). */
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        // At least 8 segments, otherwise one per 6 degrees of arc: a 90-degree arc uses 15 and a
        // full circle 60.
        int segments = Math.max(8, Math.abs(arcAngle) / 6);
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        float rx = w / 2f;
        float ry = h / 2f;
        float prevX = 0, prevY = 0;
        for (int i = 0; i <= segments; i++) {
            // flip sign for screen-down y
            double deg = -(startAngle + arcAngle * ((double) i / segments));
            double rad = Math.toRadians(deg);
            // Example: start 0 and arc 90 on a 20x20 box at the origin runs from (20,10) to
            // (10,0), the top of the ellipse.
            float px = cx + (float) (rx * Math.cos(rad));
            float py = cy + (float) (ry * Math.sin(rad));
            if (i > 0) {
                // Both ends are truncated the same way, so consecutive segments share exact
                // endpoints.
                drawLine((int) prevX, (int) prevY, (int) px, (int) py);
            }
            prevX = px;
            prevY = py;
        }
    }

    public void drawString(String s, int x, int y, int anchor) {
        // Text is drawn only on screen. Offscreen targets, null strings and empty strings draw
        // nothing.
        if (s == null || s.isEmpty() || onPixmap()) {
            return;
        }
        float w = font.stringWidth(s);
        float h = font.getHeight();
        // The anchor uses the font's measured width and line height. With the flipped BitmapFont,
        // a TOP or BASELINE y is the text's top edge.
        float px = anchorX(x, (int) w, anchor);
        float py = anchorY(y, (int) h, anchor);
        font.delegate().setColor(colorR, colorG, colorB, 1f);
        font.delegate().draw(batch, s, translateX + px, translateY + py);
    }
}
