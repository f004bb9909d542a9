package s2.xyz.torravia.ui.inventory;

/**
 * An immutable, render-thread-safe view of the three containers.
 */
public final class InventorySnapshot {

    /** An empty inventory. */
    public static final InventorySnapshot EMPTY =
            new InventorySnapshot(new BagItem[0], new BagItem[0], new BagItem[0], 0, 0);

    private final BagItem[] bag;
    private final BagItem[] body;
    private final BagItem[] mounts;

    public final int charGender;
    public final int charLevel;

    public InventorySnapshot(BagItem[] bag, BagItem[] body, BagItem[] mounts, int charGender, int charLevel) {
        // The arrays are cloned, so later writes to the caller's arrays do not leak into this
        // snapshot; the BagItems are shared but immutable.
        this.bag = bag.clone();
        this.body = body.clone();
        this.mounts = mounts.clone();
        this.charGender = charGender;
        this.charLevel = charLevel;
    }

    /** Number of cell slots in {@code c}. */
    public int capacity(Container c) {
        return array(c).length;
    }

    /** The item at ({@code c}, {@code slot}), or {@code null} if the cell is empty/out-of-range. */
    public BagItem at(Container c, int slot) {
        BagItem[] a = array(c);
        // A negative or too-large slot gives null instead of throwing, the same as an empty cell.
        return (slot >= 0 && slot < a.length) ? a[slot] : null;
    }

    /** The number of empty backpack cells. */
    public int freeBagSlots() {
        int n = 0;
        for (BagItem i : bag) {
            if (i == null) n++;
        }
        return n;
    }

    private BagItem[] array(Container c) {
        switch (c) {
            case BODY:   return body;
            case MOUNTS: return mounts;
            // Any other container falls back to the bag.
            case BAG:    default: return bag;
        }
    }
}
