package s1;

/**
 * Mediates one simple per-character automation job toggle. The owner supplies the RMS
 * record name prefix; this class owns the identity gate, the one-byte write under the
 * per-character record name, and the reset to disabled when the character changes.
 */
public final class LiveAutoJobToggle implements AutoJobToggle {

    private final String rmsKey;
    private final AutoCharIdentity identity;
    private final AutoCharSettingsStore store;
    private String loadedKey;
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
        String key = identity.key();
        // With no character logged in the change is dropped: nothing is kept in memory or written.
        if (key == null) return;
        enabled = value;
        // Adopting the key here keeps the next enabled() call from resetting the value just set.
        loadedKey = key;
        // One byte per character and prefix: 1 means enabled, 0 disabled.
        store.write(AutoCharRecordName.forChar(rmsKey, key),
                new byte[] {(byte) (value ? 1 : 0)});
    }

    private void ensureLoaded() {
        String key = identity.key();
        if (key == null) {
            enabled = false;
            loadedKey = null;
            return;
        }
        if (key.equals(loadedKey)) return;
        loadedKey = key;
        // A character seen for the first time here reads disabled until setEnabled is called for
        // it.
        enabled = false;
    }
}
