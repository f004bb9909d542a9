package s1.javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.List;

/** Form - a Screen made of {@link Item}s, shown top to bottom in the order appended. */
public class Form extends Screen {

    private final List<Item> items = new ArrayList<>();

    public Form(String title) {
        super(title);
    }

    /** Appends {@code item} and returns its index. */
    public int append(Item item) {
        // Nulls are refused here, so get never returns one.
        if (item == null) throw new NullPointerException();
        items.add(item);
        // Items are never removed, so a returned index stays valid for get.
        return items.size() - 1;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size()-1.
     */
    public Item get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
