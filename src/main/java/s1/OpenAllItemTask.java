package s1;

/**
 * Opens every item of one kind in the bag, one after another: the item is used again as long as
 * the bag still holds one of its kind, at most as many times as the stack held, with a pause for
 * the server's answer between two uses.
 */
public class OpenAllItemTask implements Runnable {
    /** Time between two uses, for the server to answer the first. */
    static final long GAP_MS = 500L;

    private final Item item;

    public OpenAllItemTask(Item item) {
        this.item = item;
    }

    @Override
    public void run() {
        int templateId = item.template.id;
        // The bound is re-read from the item on every pass. A quantity of 0 still allows one use.
        for (int opened = 0; opened < Math.max(1, item.quantity); opened++) {
            // The slot is looked up again for every use because the bag changes after each one.
            // The task ends as soon as no item of the kind is left.
            int index = Char.findItemIndex(templateId);
            if (index < 0) {
                return;
            }
            ItemRequests.useItem(Session_ME.getInstance(), index);
            try {
                Thread.sleep(GAP_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the task at once, without further uses.
                return;
            }
        }
    }
}
