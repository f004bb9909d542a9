package s3;

/**
 * PvP candidate descriptor, reused as a probe buffer by
 * {@link AutoPvp#charAt} — copy the scalar fields out instead of keeping a
 * reference.
 */
public final class PvpTarget {

    /** Character id. */
    public int charId;
    /** Position x. */
    public int x;
    /** Position y. */
    public int y;
    /** Hit points. */
    public int hp;
    /** Pk type. */
    public int typePk;

    /**
     * Overwrites all five fields, so a reused probe keeps nothing from the previous character.
     */
    public void set(int id, int x, int y, int hp, int typePk) {
        this.charId = id;
        this.x = x;
        this.y = y;
        this.hp = hp;
        this.typePk = typePk;
    }

    /**
     * Use this to keep a snapshot, since the probe is overwritten on every charAt call.
     */
    public void copyFrom(PvpTarget o) {
        set(o.charId, o.x, o.y, o.hp, o.typePk);
    }
}
