/*
 * An egg sprite at a fixed point, with a single owner mob shared by all eggs through a static
 * field. isPaint is false when Camera.isEntityInView(x, y, 30) fails or when the owner's status is
 * 8. clearOwnerEgg removes the shared owner, after which only the view check applies.
 */
package s1;

public final class EggMonters {
   public int x;
   public int y;
   public int frame = 0;
   public byte status = 0;
   public int vy;
   public static Mob ownerEgg;

   static {
      Main.main(33);
      initStatics();
   }

   public final boolean isPaint() {
      if (!Camera.isEntityInView(x, y, 30)) {
         return false;
      }
      return ownerEgg == null || ownerEgg.status != 8;
   }

   public EggMonters(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public static void initStatics() {
   }

   public static void clearOwnerEgg() {
      ownerEgg = null;
   }
}
