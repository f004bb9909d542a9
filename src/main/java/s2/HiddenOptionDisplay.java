/*
 * Counts how many of two other items are equipped with the same sys value as this item, from 0 to
 * 2, and returns 0 when this item isn't equipped. Example: self sys 3, A equipped with sys 3, B
 * unequipped gives 1.
 */
package s2;

public final class HiddenOptionDisplay {
    private HiddenOptionDisplay() {
    }

    public static int activeLineCount(boolean selfEquipped, int selfSys,
            boolean otherAEquipped, int otherASys,
            boolean otherBEquipped, int otherBSys) {
        if (!selfEquipped)
            return 0;
        int active = 0;
        if (otherAEquipped && otherASys == selfSys)
            active++;
        if (otherBEquipped && otherBSys == selfSys)
            active++;
        return active;
    }
}
