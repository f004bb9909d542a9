package s1;

/**
 * The host's manual override modes as the client's int constants, and their names.
 */
public class ManualOverrideMode {
    public static final int NONE = 0;
    public static final int ASSISTED = 1;
    public static final int FULL_MANUAL = 2;

    /**
     * The index of a name is its constant, so the order must match the constants above.
     */
    private static final String[] NAMES = {"NONE", "ASSISTED", "FULL_MANUAL"};

    /**
     * Returns -1 for an unknown or null name.
     */
    public static int fromName(String modeName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(modeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null outside 0..2.
     */
    public static String nameOf(int value) {
        return value >= 0 && value < NAMES.length ? NAMES[value] : null;
    }
}
