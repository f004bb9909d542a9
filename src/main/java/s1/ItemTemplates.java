package s1;

/**
 * The item templates by id.
 */
public class ItemTemplates {
    /** The templates of the item catalog, indexed by id. */
    public static ItemTemplate[] arrItemTemplate;

    /** The template with id {@code templateId}, or null when the catalog lacks it. */
    public static ItemTemplate get(short templateId) {
        // Read into a local once, so the bounds check and the lookup see the same array.
        ItemTemplate[] templates = arrItemTemplate;
        // A negative id or one past the end gives null rather than throwing.
        return templates == null || templateId < 0 || templateId >= templates.length ? null : templates[templateId];
    }
}
