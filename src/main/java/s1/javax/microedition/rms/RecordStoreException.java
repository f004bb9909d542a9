package s1.javax.microedition.rms;

/** Thrown by {@link RecordStore} operations on store or record errors. */
public class RecordStoreException extends Exception {

    public RecordStoreException(String message) {
        super(message);
    }
}
