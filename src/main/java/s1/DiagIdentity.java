package s1;

/**
 * Source of the caller's character id; when none is installed the live
 * {@code Char} is read.
 */
public interface DiagIdentity {

  /** The caller's character id, or {@code -1} when none is resolvable. */
  int charId();
}
