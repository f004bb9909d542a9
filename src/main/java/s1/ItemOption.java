package s1;

/**
 * One option (bonus) of an item.
 */
public class ItemOption {
    /**
     * Reading this option depends on the option template being set.
     */
    public ItemOptionTemplate optionTemplate;
    /**
     * The option's value.
     */
    public int param;
}
