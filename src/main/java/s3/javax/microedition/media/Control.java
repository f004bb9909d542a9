package s3.javax.microedition.media;

/**
 * {@code javax.microedition.media.Control} — marker interface for a player control;
 * it declares no members.
 */
public interface Control {
}
