/*
 * Implements the ledger store by passing string records straight to the mResources string load and
 * save helpers.
 */
package s1;

/** Production ledger store backed by RecordStore. */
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
