package s2.xyz.torravia.ui.first.link;

/** What the link screens read and press. */
public interface LinkControl {
    /**
     * start, cancel, detach and reopenBrowser are the actions the screens trigger; view returns
     * the current snapshot.
     */
    void start();

    void cancel();

    void detach();

    void reopenBrowser();

    DeviceLinkView view();

    /** Milliseconds until the current code expires. */
    long remainingMs();

    /** The confirmation page for the current code, or {@code null} when there is none. */
    String confirmUrl();

    /** The web base the code is confirmed on. */
    String base();
}
