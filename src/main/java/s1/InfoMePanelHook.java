package s1;

/**
 * Notifies {@link #listener} when the info-me panel opens or closes.
 */
public final class InfoMePanelHook {

    public static InfoMePanelListener listener;

    private InfoMePanelHook() { }

    /**
     * The caller passes the previous state, so only a real transition notifies the listener.
     */
    public static void fireOpened(boolean wasOpen) {
        if (!wasOpen && listener != null) listener.onOpen();
    }

    public static void fireClosed(boolean wasOpen) {
        if (wasOpen && listener != null) listener.onClose();
    }
}
