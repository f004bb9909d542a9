package s1;

/** String record storage for the job ledger. */
public interface AutoLedgerStore {
    /**
     * Strings are stored as given under the record name; their format belongs to the ledger.
     */
    String read(String recordName);
    void write(String recordName, String rawValue);
}
