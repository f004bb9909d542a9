/*
 * Ties paint data to a mob or char; index picks the current placement.
 */
package s2;

public final class EffectPaint {
   public int index;
   public Mob eMob;
   public Char eChar;
   public EffectCharPaint effCharPaint;
   public boolean isFly;

   public final int getImageId() {
      return this.effCharPaint.arrEfInfo[this.index].idImg;
   }
}
