package s1;

/** Routes the on-screen jump pad into the real gameplay key event. */
public final class LiveJumpKey implements JumpKeySink {
    /**
     * One shared instance; the private constructor below keeps it the only one.
     */
    public static final LiveJumpKey INSTANCE = new LiveJumpKey();

    private LiveJumpKey() {
    }

    @Override
    public void press() {
        // Both press and release send the same -1 key code, so the canvas sees a matching
        // press/release pair.
        MotherCanvas.instance.tCanvas.keyPressed(-1);
    }

    @Override
    public void release() {
        MotherCanvas.instance.tCanvas.keyReleased(-1);
    }
}
