/*
 * One frame of a character effect: an image id and an x, y offset.
 */
package s1;

public final class EffectInfoPaint {
   public int dx;
   public int dy;
   public int idImg;
}
