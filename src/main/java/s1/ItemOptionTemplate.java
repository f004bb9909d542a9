package s1;

/**
 * The template of an item option.
 */
public class ItemOptionTemplate {
    /**
     * The option template's id.
     */
    public int id;
}
