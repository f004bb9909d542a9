package s1;

/** Paints host artwork; returns whether anything was drawn. */
public interface HudArtPainter {
    /**
     * Argument order is x, width, y, height, with the width placed before y.
     */
    boolean paint(int sheetId, mGraphics g, int x, int w, int y, int h);
}
