package s2.xyz.torravia.ui.hud;

/**
 * Drives the action-button press animation:
 * <ul>
 *   <li>press → run the <b>press</b> clip, staying in the press phase for as
 *       long as the button is held;</li>
 *   <li>release → run the <b>release</b> clip once, then go back to idle.</li>
 * </ul>
 *
 * <p>Clips are sampled from {@link #cell()} on an <b>injected monotonic clock</b>
 * rather than a frame counter. Switching phase mid-clip <em>hands off</em> instead
 * of jumping: the next clip starts from the cell the previous one was showing —
 * see {@link #enter(Phase, FrameClip, int)}.
 *
 * <p>{@link #update} is cheap and idempotent for a repeated {@code held} value, so a
 * held key is simply re-asserted per tick; a tap that opens and closes between two
 * ticks is missed. No libGDX types — it can be tested with a plain long clock.
 */
public final class PressAnimator {

    public enum Phase { IDLE, PRESS, RELEASE }

    private final FrameClip press;
    private final FrameClip release;

    private Phase phase = Phase.IDLE;
    private long startMs;          // clock time the current clip began
    private long nowMs;            // latest injected time (monotonic)

    public PressAnimator(FrameClip press, FrameClip release) {
        // The state machine waits on finishedAt to leave RELEASE, and PRESS holds on the last
        // cell, so a looping clip would never settle.
        if (press.loops() || release.loops()) {
            throw new IllegalArgumentException("press/release must not loop");
        }
        this.press = press;
        this.release = release;
    }

    /**
     * Advances the state machine to {@code nowMs} using the current {@code held} input.
     * A regressing {@code nowMs} is clamped forward. {@code visible} says whether the
     * panel is on screen — if not, the animation goes straight to {@link Phase#IDLE}.
     */
    public void update(boolean held, boolean visible, long nowMs) {
        // The clock only moves forward; an older time is ignored so clip offsets never go
        // negative.
        this.nowMs = Math.max(this.nowMs, nowMs);
        if (!visible) {
            // Hiding the panel drops any clip at once without playing the release, so a re-shown
            // panel starts clean.
            phase = Phase.IDLE;
            return;
        }
        switch (phase) {
            case IDLE:
                if (held) enter(Phase.PRESS, press, 0);
                break;
            case PRESS:
                // The release starts at the frame showing the press cell at the moment of letting
                // go, so there is no visible jump.
                if (!held) enter(Phase.RELEASE, release, press.cellAt(this.nowMs - startMs)); // hand off at the released-at cell
                break;
            case RELEASE:
                if (held) {
                    // A re-press during release resumes the press clip from the release's current
                    // cell rather than restarting it at frame 0.
                    enter(Phase.PRESS, press, release.cellAt(this.nowMs - startMs)); // re-press mid-release → resume at the release's current cell
                } else if (release.finishedAt(this.nowMs - startMs)) {
                    // Staying held in PRESS never ends on its own; only RELEASE times out back to
                    // IDLE.
                    phase = Phase.IDLE;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Arms {@code next} mid-clip: {@code startMs} is back-dated so {@code clip} resumes at
     * the frame showing {@code fromCell}; a {@code fromCell} not in {@code clip} clamps to
     * its first frame.
     */
    private void enter(Phase next, FrameClip clip, int fromCell) {
        // frameOfCell is clamped at 0, so a cell the clip lacks, including -1, starts from the
        // first frame.
        int frame = Math.max(0, clip.frameOfCell(fromCell));
        phase = next;
        // Start time is back-dated: if the frame begins 80 ms into the clip, startMs = now - 80
        // and the clip is sampled from there.
        startMs = nowMs - clip.startOf(frame);
    }

    public Phase phase() {
        return phase;
    }

    /** The atlas cell for the current phase at the last injected time; -1 when idle. */
    public int cell() {
        switch (phase) {
            // Sampled from the last injected time, so cell() stays stable between update calls.
            case PRESS:   return press.cellAt(nowMs - startMs);
            case RELEASE: return release.cellAt(nowMs - startMs);
            default:      return -1;
        }
    }
}
