package s1;

/**
 * A flying arrow of a ranged skill, drawn and moved until it reaches its target.
 */
public class Arrowpaint {
    public short[] imgId;

    public void update() {
        throw new UnsupportedOperationException("[world]");
    }
}
