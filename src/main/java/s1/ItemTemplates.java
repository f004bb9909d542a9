package s1;

/**
 * The item templates by id.
 */
public class ItemTemplates {
    public static ItemTemplate get(short templateId) {
        throw new UnsupportedOperationException("[world]");
    }
}
