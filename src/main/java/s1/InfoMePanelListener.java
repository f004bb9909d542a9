package s1;

/**
 * Listener for info-me panel open and close transitions.
 */
public interface InfoMePanelListener {

    /** Panel just opened. */
    void onOpen();

    /** Panel just closed. */
    void onClose();
}
