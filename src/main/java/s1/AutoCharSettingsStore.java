package s1;

/** Byte record storage for per-character settings. */
public interface AutoCharSettingsStore {
    /**
     * Bytes are stored as given under the record name; their layout is up to the caller.
     */
    byte[] read(String recordName);
    void write(String recordName, byte[] rawValue);
}
