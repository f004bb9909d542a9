package s1;

/**
 * A flying arrow of a ranged skill, drawn and moved until it reaches its target.
 */
public class Arrowpaint {
    /** Pixels the arrow flies per frame. */
    private static final int SPEED = 12;

    /** The images of the arrow: flying level, rising and falling. */
    public short[] imgId = new short[3];
    /** The character that shot the arrow; its {@code arrow} is cleared on the hit. */
    public Char owner;
    /** The mob or the character the arrow flies at. */
    public Mob mob;
    public Char target;
    public int x;
    public int y;
    private int vy;

    /** Flies one step toward the target; on reaching it (or losing it) the arrow is gone. */
    public void update() {
        // With neither a mob nor a character left to chase, the arrow removes itself. owner is
        // always dereferenced here.
        if (mob == null && target == null) {
            owner.arrow = null;
            return;
        }
        int tx = mob != null ? mob.x : target.cx;
        // The aim point is 12 px above the mob's y, or 20 px above the character's cy.
        int ty = mob != null ? mob.y - 12 : target.cy - 20;
        int dx = tx - x;
        int dy = ty - y;
        // The larger axis sets the distance, so that axis moves exactly SPEED per frame. For
        // example, dx 48 and dy -24 give dist 48, x += 12 and vy = -6.
        int dist = Math.max(Math.abs(dx), Math.abs(dy));
        // Being within one step counts as the hit. This also keeps dist above 0 for the divisions
        // below.
        if (dist <= SPEED) {
            owner.arrow = null;
            return;
        }
        x += dx * SPEED / dist;
        // vy is kept so paint can choose the rising or falling image.
        vy = dy * SPEED / dist;
        y += vy;
    }

    public void paint(mGraphics g) {
        // A vy below -2 uses the rising image, a vy above 2 the falling image, and anything else
        // the level image.
        int image = vy < -2 ? imgId[1] : vy > 2 ? imgId[2] : imgId[0];
        SmallImage.drawSmallImageNew(g, image, x, y, owner != null && owner.cx > x ? 2 : 0, 3);
    }
}
