package s1.xyz.torravia.ui.list;

/**
 * Touch scrolling for a text list with a rubber band past either end.
 *
 * A finger drag scrolls one-for-one inside the content range and at half rate past either
 * end. On release, the recent drag velocity (if fast enough) becomes a fling that decays
 * exponentially; friction is much stronger while outside the range, and a fling that
 * overshoots by more than a quarter viewport is stopped there. Once still and outside the
 * range, the position springs back exponentially to the nearest end.
 *
 * Pure model: {@link #update} advances by an explicit dt, so it is frame-rate independent
 * and unit testable without a device.
 */
public final class KineticScroller {
    static final float FRICTION = 4f;      // fling decay rate inside the range
    static final float SPRING = 14f;       // return rate past either end
    static final float RUBBER = 0.5f;              // drag rate past either end
    static final float MAX_OVERSCROLL = 0.25f;     // fraction of the viewport
    /**
     * Longest simulated step, in seconds; a long frame gap is replayed as at most 0.05 s so the
     * fling cannot jump.
     */
    static final float MAX_STEP = 0.05f;
    static final double VELOCITY_WINDOW = 0.1;     // seconds behind touch-up
    // releases slower than this do not fling.
    static final float MIN_FLING = 60f;
    // a fling slower than this stops.
    static final float STOP_SPEED = 8f;

    private float position;
    private float velocity;
    private float content, viewport;
    private boolean dragging;
    private float lastPointer;
    /** Finger position without the rubber band - what drag deltas accumulate
     *  into; the rubber band is applied to produce {@code position} every move. */
    private float fingerPosition;

    // ring buffer: velocity = displacement across the samples still inside the window.
    private final double[] sampleT = new double[8];
    private final float[] sampleP = new float[8];
    /**
     * samples counts the valid entries, up to 8; head is the next write index.
     */
    private int samples, head;

    /** When on, the scroller stays pinned to the end while the content changes, as long
     *  as it was at the end. */
    private boolean followEnd;
    /** True while pinned to the end. */
    private boolean pinned;

    /**
     * Turning follow on only pins if the view is already at the end at that moment.
     */
    public void setFollowEnd(boolean on) { followEnd = on; pinned = on && atEnd(); }

    public void setExtent(float contentHeight, float viewportHeight) {
        this.content = Math.max(0, contentHeight);
        this.viewport = Math.max(0, viewportHeight);
        // keep a pinned, resting view at the end of the new extent.
        if (followEnd && pinned && !dragging && velocity == 0 && position <= maxScroll()) {
            position = maxScroll();
        }
    }

    /**
     * Content shorter than the viewport gives 0, so the list cannot scroll.
     */
    public float maxScroll() { return Math.max(0, content - viewport); }

    public float position() { return position; }

    public boolean isDragging() { return dragging; }

    /**
     * A 0.5 px tolerance, so a position that has snapped near the end still counts as at the end.
     */
    public boolean atEnd() { return position >= maxScroll() - 0.5f; }

    public boolean isIdle() {
        // Overscrolled positions are not idle even with zero velocity, because the spring is still
        // pending.
        return !dragging && velocity == 0 && position >= 0 && position <= maxScroll();
    }

    public void touchDown(float pointerY, double timeSeconds) {
        dragging = true;
        velocity = 0;
        lastPointer = pointerY;
        // Grabbing mid-overscroll converts back to finger space, so the next move continues from
        // where the content is drawn.
        fingerPosition = unRubber(position);
        // Resetting the buffer keeps samples from an earlier drag out of the release velocity.
        samples = 0;
        sample(timeSeconds);
    }

    public void touchDragged(float pointerY, double timeSeconds) {
        if (!dragging || Float.isNaN(pointerY)) return;
        // Pointer up the screen (smaller Y) scrolls the content forward.
        fingerPosition += lastPointer - pointerY;
        lastPointer = pointerY;
        position = rubber(fingerPosition);
        sample(timeSeconds);
    }

    public void touchUp(double timeSeconds) {
        if (!dragging) return;
        dragging = false;
        float v = recentVelocity(timeSeconds);
        // For example a release at 50 px/s is below MIN_FLING (60), so it stops dead and does not
        // fling.
        velocity = Math.abs(v) < MIN_FLING ? 0 : v;
        if (followEnd) pinned = position >= maxScroll() - 0.5f;
    }

    /** Advance the simulation by dt seconds (clamped to MAX_STEP; 0/negative does
     *  nothing). */
    public void update(float dt) {
        // The !(dt > 0) test also rejects NaN.
        if (dragging || !(dt > 0)) return;
        dt = Math.min(dt, MAX_STEP);
        float max = maxScroll();
        if (velocity != 0) {
            // exponential fling decay; past either end the friction is six times stronger.
            boolean rolledBack = position < 0 || position > max;
            // Past either end the friction is 24, so the fling dies about six times faster.
            float friction = rolledBack ? FRICTION * 6f : FRICTION;
            float e = (float) Math.exp(-friction * dt);
            // This is the exact integral of the decaying velocity over dt, not velocity times dt,
            // so the distance does not depend on step size.
            position += velocity * (1 - e) / friction;
            velocity *= e;
            float limit = viewport * MAX_OVERSCROLL;
            // For example with a viewport of 400 the fling cannot go beyond 100 px past either
            // end.
            if (position < -limit || position > max + limit) {
                position = Math.max(-limit, Math.min(max + limit, position));
                velocity = 0;
            }
            // Decay alone never reaches zero, so this threshold ends the fling.
            if (Math.abs(velocity) < STOP_SPEED) {
                velocity = 0;
                if (followEnd) pinned = position >= max - 0.5f;
            }
        }
        // Runs in the same step as a fling that just stopped, so the spring-back starts right
        // away.
        if (velocity == 0 && (position < 0 || position > max)) {
            // spring back toward the nearest end, snapping inside 0.5 px.
            float limit = position < 0 ? 0 : max;
            // Each step keeps exp(-14*dt) of the overshoot; for dt 0.016 that is about 0.8.
            position = limit + (position - limit) * (float) Math.exp(-SPRING * dt);
            if (Math.abs(position - limit) < 0.5f) position = limit;
        }
    }

    /** Direct set (keyboard / programmatic); no overscroll, no inertia. */
    public void scrollTo(float y) {
        if (Float.isNaN(y)) return;
        velocity = 0;
        position = Math.max(0, Math.min(maxScroll(), y));
        if (followEnd) pinned = atEnd();
    }

    /** Scroll just enough that [top, top+height) is inside the viewport. */
    public void ensureVisible(float top, float height) {
        // An item taller than the viewport aligns its top, because the first branch wins.
        if (top < position) scrollTo(top);
        else if (top + height > position + viewport) scrollTo(top + height - viewport);
    }

    /** Rubber band: finger positions past either end are scaled by RUBBER; identity
     *  inside the range. */
    private float rubber(float finger) {
        float max = maxScroll();
        float out = finger;
        // For example with max 500, a finger at -40 draws at -20 and a finger at 540 draws at 520.
        if (finger < 0) out = finger * RUBBER;
        else if (finger > max) out = max + (finger - max) * RUBBER;
        return out;
    }

    /** Inverse of {@link #rubber}: maps the current position back to the finger space
     *  the drag accumulates in. */
    private float unRubber(float pos) {
        float max = maxScroll();
        if (pos < 0) return pos / RUBBER;
        if (pos > max) return max + (pos - max) / RUBBER;
        return pos;
    }

    private void sample(double t) {
        sampleT[head] = t;
        sampleP[head] = position;
        head = (head + 1) % sampleT.length;
        if (samples < sampleT.length) samples++;
    }

    private float recentVelocity(double now) {
        int newestIndex = (head - 1 + sampleT.length) % sampleT.length;
        // A pause longer than 0.1 s before release yields no fling; the negated test also rejects
        // NaN times.
        if (!(now - sampleT[newestIndex] <= VELOCITY_WINDOW)) return 0;
        int oldestIndex = newestIndex;
        // The walk stops at the first sample older than the window, so at most 8 samples are used
        // and equal timestamps give 0.
        for (int i = 1; i < samples; i++) {
            int idx = (newestIndex - i + sampleT.length) % sampleT.length;
            if (now - sampleT[idx] > VELOCITY_WINDOW) break;
            oldestIndex = idx;
        }
        // This divides by the span in seconds, so the velocity is in px/s.
        double dt = sampleT[newestIndex] - sampleT[oldestIndex];
        return dt <= 0 ? 0 : (float) ((sampleP[newestIndex] - sampleP[oldestIndex]) / dt);
    }
}
