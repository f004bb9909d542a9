package s1;

/**
 * The item upgrade panel as the quest automation uses it: staging, cost tables, results.
 */
public class QuestUpgradePanel {
    public static void clearWaitDialog() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static int tableValue(Item target, int[] co, int[] cp, int[] cq) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void abandon() {
        throw new UnsupportedOperationException("[screen]");
    }

    public boolean isAwaitingAbandoned() {
        throw new UnsupportedOperationException("[screen]");
    }

    public boolean isStaged() {
        throw new UnsupportedOperationException("[screen]");
    }

    public int observe(Item target) {
        throw new UnsupportedOperationException("[screen]");
    }

    public int percent() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void reconcile(Item[] bag) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void settle(Item[] bag) {
        throw new UnsupportedOperationException("[screen]");
    }

    public Item[] slots() {
        throw new UnsupportedOperationException("[screen]");
    }

    public int stage(Item[] arrItemBag, Item target, int need, int[] cn) {
        throw new UnsupportedOperationException("[screen]");
    }

    public int stoneCount() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void unstage(Item[] bag) {
        throw new UnsupportedOperationException("[screen]");
    }
}
