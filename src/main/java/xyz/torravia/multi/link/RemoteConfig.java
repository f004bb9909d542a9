package xyz.torravia.multi.link;

/**
 * One configuration document as the host answered for it, with its revision,
 * change time and device label.
 */
public final class RemoteConfig {
    /**
     * The revision the host assigned to this document.
     */
    private final long revision;
    private final long updatedAtMs;
    /**
     * Passed through as the host sent it.
     */
    private final String deviceLabel;
    /** The configuration document as JSON text. */
    private final String docJson;

    RemoteConfig(long revision, long updatedAtMs, String deviceLabel, String docJson) {
        this.revision = revision;
        this.updatedAtMs = updatedAtMs;
        this.deviceLabel = deviceLabel;
        this.docJson = docJson;
    }

    /** The configuration revision the host assigned to this document. */
    public long revision() {
        return revision;
    }

    /** When the document last changed, epoch millis. */
    public long updatedAtMs() {
        return updatedAtMs;
    }

    /** The device label the host sent along. */
    public String deviceLabel() {
        return deviceLabel;
    }

    /** The configuration document as JSON text. */
    public String docJson() {
        return docJson;
    }
}
