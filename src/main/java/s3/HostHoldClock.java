package s3;

/**
 * Measures how long a key was held, fed one "held" observation per tick.
 */
public final class HostHoldClock {

    /**
     * Zero means "not held".
     */
    private long heldSince;

    /**
     * Feed this tick's "currently held" observation and the clock.
     *
     * @return the held duration in ms on the tick the key comes up,
     *         {@code -1} while it is still held, or {@code 0} while it is not pressed
     */
    public long advance(boolean held, long now) {
        if (held) {
            // Only the first held tick records the start, so later held ticks keep the original
            // time.
            if (heldSince == 0L) {
                heldSince = now;
            }
            return -1L;
        }
        if (heldSince == 0L) {
            return 0L;
        }
        long duration = now - heldSince;
        heldSince = 0L;
        // If the clock went backwards, the result is 0 instead of a negative duration.
        return duration < 0L ? 0L : duration;
    }
}
