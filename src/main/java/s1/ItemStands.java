package s1;

/**
 * An item offered at the auction stands, with its price.
 */
public class ItemStands {
    public Item item;
    /**
     * The asking price of the item.
     */
    public int price;
}
