package s1;

/**
 * The gate a reconnect waits on before it logs in again (set by the host).
 */
public class ReconnectGates {
    /** The installed gate, or null for none. */
    private static volatile Gate gate;

    public static void set(Gate gate) {
        ReconnectGates.gate = gate;
    }

    /** Waits at the installed gate; passes at once when none is installed. */
    static void admit() throws InterruptedException {
        // Read once so that a concurrent set(null) between the check and the call cannot leave a
        // null gate to call.
        Gate installed = gate;
        if (installed != null) {
            installed.admit();
        }
    }

    /** Blocks until this slot may reconnect. */
    public interface Gate {
        void admit() throws InterruptedException;
    }
}
