/*
 * A mutable holder for one monster's fields, refilled in place through set. copyFrom copies
 * another snapshot through the same call.
 */
package s1;

/** A snapshot of one monster, filled by {@link AutoWorld#target} and read by the hunt. */
public final class AutoTarget {
    public int id;
    public int x;
    public int y;
    public int hp;
    public int status;
    public int templateId;
    public int levelBoss;
    /** Spawn position. */
    public int xFirst;
    public int yFirst;
    public boolean isBoss;

    /**
     * Overwrites all ten fields at once, so no value from an earlier monster survives a refill.
     */
    public void set(int id, int x, int y, int hp, int status, int templateId, int levelBoss,
            int xFirst, int yFirst, boolean isBoss) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.hp = hp;
        this.status = status;
        this.templateId = templateId;
        this.levelBoss = levelBoss;
        this.xFirst = xFirst;
        this.yFirst = yFirst;
        this.isBoss = isBoss;
    }

    /**
     * Copies every field of o, so the two snapshots then agree field for field.
     */
    public void copyFrom(AutoTarget o) {
        set(o.id, o.x, o.y, o.hp, o.status, o.templateId, o.levelBoss, o.xFirst, o.yFirst, o.isBoss);
    }
}
