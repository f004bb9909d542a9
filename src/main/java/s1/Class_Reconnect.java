package s1;

/**
 * The reconnect timer; the same worker as {@link Reconnector}.
 */
public class Class_Reconnect {
    public static void cancelReconnect() {
        // Delegates, so both names stop the same timer.
        Reconnector.cancelReconnect();
    }
}
