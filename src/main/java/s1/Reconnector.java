package s1;

/**
 * The reconnect worker: waits on the gate, logs in again and selects the character.
 */
public class Reconnector {
    public static void cancelReconnect() {
        throw new UnsupportedOperationException("[bridges]");
    }
}
