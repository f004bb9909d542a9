/*
 * Mutable holder for one character's id, position, hit points and PK type, filled in place so one
 * instance can be reused.
 */
package s1;

public final class PvpTarget {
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
