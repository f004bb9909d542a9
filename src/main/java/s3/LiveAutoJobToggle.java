/*
 * Keeps one on/off job flag per character. Reading never loads from the store: with no character,
 * or after a character switch, the flag reads false. setEnabled records the value in memory and
 * writes a one-byte record, 1 or 0, named from rmsKey plus the character key.
 */
package s3;

/** Per-character {@link AutoJobToggle}. The RMS key selects the record;
 *  the in-memory flag is reset once when the current character changes. */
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
        final String key = identity.key();
        // With no active character, the value is dropped and nothing is persisted.
        if (key == null) return;
        enabled = value;
        loadedKey = key;
        store.write(AutoCharRecordName.forChar(rmsKey, key), new byte[]{(byte) (value ? 1 : 0)});
    }

    private void ensureLoaded() {
        final String key = identity.key();
        if (key == null) {
            enabled = false;
            loadedKey = null;
            return;
        }
        // For the same character, the flag set earlier is kept rather than being reset on every
        // read.
        if (key.equals(loadedKey)) return;
        loadedKey = key;
        enabled = false;
    }
}
