package s3.xyz.torravia.ui.hud;

/** Per-button press/release clip sequencer for the HUD's stepped buttons.
 *
 *  While held, the press clip plays once; on letting go the release clip plays once and the
 *  button returns to idle when it finishes. Switching mid-clip resumes the other clip at the
 *  matching cell.
 *
 *  Settable clock: {@link #update} never reads wall time so the state machine is fully testable. */
public final class PressAnimator {

    public enum Phase { IDLE, PRESS, RELEASE }

    private final FrameClip press;
    private final FrameClip release;

    private Phase phase = Phase.IDLE;
    private long startMs;
    private long nowMs;

    /** Both clips must be one-shot. */
    public PressAnimator(FrameClip press, FrameClip release) {
        // A looping clip never finishes, so RELEASE would never return to IDLE.
        if (press.loops() || release.loops())
            throw new IllegalArgumentException("press/release must not loop");
        this.press = press;
        this.release = release;
    }

    /** Drive one frame. {@code held}: the button is currently pressed.
     *  The internal clock never goes backwards, whatever {@code nowMs} the caller passes. */
    public void update(boolean held, boolean visible, long nowMs) {
        // Example: calls with 100 then 90 keep the clock at 100, so elapsed time never turns
        // negative.
        this.nowMs = Math.max(this.nowMs, nowMs);
        // Hiding resets to idle at once, with no release clip; the next visible press starts from
        // cell 0.
        if (!visible) { phase = Phase.IDLE; return; }
        switch (phase) {
            case IDLE -> {
                if (held) enter(Phase.PRESS, press, 0);
            }
            case PRESS -> {
                // Releasing mid-press opens the release clip at the cell currently shown, so the
                // art doesn't jump.
                if (!held) enter(Phase.RELEASE, release, press.cellAt(this.nowMs - startMs));
            }
            case RELEASE -> {
                // Re-pressing during release resumes press at the shown cell; the release clip is
                // not finished first.
                if (held) enter(Phase.PRESS, press, release.cellAt(this.nowMs - startMs));
                else if (release.finishedAt(this.nowMs - startMs)) phase = Phase.IDLE;
            }
        }
    }

    /** Open a clip mid-flight: set the start time so the clip resumes at the frame showing
     *  {@code fromCell} (or its first frame when that cell isn't in the clip). */
    private void enter(Phase next, FrameClip clip, int fromCell) {
        // A cell missing from the target clip (frameOfCell below 0) falls back to frame 0.
        int frame = Math.max(0, clip.frameOfCell(fromCell));
        phase = next;
        // Back-dates the start so elapsed time equals the frame's start offset. Example: now 500,
        // frame start 80 gives startMs 420.
        startMs = nowMs - clip.startOf(frame);
    }

    public Phase phase() { return phase; }

    /** Current sheet cell, or {@code -1} when idle. */
    public int cell() {
        // Reads the clock stored by the last update, so call update before cell within a frame.
        return switch (phase) {
            case PRESS -> press.cellAt(nowMs - startMs);
            case RELEASE -> release.cellAt(nowMs - startMs);
            case IDLE -> -1;
        };
    }
}
