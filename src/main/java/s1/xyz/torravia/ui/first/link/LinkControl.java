package s1.xyz.torravia.ui.first.link;

/** Seam the screen uses to drive the pairing and read its state. */
public interface LinkControl {

    /** Starts a new pairing. */
    void start();

    /** Cancels the active pairing. */
    void cancel();

    /** Detaches the screen from the pairing. */
    void detach();

    /** Reopens the confirmation page in the browser. */
    void reopenBrowser();

    /** Latest immutable snapshot. */
    DeviceLinkView view();

    /** Time left until expiry. */
    long remainingMs();

    /** Confirmation page address, or null without an active pairing. */
    String confirmUrl();

    /** Web account host. */
    String base();
}
