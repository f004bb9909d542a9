package s1;

/** Holds the jump key down for one press and releases it. */
public final class JumpKeyLatch {
    public boolean isDown() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public void press(JumpKeySink sink, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Called every tick: releases the key when its press is over or the host holds. */
    public void service(JumpKeySink sink, boolean hostHeld, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
