/*
 * Implements AutoCharSettingsStore by passing each read and write straight to the mResources
 * byte-record helpers under the given name.
 */
package s2;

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
