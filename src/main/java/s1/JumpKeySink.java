package s1;

/** Where the auto-jump presses and releases its key. */
public interface JumpKeySink {
    /**
     * press and release come in pairs; the latch never presses twice without a release between.
     */
    void press();
    void release();
}
