package s1;

/**
 * An item lying on the map.
 */
public class ItemMap {
    public int itemMapId;
    public boolean picked;
    public long pickedAt;
    public int state;
    public int xEnd;
    public int yEnd;
}
