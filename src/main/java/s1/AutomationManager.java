package s1;

/** Ownership leases that pause the legacy hunt while another owner (e.g. 4, disposal) works. */
public final class AutomationManager {
    private static AutomationManager instance;

    /** One bit per owner holding a lease. */
    private int heldMask;

    private AutomationManager() {}

    public static synchronized AutomationManager getInstance() {
        if (instance == null) instance = new AutomationManager();
        return instance;
    }

    public synchronized void acquire(int owner) {
        // Owner ids must be 0 to 31, since an int shift uses only the low five bits and 32 would
        // land on owner 0. Leases do not count: two acquires by one owner are freed by one
        // release.
        heldMask |= 1 << owner;
    }

    public synchronized void release(int owner) {
        heldMask &= ~(1 << owner);
    }

    /** Some owner holds a lease; the legacy hunt waits until all are released. */
    public synchronized boolean isHeld() {
        // Any single bit keeps the hunt paused.
        return heldMask != 0;
    }
}
