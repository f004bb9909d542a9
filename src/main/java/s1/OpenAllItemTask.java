package s1;

/**
 * Opens every item of one kind in the bag, one after another.
 */
public class OpenAllItemTask implements Runnable {
    private final Item item;

    public OpenAllItemTask(Item item) {
        this.item = item;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("[screen]");
    }
}
