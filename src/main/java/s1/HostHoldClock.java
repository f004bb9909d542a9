package s1;

/** Measures how long a button was held, from successive held/released samples. */
public final class HostHoldClock {
    /**
     * 0 marks that no hold is in progress.
     */
    private long heldSince;

    /** Returns -1 while held, the held duration on release, and 0 if nothing was held. */
    public long advance(boolean held, long now) {
        if (held) {
            if (heldSince == 0L) heldSince = now;
            return -1L;
        }
        if (heldSince == 0L) return 0L;
        long ms = now - heldSince;
        heldSince = 0L;
        // For example, held from 1000 and released at 1250 gives 250. A clock that went backwards
        // gives 0.
        return ms < 0L ? 0L : ms;
    }
}
