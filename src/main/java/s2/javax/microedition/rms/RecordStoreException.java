package s2.javax.microedition.rms;

/**
 * Back-end replacement of {@code javax.microedition.rms.RecordStoreException}
 */
public class RecordStoreException extends Exception {

    public RecordStoreException(String message) {
        // Only a message is carried; there is no cause constructor, so callers put the cause's
        // message into the text.
        super(message);
    }

}
