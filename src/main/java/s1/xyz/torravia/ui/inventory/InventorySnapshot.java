package s1.xyz.torravia.ui.inventory;

/**
 * Immutable point-in-time view of the three containers plus the owner attrs the
 * dispatch rules gate on (gender, level). {@code null} = empty slot. The arrays are
 * copied on construction and never mutated afterwards.
 */
public final class InventorySnapshot {
    /** Empty baseline (before the first snapshot). */
    public static final InventorySnapshot EMPTY = new InventorySnapshot(
            new BagItem[0], new BagItem[0], new BagItem[0], 0, 0);

    private final BagItem[] bag;
    private final BagItem[] body;
    private final BagItem[] mounts;
    /** Owner gender - the use gender gate. */
    public final int charGender;
    /** Owner level - the use level requirement. */
    public final int charLevel;

    public InventorySnapshot(BagItem[] bag, BagItem[] body, BagItem[] mounts,
                             int charGender, int charLevel) {
        // Defensive copies, so later writes to the caller's arrays do not change this snapshot;
        // the BagItems themselves are shared.
        this.bag = bag.clone();
        this.body = body.clone();
        this.mounts = mounts.clone();
        this.charGender = charGender;
        this.charLevel = charLevel;
    }

    /** Slot count of the container. */
    public int capacity(Container c) { return array(c).length; }

    /** The item in {@code slot} of {@code c}, or null past the capacity / on a null slot. */
    public BagItem at(Container c, int slot) {
        BagItem[] a = array(c);
        // Negative slots, including SORT's -1, give null instead of throwing.
        return (slot >= 0 && slot < a.length) ? a[slot] : null;
    }

    /** Number of empty bag slots. */
    public int freeBagSlots() {
        int n = 0;
        for (BagItem b : bag) if (b == null) n++;
        return n;
    }

    private BagItem[] array(Container c) {
        switch (c) {
            case BODY:   return body;
            case MOUNTS: return mounts;
            // BAG and any other value map to the bag array.
            default:     return bag;
        }
    }
}
