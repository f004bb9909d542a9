package s1;

/**
 * Pre-login check on the username a login is about to use.
 */
public interface LoginGateHook {
    /** @return {@code true} to allow the login, {@code false} to refuse it */
    boolean allow(String username);
}
