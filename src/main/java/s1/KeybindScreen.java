package s1;

/**
 * The key binding settings screen.
 */
public class KeybindScreen {
    private static KeybindScreen instance;

    public static KeybindScreen getInstance() {
        if (instance == null) {
            instance = new KeybindScreen();
        }
        return instance;
    }

    public void show() {
        throw new UnsupportedOperationException("[screen]");
    }
}
