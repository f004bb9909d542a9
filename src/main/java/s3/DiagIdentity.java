package s3;

/** Identity source used to bind diagnostic reports to a character. */
public interface DiagIdentity {
    /** The current character id, or a non-positive value when unknown. */
    int charId();
}
