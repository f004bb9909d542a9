package s1;

/**
 * The template of an item kind.
 */
public class ItemTemplate {
    public int gender;
    public int iconID;
    public short id;
    public boolean isUpToUp;
    public int level;
    public String name;
    public int part;
    /**
     * The template type; Item's type checks read it.
     */
    public int type;
}
