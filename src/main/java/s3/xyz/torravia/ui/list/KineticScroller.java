package s3.xyz.torravia.ui.list;

/** Momentum scroller for the panel lists: touch drag + fling, iOS-style overscroll past either
 *  end with a spring back. Position only — the host list owns content/viewport height, feeds raw
 *  drag points and reads {@link #position()} when drawing.
 *
 *  Deterministic: {@link #update} is time-explicit (pass the frame dt) so the motion is reproducible
 *  in tests. Fling velocity comes from a small time-windowed sample of positions fed during the drag.
 */
public final class KineticScroller {

    /** Velocity decay rate while in range. */
    static final float FRICTION = 4f;
    /** Minimum release speed that becomes a fling; slower lifts just stop. */
    static final float MIN_FLING = 60f;
    /** Below this speed a fling comes to rest. */
    static final float STOP_SPEED = 8f;
    /** Spring-back rate into [0, maxScroll] once out of range. */
    static final float SPRING = 14f;
    /** Drag resistance past either end. */
    static final float RUBBER = 0.5f;
    /** Cap on out-of-range travel as a viewport fraction. */
    static final float MAX_OVERSCROLL = 0.25f;
    /** Largest integration step; hitches beyond this can't fling the view off-screen. */
    static final float MAX_STEP = 0.05f;

    /** Velocity is averaged over this trailing window of drag samples (seconds). */
    static final double VELOCITY_WINDOW = 0.1;

    private float position;
    private float velocity;   //position units (px) per second
    private float content;    //content height
    private float viewport;

    private boolean dragging;
    private float lastPointer;
    private float fingerPosition; //unclamped finger-tracked position (before rubber banding)

    /**
     * Ring buffer of the last 8 drag samples; head is the next write index.
     */
    private final double[] sampleT = new double[8];
    private final float[] sampleP = new float[8];
    private int samples;
    private int head;

    private boolean followEnd;
    private boolean pinned;

    /** Opt in stick-to-bottom tracking. After this, content growth keeps the view parked at the
     *  end while the user stands there; scrolling up releases the pin, reaching the end
     *  re-engages it. */
    public void setFollowEnd(boolean on) {
        followEnd = on;
        // Turning follow on only pins if the view already stands at the end.
        pinned = on && atEnd();
    }

    /** Content/viewport heights from the latest layout. While pinned and at rest, the view
     *  snaps to the new end. */
    public void setExtent(float contentHeight, float viewportHeight) {
        // Negative heights clamp to 0 so maxScroll never goes negative.
        content = Math.max(0f, contentHeight);
        viewport = Math.max(0f, viewportHeight);
        // Snaps only when at rest and not overscrolled past the end, so a spring-back or fling
        // isn't interrupted.
        if (followEnd && pinned && !dragging && velocity == 0f
                && position <= maxScroll()) position = maxScroll();
    }

    public float maxScroll() {
        return Math.max(0f, content - viewport);
    }

    /** Current offset; content-top maps to {@code y = -position}. May transiently
     *  sit outside [0, maxScroll] while rubber-banding or springing back. */
    public float position() {
        return position;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** At (or within half a pixel of) the end. */
    public boolean atEnd() {
        // The half-pixel slack absorbs float drift from spring settling.
        return position >= maxScroll() - 0.5f;
    }

    /** True when no touch interacts and no inertia runs — the host can repaint-on-demand. */
    public boolean isIdle() {
        // Overscrolled rest is not idle: the spring still has to run.
        return !dragging && velocity == 0f && position >= 0f && position <= maxScroll();
    }

    /** Finger down at raw {@code pointerY}: grab and stop any coasting. */
    public void touchDown(float pointerY, double t) {
        dragging = true;
        velocity = 0f;
        lastPointer = pointerY;
        // Maps a rubber-banded position back to finger space so a grab mid-overscroll doesn't
        // jump. Example: pos -10 gives finger -20.
        fingerPosition = unRubber(position);
        // Drops samples from earlier drags so a new fling reads only this gesture.
        samples = 0;
        sample(t);
    }

    /** Finger moved: content follows the drag, with rubber banding past the ends.
     *  A NaN pointer holds the position unchanged. */
    public void touchDragged(float pointerY, double t) {
        if (!dragging || Float.isNaN(pointerY)) return;
        // Pointer moving up (smaller y) scrolls forward.
        fingerPosition += lastPointer - pointerY;
        lastPointer = pointerY;
        position = rubber(fingerPosition);
        sample(t);
    }

    /** Finger lifted: a fast enough release becomes a fling, a slower one just stops. */
    public void touchUp(double t) {
        if (!dragging) return;
        dragging = false;
        float v = recentVelocity(t);
        // Example: 50 px/s release stops dead; 80 px/s flings.
        velocity = Math.abs(v) < MIN_FLING ? 0f : v;
        // Lifting at the end re-pins; lifting anywhere else releases the pin.
        if (followEnd) pinned = position >= maxScroll() - 0.5f;
    }

    /** Advance inertia and the spring-back by {@code dt} seconds. */
    public void update(float dt) {
        // Zero, negative and NaN dt are ignored; no motion during a drag.
        if (dragging || !(dt > 0f)) return;
        // Example: a 0.5 s hitch advances only 0.05 s.
        dt = Math.min(dt, MAX_STEP);
        float max = maxScroll();
        if (velocity != 0f) {
            // Out of range, friction is six times stronger so a fling past the end brakes quickly.
            float friction = position < 0f || position > max ? 24f : FRICTION;
            float decay = (float) Math.exp(-friction * dt);
            // Integrates v·e^(-k·t) over dt exactly. Example: v 1000, k 4, dt 0.05 moves about
            // 45.3 px.
            position += velocity * (1f - decay) / friction; // analytic step: exact under any dt
            velocity *= decay;
            float limit = viewport * MAX_OVERSCROLL; // bounds the out-of-range travel
            // Example: viewport 400 allows 100 px past either end before the fling is cut.
            if (position < -limit || position > max + limit) {
                position = Math.max(-limit, Math.min(max + limit, position));
                velocity = 0f;
            }
            if (Math.abs(velocity) < STOP_SPEED) {
                velocity = 0f;
                if (followEnd) pinned = position >= max - 0.5f; // coast landed at end
            }
        }
        // Spring-back only starts after velocity hits 0.
        if (velocity == 0f && (position < 0f || position > max)) {
            float end = position < 0f ? 0f : max; // settle exactly on the content end
            // Exponential approach: each 0.05 s step keeps about half (e^-0.7) of the remaining
            // overshoot.
            position = end + (position - end) * (float) Math.exp(-SPRING * dt);
            if (Math.abs(position - end) < 0.5f) position = end;
        }
    }

    /** Jump-scroll (e.g. from a D-pad action), clamped to the real range; stops any
     *  inertia. */
    public void scrollTo(float y) {
        if (Float.isNaN(y)) return;
        velocity = 0f;
        position = Math.max(0f, Math.min(maxScroll(), y));
        if (followEnd) pinned = atEnd();
    }

    /** Minimal scroll so the content band [top, top+height] is visible.
     *  No-op when already inside the viewport. */
    public void ensureVisible(float top, float height) {
        // Top edge wins when the band is taller than the viewport.
        if (top < position) scrollTo(top);
        else if (top + height > position + viewport) scrollTo(top + height - viewport);
    }

    private float rubber(float finger) {
        float max = maxScroll();
        // Half-strength past either end: finger 40 past the top shows 20.
        if (finger < 0f) return finger * RUBBER;
        if (finger > max) return max + (finger - max) * RUBBER;
        return finger;
    }

    private float unRubber(float pos) {
        float max = maxScroll();
        // Exact inverse of rubber() for RUBBER 0.5.
        if (pos < 0f) return pos / RUBBER;
        if (pos > max) return max + (pos - max) / RUBBER;
        return pos;
    }

    private void sample(double t) {
        sampleT[head] = t;
        sampleP[head] = position;
        head = (head + 1) % sampleT.length;
        // Counts up to the buffer size, then older entries are overwritten.
        if (samples < sampleT.length) samples++;
    }

    /** Position velocity from the drag samples within {@link #VELOCITY_WINDOW} of {@code now};
     *  a finger that stopped just before lift has aged out and reads as 0. */
    private float recentVelocity(double now) {
        int newest = (head - 1 + sampleT.length) % sampleT.length;
        // Also returns 0 for NaN times, which fail this comparison.
        if (!(now - sampleT[newest] <= VELOCITY_WINDOW)) return 0f;
        int oldest = newest;
        // Walks backward from newest, stopping at the first sample older than the window.
        for (int k = 1; k < samples; k++) {
            int i = (newest - k + sampleT.length) % sampleT.length;
            if (now - sampleT[i] > VELOCITY_WINDOW) break;
            oldest = i;
        }
        double dt = sampleT[newest] - sampleT[oldest];
        // A single in-window sample or equal timestamps give zero velocity instead of dividing by
        // zero.
        return dt <= 0 ? 0f : (float) ((sampleP[newest] - sampleP[oldest]) / dt);
    }
}
