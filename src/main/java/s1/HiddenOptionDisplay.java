package s1;

/**
 * Pure decision for how many hidden-option lines an item shows: when the
 * item itself is equipped, each other equipped item of the same category
 * adds one line.
 */
public final class HiddenOptionDisplay {

    private HiddenOptionDisplay() {}

    /**
     * @param selfEquipped the item itself is equipped
     * @param selfSys the item's category
     * @param otherAEquipped first other item is equipped
     * @param otherASys first other item's category
     * @param otherBEquipped second other item is equipped
     * @param otherBSys second other item's category
     * @return number of active hidden-option lines to render (0..2)
     */
    public static int activeLineCount(boolean selfEquipped, int selfSys,
            boolean otherAEquipped, int otherASys,
            boolean otherBEquipped, int otherBSys) {
        // An unequipped item shows no active lines, whatever the other items are.
        if (!selfEquipped) return 0;
        int n = 0;
        // Only an equipped other item of the same category counts, and there are two such items,
        // so the result is 0..2.
        if (otherAEquipped && otherASys == selfSys) n++;
        if (otherBEquipped && otherBSys == selfSys) n++;
        return n;
    }
}
