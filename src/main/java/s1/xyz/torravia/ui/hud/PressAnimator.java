package s1.xyz.torravia.ui.hud;

/**
 * Drives the press / release clips of a slot. States: IDLE / PRESS / RELEASE.
 *   - down while IDLE: start PRESS from its first frame.
 *   - up while PRESS: hand off to RELEASE at the current cell.
 *   - down while RELEASE: hand back to PRESS at the current cell.
 *   - up while RELEASE: let it finish; once finished -> IDLE.
 *   - not visible: straight back to IDLE.
 *
 * Wall-clock based (millis), so steps are frame-rate independent.
 */
public final class PressAnimator {
    public enum Phase { IDLE, PRESS, RELEASE }

    private final FrameClip press;
    private final FrameClip release;

    private Phase phase = Phase.IDLE;
    private long startMs;       // origin of the current phase's frame 0 (wall clock)
    private long nowMs;         // last wall clock seen

    public PressAnimator(FrameClip press, FrameClip release) {
        // The RELEASE to IDLE step depends on finishedAt becoming true, so a looping clip could
        // keep a slot out of IDLE forever.
        if (press.loops() || release.loops()) {
            throw new IllegalArgumentException("press/release must not loop");
        }
        this.press = press;
        this.release = release;
    }

    public void update(boolean down, boolean show, long nowMs) {
        // A clock sample that goes backwards is ignored, so nowMs - startMs never shrinks within a
        // phase.
        this.nowMs = Math.max(this.nowMs, nowMs); // monotonic; 0 before the first sample
        // Hiding resets straight to IDLE without a release, so showing the slot again with the
        // button down starts PRESS from frame 0.
        if (!show) { phase = Phase.IDLE; return; }

        switch (phase) {
            case IDLE:
                if (down) enter(Phase.PRESS, press, 0);
                break;
            case PRESS:
                if (!down) {
                    // released while pressing -> release continues from the current cell.
                    enter(Phase.RELEASE, release, press.cellAt(this.nowMs - startMs));
                }
                break;
            case RELEASE:
                if (down) {
                    // re-pressed mid-release -> press resumes from the current cell.
                    enter(Phase.PRESS, press, release.cellAt(this.nowMs - startMs));
                } else if (release.finishedAt(this.nowMs - startMs)) {
                    // While RELEASE is still running, down is checked first, so a re-press always
                    // wins over finishing.
                    phase = Phase.IDLE;
                }
                break;
        }
    }

    /** Hand-off: continue `clip` so it appears at the frame showing cell `fromCell`. */
    private void enter(Phase next, FrameClip clip, int fromCell) {
        // A cell the clip does not contain falls back to frame 0; this assumes frameOfCell returns
        // a negative value for it.
        int frame = Math.max(0, clip.frameOfCell(fromCell));
        phase = next;
        // startMs is moved back by that frame's start offset. For example, if the frame starts 40
        // ms into the clip and nowMs is 1000, startMs becomes 960.
        startMs = nowMs - clip.startOf(frame);
    }

    public Phase phase() { return phase; }

    /** Cell to draw while not IDLE; -1 while IDLE (caller draws the plain slot). */
    public int cell() {
        switch (phase) {
            // The cell is recomputed from the stored clock, so it reflects the last update and not
            // real time.
            case PRESS: return press.cellAt(nowMs - startMs);
            case RELEASE: return release.cellAt(nowMs - startMs);
            default: return -1;
        }
    }
}
