package s1;

/**
 * Holder for the optional pre-login {@link LoginGateHook}. {@link #hook} is
 * {@code null} until one is installed.
 */
public final class LoginGate {
    /** The active pre-login hook, or {@code null} when none is installed. */
    public static LoginGateHook hook;

    /**
     * Static holder only; never instantiated.
     */
    private LoginGate() {}
}
