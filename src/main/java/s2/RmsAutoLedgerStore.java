/*
 * Implements AutoLedgerStore by passing each read and write to the mResources string-record
 * helpers under the given name.
 */
package s2;

public final class RmsAutoLedgerStore implements AutoLedgerStore {
    @Override
    public String read(String recordName) {
        return mResources.loadRecordString(recordName);
    }

    @Override
    public void write(String recordName, String rawValue) {
        mResources.saveRecordString(recordName, rawValue);
    }
}
