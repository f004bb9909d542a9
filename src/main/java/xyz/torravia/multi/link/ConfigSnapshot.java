package xyz.torravia.multi.link;

/** Where the sync of this device's fleet configuration with the web stands, at one moment. */
public final class ConfigSnapshot {

    private final long revision;
    private final boolean pending;
    private final boolean offline;
    /**
     * True until resolve, or until a pull finds both sides hold the same document.
     */
    private final boolean conflicted;
    private final String deviceLabel;

    /**
     * Built under the sync's lock, so the four sync fields agree with each other at that moment.
     * Later changes are not reflected; ask for a new snapshot.
     */
    ConfigSnapshot(long revision, boolean pending, boolean offline, boolean conflicted,
                   String deviceLabel) {
        this.revision = revision;
        this.pending = pending;
        this.offline = offline;
        this.conflicted = conflicted;
        this.deviceLabel = deviceLabel;
    }

    /** The web revision the local document rests on; 0 before the first sync. */
    public long revision() { return revision; }

    /** The local document has changes the web does not hold yet. */
    public boolean pending() { return pending; }

    /** The last exchange with the web failed; the locally saved document stays in use. */
    public boolean offline() { return offline; }

    /** A save was refused because the web moved on; see {@link ConfigConflict}. */
    public boolean conflicted() { return conflicted; }

    /** This device's label, as sent along with every save. */
    public String deviceLabel() { return deviceLabel; }
}
