package s1;

/** Ownership leases that pause the legacy hunt while another owner (e.g. 4, disposal) works. */
public final class AutomationManager {
    private static AutomationManager instance;

    private AutomationManager() {}

    public static synchronized AutomationManager getInstance() {
        if (instance == null) instance = new AutomationManager();
        return instance;
    }

    public void acquire(int owner) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void release(int owner) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
