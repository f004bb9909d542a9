package s1;

/**
 * Bag, box and money of the own character.
 */
public class Inventory {
    public Item[] arrItemBag;
    public Item[] arrItemBox;
    public int luong;
    public int xu;
    public int yen;
}
