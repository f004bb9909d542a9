package s1;

/**
 * The gate a reconnect waits on before it logs in again (set by the host).
 */
public class ReconnectGates {
    public static void set(Gate gate) {
        throw new UnsupportedOperationException("[bridges]");
    }

    /** Blocks until this slot may reconnect. */
    public interface Gate {
        void admit() throws InterruptedException;
    }
}
