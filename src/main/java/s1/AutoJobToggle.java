package s1;

/** A persisted per-character on/off switch of a job. */
public interface AutoJobToggle {
    /**
     * setEnabled stores the value for the current character, so it survives a relog.
     */
    boolean enabled();
    void setEnabled(boolean value);
}
