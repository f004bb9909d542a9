package s1.javax.microedition.lcdui;

/** Item - one labelled row of a {@link Form}. */
public abstract class Item {

    /**
     * Not checked, so it may be null.
     */
    private final String label;

    protected Item(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
