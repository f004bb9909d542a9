/*
 * Passes raw setting bytes straight to the mResources record load and save helpers, keyed by
 * record name.
 */
package s1;

/** Production per-character settings store backed by RecordStore. */
public final class RmsAutoCharSettingsStore implements AutoCharSettingsStore {
    @Override
    public byte[] read(String recordName) {
        return mResources.loadRecordBytes(recordName);
    }

    @Override
    public void write(String recordName, byte[] rawValue) {
        mResources.saveRecordBytes(recordName, rawValue);
    }
}
