package s1;

/**
 * A point the character walks to.
 */
public class MovePoint {
    public int dir;
    public int xEnd;
    public int yEnd;
}
