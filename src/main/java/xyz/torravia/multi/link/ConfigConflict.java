package xyz.torravia.multi.link;

/**
 * A save the web refused with HTTP 409: the web's document moved on since the revision the local
 * one rests on. The user keeps one of the two.
 */
public final class ConfigConflict {

    private final String mine;
    private final RemoteConfig theirs;

    /**
     * mine is a snapshot. A later local edit during the conflict replaces the whole ConfigConflict
     * and keeps theirs.
     */
    ConfigConflict(String mine, RemoteConfig theirs) {
        this.mine = mine;
        this.theirs = theirs;
    }

    /** The local document as JSON text. */
    public String mine() { return mine; }

    /** The document the web holds now. */
    public RemoteConfig theirs() { return theirs; }
}
