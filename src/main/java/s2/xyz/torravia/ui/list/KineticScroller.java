package s2.xyz.torravia.ui.list;

/**
 * Pure vertical scroller model — content height, viewport height, position,
 * release velocity, friction and rubber-band. No libGDX types; a test can
 * drive it tick by tick.
 *
 * <p>The caller owns tap-vs-drag discrimination and only forwards touches it
 * treats as drags.
 */
public final class KineticScroller {

    /** Deceleration, 1/s — coasting decays to ~2% over a second. */
    static final float FRICTION = 4f;
    /** Releases slower than this never coast. */
    static final float MIN_FLING = 60f;
    /** Below this speed a coast stops. */
    static final float STOP_SPEED = 8f;
    /** Snap-back spring, 1/s. */
    static final float SPRING = 14f;
    /** Drag resistance past either edge — (pos - edge) moves at this fraction (rubber band). */
    static final float RUBBER = 0.5f;
    /** Overscroll cap for a coast, in viewport heights. */
    static final float MAX_OVERSCROLL = 0.25f;
    /** Largest time step per update; longer frames are clamped to it. */
    static final float MAX_STEP = 0.05f;
    /** Release-velocity sample window, clock seconds. */
    static final double VELOCITY_WINDOW = 0.1;

    private float position;            // content px at the viewport top
    private float velocity;
    private float content;
    private float viewport;

    private boolean dragging;
    private float lastPointer;
    /** The drag position the (possibly rubber-banded) {@link #position} is derived from. */
    private float fingerPosition;

    // sampled drag positions for release velocity: circular buffer, oldest overwritten.
    private final double[] sampleT = new double[8];
    private final float[] sampleP = new float[8];
    private int samples;
    private int head;

    private boolean followEnd;
    private boolean pinned;

    /**
     * Follow-end mode (chat): while pinned at the end, growing content keeps the view at
     * the end ({@link #setExtent} re-clamps); a scrolled-up user is left alone. The pinned
     * state is refreshed on release, when a coast stops, and through {@link #scrollTo}.
     */
    public void setFollowEnd(boolean on) {
        followEnd = on;
        // Pinned only if the view is at the end when follow mode is turned on.
        pinned = on && atEnd();
    }

    /** Updates the content and viewport heights; in follow mode a pinned, settled view moves to the end. */
    public void setExtent(float contentHeight, float viewportHeight) {
        content = Math.max(0f, contentHeight);
        viewport = Math.max(0f, viewportHeight);
        // Only a settled, in-range view is moved; a drag, coast or overscroll is left for its own
        // logic to finish.
        if (followEnd && pinned && !dragging && velocity == 0f && position <= maxScroll())
            position = maxScroll();
    }

    public float maxScroll() {
        // Content shorter than the viewport gives 0, so it cannot scroll.
        return Math.max(0f, content - viewport);
    }

    public float position() {
        return position;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** At the end within half a pixel. */
    public boolean atEnd() {
        // The half-pixel slack absorbs float rounding from the decay and spring steps.
        return position >= maxScroll() - 0.5f;
    }

    /** Settled in range — no drag, no coast, no overscroll. */
    public boolean isIdle() {
        return !dragging && velocity == 0f && position >= 0f && position <= maxScroll();
    }

    /** Stops any coast and anchors a drag: further {@link #touchDragged}
     *  calls move the content one-to-one with {@code pointerY}. */
    public void touchDown(float pointerY, double t) {
        dragging = true;
        velocity = 0f;
        lastPointer = pointerY;
        // The finger position is recovered from the painted one, so grabbing mid-overscroll does
        // not jump.
        fingerPosition = unRubber(position);
        // The old samples are dropped so this drag's velocity is not mixed with the last one.
        samples = 0;
        sample(t);
    }

    public void touchDragged(float pointerY, double t) {
        // A NaN pointer is ignored; it would otherwise poison fingerPosition for the rest of the
        // drag.
        if (!dragging || Float.isNaN(pointerY)) return;
        // moving the pointer up scrolls down; past the edges the position
        // answers at the rubber fraction.
        fingerPosition += lastPointer - pointerY;
        lastPointer = pointerY;
        position = rubber(fingerPosition);
        sample(t);
    }

    /** Releases the drag; a fast-enough release coasts on, a slow one settles. */
    public void touchUp(double t) {
        if (!dragging) return;
        dragging = false;
        float v = recentVelocity(t);
        // A slow release does not coast; update's spring still eases any overscroll back.
        velocity = Math.abs(v) < MIN_FLING ? 0f : v;
        if (followEnd) pinned = position >= maxScroll() - 0.5f;
    }

    /**
     * Advances the model dt seconds (clamped to {@link #MAX_STEP}): integrates the
     * coast with exponential decay and eases any overscroll back to the nearest edge.
     */
    public void update(float dt) {
        // A zero, negative or NaN dt does nothing; the negated comparison also catches NaN.
        if (dragging || !(dt > 0f)) return;
        // Clamping the step keeps a long frame from throwing a coast or spring past its target.
        dt = Math.min(dt, MAX_STEP);
        float max = maxScroll();

        if (velocity != 0f) {
            // decay faster out of range so an overscroll coast terminates
            float friction = (position < 0f || position > max) ? FRICTION * 6f : FRICTION;
            float decay = (float) Math.exp(-friction * dt);
            // The exact integral of an exponentially decaying speed, so the distance does not
            // depend on the frame rate; v=1000, f=4, dt=0.05 moves about 45.3 px.
            position += velocity * (1f - decay) / friction;  // ∫ v₀·e^(-f·t) dt
            velocity *= decay;
            // a coast past the overscroll cap stops at the cap
            float limit = viewport * MAX_OVERSCROLL;
            if (position < -limit || position > max + limit) {
                position = Math.max(-limit, Math.min(max + limit, position));
                velocity = 0f;
            }
            if (Math.abs(velocity) < STOP_SPEED) {
                velocity = 0f;
                if (followEnd) pinned = position >= max - 0.5f;
            }
        }
        if (velocity == 0f && (position < 0f || position > max)) {
            float end = position < 0f ? 0f : max;
            // The gap shrinks by exp(-14·dt) each step, about 50% per 0.05 s.
            position = end + (position - end) * (float) Math.exp(-SPRING * dt);
            // Snaps home once within half a pixel, since exponential easing never reaches the edge
            // exactly.
            if (Math.abs(position - end) < 0.5f) position = end;
        }
    }

    /** Jumps to {@code y}, clamped; kills any momentum. A NaN target is ignored. */
    public void scrollTo(float y) {
        if (Float.isNaN(y)) return;
        velocity = 0f;
        // scrollTo never leaves an overscroll, since the target is clamped to 0..maxScroll.
        position = Math.max(0f, Math.min(maxScroll(), y));
        if (followEnd) pinned = atEnd();
    }

    /** Scrolls the minimum distance so [top, top+height) is in view. */
    public void ensureVisible(float top, float height) {
        if (top < position) scrollTo(top);
        else if (top + height > position + viewport) scrollTo(top + height - viewport);
    }

    private float rubber(float finger) {
        float max = maxScroll();
        if (finger < 0f) return finger * RUBBER;
        // Past the end only the excess is halved; e.g. max 500, finger 540 paints 520.
        if (finger > max) return max + (finger - max) * RUBBER;
        return finger;
    }

    /** Inverse of {@link #rubber} — where the finger is, given where we painted. */
    private float unRubber(float pos) {
        float max = maxScroll();
        if (pos < 0f) return pos / RUBBER;
        // Exact inverse of rubber: painted 520 with max 500 gives finger 540.
        if (pos > max) return max + (pos - max) / RUBBER;
        return pos;
    }

    private void sample(double t) {
        sampleT[head] = t;
        // The painted, rubber-banded position is sampled, so a fling from overscroll carries the
        // damped speed.
        sampleP[head] = position;
        head = (head + 1) % sampleT.length;
        if (samples < sampleT.length) samples++;
    }

    /**
     * Average velocity over the trailing {@link #VELOCITY_WINDOW}: the newest
     * sample against the oldest one still inside it. Zero if the newest sample is
     * already outside the window (the finger rested before lifting), with a single
     * sample, or with a non-positive time span.
     */
    private float recentVelocity(double now) {
        int newest = (head - 1 + sampleT.length) % sampleT.length;
        // The negated form also returns 0 if the timestamp is NaN.
        if (!(now - sampleT[newest] <= VELOCITY_WINDOW)) return 0f;  // finger rested before lifting: no fling
        int oldest = newest;
        // Walks back only over valid samples, newest first, stopping at the first one older than
        // the window.
        for (int k = 1; k < samples; k++) {
            int i = (newest - k + sampleT.length) % sampleT.length;
            if (now - sampleT[i] > VELOCITY_WINDOW) break;
            oldest = i;
        }
        double dt = sampleT[newest] - sampleT[oldest];
        // Two samples at the same time would divide by zero, so they give no fling.
        return dt <= 0d ? 0f : (float) ((sampleP[newest] - sampleP[oldest]) / dt);
    }
}
