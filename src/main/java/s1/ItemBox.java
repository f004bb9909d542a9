package s1;

/**
 * An opened item box and its items.
 */
public class ItemBox {
    /**
     * Null until the box gets its items.
     */
    public Item[] items;
}
