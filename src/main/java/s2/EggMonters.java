/*
 * Holds an egg sprite's position and animation state. All instances share one static owner Mob,
 * which gates painting.
 */
package s2;

public final class EggMonters
{
    public int x;
    public int y;
    public int frame;
    public byte status;
    public int vy;
    public static Mob ownerEgg;

    /**
     * Paints only when Camera reports the point in view with margin 30 and the owner is absent or
     * not in status 8.
     */
    public final boolean isPaint() {
        return Camera.isEntityInView(this.x, this.y, 30) && (EggMonters.ownerEgg == null || EggMonters.ownerEgg.status != 8);
    }

    public EggMonters(final int x, final int y) {
        this.frame = 0;
        this.status = 0;
        this.x = x;
        this.y = y;
    }

    public static void init() {
    }

    public static void clearOwner() {
        EggMonters.ownerEgg = null;
    }

    static {
        Main.main(33);
        init();
    }
}
