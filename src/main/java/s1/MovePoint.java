package s1;

/**
 * A point the character walks to.
 */
public class MovePoint {
    /**
     * A plain holder; the constructor sets every field.
     */
    public int dir;
    public int xEnd;
    public int yEnd;

    /** A point reached by {@code dir}: 2 walk, 3 jump, 4 fall, other values a direct step. */
    public MovePoint(int xEnd, int yEnd, int dir) {
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        this.dir = dir;
    }
}
