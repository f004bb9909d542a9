package s3.javax.microedition.rms;

/** Base MIDP record-store failure. */
public class RecordStoreException extends Exception {
    /**
     * Only a message is kept. Callers put the cause's message into it.
     */
    public RecordStoreException(String message) {
        super(message);
    }
}
