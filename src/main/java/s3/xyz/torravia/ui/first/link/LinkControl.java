package s3.xyz.torravia.ui.first.link;

/**
 * The surface the pages drive: start the link, cancel it, leave the page, open the browser again.
 */
public interface LinkControl {

    /** Starts a link for this page. */
    void start();

    /** Ends the current run. */
    void cancel();

    /** Leaves the page behind without ending what was running there. */
    void detach();

    /** Opens the confirm page in the browser again. */
    void reopenBrowser();

    /**
     * The latest snapshot; a new one replaces it on each change.
     */
    DeviceLinkView view();

    /** What is left before the code expires. */
    long remainingMs();

    String confirmUrl();

    /**
     * The web origin the confirm and start pages are built on.
     */
    String base();
}
