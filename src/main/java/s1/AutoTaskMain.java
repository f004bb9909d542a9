package s1;

/** Runs the main quests 1–20 ("NV 1-20") for a chosen class, then hands over to quest farming. */
public final class AutoTaskMain {
    private static AutoTaskMain instance;

    private AutoTaskMain() {}

    public static synchronized AutoTaskMain getInstance() {
        if (instance == null) instance = new AutoTaskMain();
        return instance;
    }

    public boolean isActive() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void start(int classId) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public void stop() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** Chat {@code nv}: stops when active, otherwise opens the class choice. */
    public void toggle() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
