/*
 * Holds one animated effect at a fixed point. advance steps its frame counter at a rate set by the
 * type, and paint cuts that frame out of the type's vertical image strip held in GameScr.
 */
package s2;

public final class Domsang {
   private int xS;
   private int yS;
   public int frame = 0;
   private int typeEff;
   /**
    * Counts advance calls so that types 1 to 5 move one frame on every second call.
    */
   private int dem = 0;

   public Domsang(int x, int y, int type) {
      this.xS = x;
      this.yS = y;
      this.typeEff = type;
   }

   /**
    * Type 0 moves one frame on each call, and any type outside 0 to 5 never changes frame.
    */
   public final void advance() {
      if (this.typeEff == 1) {
         this.dem++;
         if (this.dem % 2 == 0) {
            this.frame++;
         }
      } else if (this.typeEff == 0) {
         this.frame++;
      } else if (this.typeEff == 2 || this.typeEff == 3 || this.typeEff == 4 || this.typeEff == 5) {
         this.dem++;
         if (this.dem % 2 == 0) {
            this.frame++;
         }
      }
   }

   public final void paint(mGraphics g) {
      if (this.typeEff == 0) {
         g.drawRegion(GameScr.imgDomsangType0, 0, this.frame * 3, 3, 3, 0, this.xS, this.yS, 0);
      } else if (this.typeEff == 1) {
         g.drawRegion(GameScr.imgDomsangType1, 0, this.frame * 20, 20, 20, 0, this.xS, this.yS, 33);
      } else if (this.typeEff == 2) {
         g.drawRegion(GameScr.imgDomsangType2, 0, this.frame * 15, 14, 15, 0, this.xS + 20, this.yS + 4, 20);
      } else if (this.typeEff == 3) {
         // Shifting left by 3 multiplies by 8, which matches this strip's 8-pixel cell height.
         g.drawRegion(GameScr.imgDomsangType3, 0, this.frame << 3, 8, 8, 0, this.xS + 20, this.yS + 4, 20);
      } else if (this.typeEff == 4) {
         g.drawRegion(GameScr.imgDomsangType4, 0, this.frame << 3, 8, 8, 0, this.xS + 20, this.yS + 4, 20);
      } else if (this.typeEff == 5) {
         g.drawRegion(GameScr.imgDomsangType5, 0, this.frame * 14, 14, 14, 0, this.xS + 20, this.yS + 4, 20);
      }
   }
}
