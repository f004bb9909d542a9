package s3;

/** Paints HUD-only image art. */
public interface HudArtPainter {

    boolean paint(int imgId, mGraphics g, int x, int y, int anchor, int alpha);
}
