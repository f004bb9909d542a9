package s1;

/** The key of the character currently logged in; {@code null} when none is. */
public interface AutoCharIdentity {
    /**
     * Null between logins, and forChar must not be given a null key.
     */
    String key();
}
