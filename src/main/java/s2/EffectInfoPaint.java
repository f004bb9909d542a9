/*
 * One image placement: an image id plus x and y offsets.
 */
package s2;

public final class EffectInfoPaint {
   public int dx;
   public int dy;
   public int idImg;
}
