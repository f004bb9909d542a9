package s1;

/** A snapshot of one ground item, filled by {@link AutoLoot#loot}. */
public final class AutoItem {
    public int id;
    public int x;
    public int y;
    /** The hunt's loot policy accepts it. */
    public boolean eligible;
    /** Already picked (a pickup was sent). */
    public boolean picked;

    /**
     * Overwrites every field, so one snapshot can be reused across items.
     */
    public void set(int id, int x, int y, boolean eligible, boolean picked) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.eligible = eligible;
        this.picked = picked;
    }
}
