package s2;

/**
 * Live {@link AutoJobToggle}: one 1-byte run-enabled flag per job, written per character
 * under the record name built from the given RMS key.
 *
 * <h2>Per-character, not world-scoped</h2>
 *
 * The flag is cached for the character it was set for; when another character becomes
 * active the flag starts out disabled again.
 */
public final class LiveAutoJobToggle implements AutoJobToggle {

    private final String rmsKey;
    private final AutoCharIdentity identity;
    private final AutoCharSettingsStore store;

    /** Character key the in-memory enabled flag belongs to; null = nothing loaded. */
    private String loadedKey;
    /**
     * False whenever no character is loaded or the character just changed.
     */
    private boolean enabled;

    public LiveAutoJobToggle(String rmsKey) {
        this(rmsKey, new LiveAutoCharIdentity(), new RmsAutoCharSettingsStore());
    }

    public LiveAutoJobToggle(String rmsKey, AutoCharIdentity identity, AutoCharSettingsStore store) {
        this.rmsKey = rmsKey;
        this.identity = identity;
        this.store = store;
    }

    @Override
    public boolean enabled() {
        ensureLoaded();
        return enabled;
    }

    @Override
    public void setEnabled(boolean value) {
        String charName = identity.key();
        // With no character, nothing is written and the cached flag keeps its value.
        if (charName == null) {
            return;
        }
        enabled = value;
        loadedKey = charName;
        // Stored as one byte, 1 for enabled and 0 for disabled, under a record name built from
        // rmsKey and the character.
        store.write(AutoCharRecordName.forChar(rmsKey, charName), new byte[] { (byte) (value ? 1 : 0) });
    }

    /**
     * Resets the flag to disabled whenever the current character differs from the one it was
     * cached for, so a toggle set on one character never bleeds onto another.
     */
    private void ensureLoaded() {
        String charName = identity.key();
        if (charName == null) {
            enabled = false;
            loadedKey = null;
            return;
        }
        if (charName.equals(loadedKey)) {
            return;
        }
        // Every switch starts the flag at false, including switching back to a character set
        // earlier. The stored byte is not read here.
        loadedKey = charName;
        enabled = false;
    }
}
