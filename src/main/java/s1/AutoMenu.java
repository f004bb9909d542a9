package s1;

/** The auto menu (chat {@code auto}) and the legacy hunt commands it runs. */
public final class AutoMenu {
    private static AutoMenu instance;

    private AutoMenu() {}

    public static synchronized AutoMenu getInstance() {
        if (instance == null) instance = new AutoMenu();
        return instance;
    }

    public void open() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Runs one legacy command, e.g. a hunt mode. */
    public static void run(String command) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
