package s1;

/** Holds the jump key down for one press and releases it. */
public final class JumpKeyLatch {
    /** How long a press holds the key, long enough for the next game frame to see it. */
    private static final long HOLD_MS = 150L;

    /**
     * Tracks whether a press is still waiting for its release.
     */
    private boolean down;
    private long pressedAt;

    public boolean isDown() {
        return down;
    }

    public void press(JumpKeySink sink, long now) {
        // A press while the key is still down would leave the sink with two presses to one release.
        if (down) return;
        sink.press();
        down = true;
        pressedAt = now;
    }

    /** Called every tick: releases the key when its press is over or the host holds. */
    public void service(JumpKeySink sink, boolean hostHeld, long now) {
        // Example: a press at 1000 ms is released by the first service call at 1150 ms or later. A
        // host hold releases it at once.
        if (down && (hostHeld || now - pressedAt >= HOLD_MS)) {
            down = false;
            sink.release();
        }
    }
}
