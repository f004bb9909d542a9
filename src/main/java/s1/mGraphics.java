package s1;

import s1.javax.microedition.lcdui.Graphics;
import s1.javax.microedition.lcdui.Image;

/**
 * The game's drawing surface over the lcdui {@link Graphics} shim. Game code works in logical
 * units; every position and size is multiplied by {@link #zoomLevel} on its way to the shim, whose
 * pixels are the zoomed ones. Images come from the server already drawn at the zoom, so their
 * regions are given in image pixels and are not scaled. Text goes through {@link mFont}.
 */
public final class mGraphics {

    /** Asset zoom: shim pixels per logical unit, 1..4. Set by {@link GameCanvas} at start. */
    public static int zoomLevel = 1;

    /** The wrapped shim; host painters draw textures and whole images on it directly. */
    public final Graphics canvas;

    public mGraphics(Graphics g) {
        this.canvas = g;
    }

    /**
     * Only geometry is zoomed. Colours pass through as they are.
     */
    public void setColor(int rgb) {
        canvas.setColor(rgb);
    }

    public void fillRect(int x, int y, int w, int h) {
        int z = zoomLevel;
        // A 10 by 5 rect at (3, 4) with zoom 2 covers 20 by 10 shim pixels from (6, 8).
        canvas.fillRect(x * z, y * z, w * z, h * z);
    }

    public void drawRect(int x, int y, int w, int h) {
        int z = zoomLevel;
        canvas.drawRect(x * z, y * z, w * z, h * z);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        int z = zoomLevel;
        canvas.drawLine(x1 * z, y1 * z, x2 * z, y2 * z);
    }

    /** Draws the whole of {@code img} (null draws nothing) with its anchor at (x, y). */
    public void drawImage(Image img, int x, int y, int anchor) {
        if (img == null) return;
        int z = zoomLevel;
        // Only the anchor point is zoomed. The image keeps its own pixel size.
        canvas.drawImage(img, x * z, y * z, anchor);
    }

    /**
     * Draws the image pixels {@code sx, sy, w, h} of {@code img} (null draws nothing), turned by a
     * MIDP {@code transform}, with its anchor at logical (x, y).
     */
    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y,
            int anchor) {
        if (img == null) return;
        int z = zoomLevel;
        canvas.drawRegion(img, sx, sy, w, h, transform, x * z, y * z, anchor);
    }

    public void setClip(int x, int y, int w, int h) {
        int z = zoomLevel;
        // Zoomed like the rects, so a clip lines up with fillRect at the same logical values.
        canvas.setClip(x * z, y * z, w * z, h * z);
    }

    public void translate(int x, int y) {
        int z = zoomLevel;
        canvas.translate(x * z, y * z);
    }

    /** The translation in logical units. */
    public int getTranslateX() {
        // Integer division, so a shim translation of 7 at zoom 2 reads back as 3.
        return canvas.getTranslateX() / zoomLevel;
    }

    public int getTranslateY() {
        return canvas.getTranslateY() / zoomLevel;
    }

    /** The width of {@code img} in logical units, 0 for null. */
    public static int getImageWidth(Image img) {
        // Rounded down. A 45-pixel image at zoom 2 measures 22 logical units.
        return img == null ? 0 : img.getWidth() / zoomLevel;
    }

    /** The height of {@code img} in logical units, 0 for null. */
    public static int getImageHeight(Image img) {
        return img == null ? 0 : img.getHeight() / zoomLevel;
    }
}
