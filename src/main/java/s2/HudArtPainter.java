/*
 * Paints HUD art for one actor into a given map pixel rectangle.
 */
package s2;

public interface HudArtPainter {

  boolean paint(int actorIndex, mGraphics g, int mapPxLeft, int mapPxTop, int mapPxW, int mapPxH);
}
