package s1;

/**
 * The character selection screen.
 */
public class SelectCharScr extends mScreen implements IActionListener {
    private static SelectCharScr instance;
    public static String preferredName;

    public int indexSelect;
    public String[] name;

    public static void clearAccount() {
        throw new UnsupportedOperationException("[login]");
    }

    public static SelectCharScr gI() {
        if (instance == null) {
            instance = new SelectCharScr();
        }
        return instance;
    }

    public void perform(int value, Object data) {
        throw new UnsupportedOperationException("[login]");
    }
}
