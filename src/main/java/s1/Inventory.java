package s1;

/**
 * Bag, box and money of the own character.
 */
public class Inventory {
    /**
     * Both start empty rather than null.
     */
    public Item[] arrItemBag = new Item[0];
    public Item[] arrItemBox = new Item[0];
    public int luong;
    /**
     * These currency names are used as they stand.
     */
    public int xu;
    public int yen;
}
