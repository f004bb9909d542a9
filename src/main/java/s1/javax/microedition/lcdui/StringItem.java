package s1.javax.microedition.lcdui;

/** StringItem - a read-only text row of a {@link Form}. */
public class StringItem extends Item {

    /**
     * Fixed at construction. Showing other text takes a new item.
     */
    private final String text;

    public StringItem(String label, String text) {
        super(label);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
