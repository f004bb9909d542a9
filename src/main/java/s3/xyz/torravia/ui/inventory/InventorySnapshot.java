package s3.xyz.torravia.ui.inventory;

/** Immutable inventory read model. Slot lookups tolerate out-of-range slots (return
 *  {@code null}). */
public final class InventorySnapshot {

    /**
     * Zero-capacity containers: every lookup yields null and freeBagSlots is 0.
     */
    public static final InventorySnapshot EMPTY = new InventorySnapshot(
            new BagItem[0], new BagItem[0], new BagItem[0], 0, 0);

    private final BagItem[] bag;
    private final BagItem[] body;
    private final BagItem[] mounts;
    public final int charGender;    //drives the item gender gate
    public final int charLevel;

    public InventorySnapshot(BagItem[] bag, BagItem[] body, BagItem[] mounts,
                             int charGender, int charLevel) {
        // Defensive copies: later writes to the caller's arrays don't change this snapshot; the
        // BagItems themselves are shared.
        this.bag = bag.clone();
        this.body = body.clone();
        this.mounts = mounts.clone();
        this.charGender = charGender;
        this.charLevel = charLevel;
    }

    /** Slot count of a container: the length of its slot array. */
    public int capacity(Container c) { return array(c).length; }

    /** The occupied item or {@code null} for an empty / out-of-range slot. */
    public BagItem at(Container c, int slot) {
        BagItem[] a = array(c);
        // Negative and too-large slots both read as empty, never throwing.
        return slot < 0 || slot >= a.length ? null : a[slot];
    }

    /** Free bag slots in this snapshot. */
    public int freeBagSlots() {
        int n = 0;
        // Counts null entries, so capacity minus occupied slots.
        for (BagItem i : bag) if (i == null) n++;
        return n;
    }

    private BagItem[] array(Container c) {
        switch (c) {
            case BODY: return body;
            case MOUNTS: return mounts;
            // BAG lands here; a null container throws in the switch.
            default: return bag;
        }
    }
}
