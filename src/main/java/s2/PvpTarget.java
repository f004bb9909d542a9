package s2;

/**
 * Scratch carrier for one pooled {@code Char} (foe) sample, filled by {@link AutoPvp#charAt}.
 * Attacking is by id, so {@code charId} is what the attack dispatch uses.
 */
public final class PvpTarget {
    /**
     * Overwritten on every charAt call. Use copyFrom to keep a sample past the next scan.
     */
    public int charId;
    public int x;
    public int y;
    public int hp;
    public int typePk;

    public void set(int charId, int x, int y, int hp, int typePk) {
        this.charId = charId;
        this.x = x;
        this.y = y;
        this.hp = hp;
        this.typePk = typePk;
    }

    public void copyFrom(PvpTarget other) {
        set(other.charId, other.x, other.y, other.hp, other.typePk);
    }
}
