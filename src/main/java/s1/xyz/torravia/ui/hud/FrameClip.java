/*
 * Describes an immutable animation as a list of atlas cell indices, each shown for a number of
 * milliseconds, and maps elapsed time to a frame. A looping clip wraps elapsed time by the total
 * duration. A non-looping clip holds its last frame once the total has passed. The constructor
 * checks that the inputs are consistent and copies the arrays, so later changes by the caller do
 * not affect the clip.
 */
package s1.xyz.torravia.ui.hud;

import java.util.Arrays;

public final class FrameClip {

    private final int[] cells;
    private final int[] durationsMs;
    private final boolean loop;
    private final long totalMs;

    public FrameClip(int[] cells, int[] durationsMs, boolean loop) {
        if (cells.length == 0) {
            throw new IllegalArgumentException("clip has no frames");
        }
        if (durationsMs.length != cells.length) {
            throw new IllegalArgumentException(
                    "clip has " + cells.length + " frames but " + durationsMs.length + " durations");
        }
        // Every duration is at least 1 ms, so `totalMs` is always positive and the modulo in
        // `frameAt` never divides by zero.
        long total = 0;
        for (int d : durationsMs) {
            if (d <= 0) {
                throw new IllegalArgumentException("frame duration must be > 0: " + d);
            }
            total += d;
        }
        this.cells = cells.clone();
        this.durationsMs = durationsMs.clone();
        this.loop = loop;
        this.totalMs = total;
    }

    public static FrameClip still(int cell) {
        // A one-frame clip with a nominal 1 ms duration. It does not loop, so `finishedAt` is true
        // from 1 ms onward.
        return new FrameClip(new int[] { cell }, new int[] { 1 }, false);
    }

    /**
     * The cells are reversed but the durations are not. The caller supplies new durations, and
     * there must be exactly one per frame or the constructor throws.
     */
    public FrameClip reversed(int[] durationsMs, boolean loop) {
        int[] rev = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            rev[i] = cells[cells.length - 1 - i];
        }
        return new FrameClip(rev, durationsMs, loop);
    }

    public int frameCount() {
        return cells.length;
    }

    public long totalMs() {
        return totalMs;
    }

    public boolean loops() {
        return loop;
    }

    public int cell(int frame) {
        return cells[frame];
    }

    /**
     * The frame's duration is subtracted from the wrapped time until the remainder fits in a
     * frame. For example, with durations {100, 50, 200} and looping on, an elapsed time of 120
     * gives frame 1, and 400 wraps to 50, which gives frame 0.
     */
    public int frameAt(long elapsedMs) {
        if (elapsedMs <= 0) {
            return 0;
        }
        long t = elapsedMs;
        if (loop) {
            t %= totalMs;
        } else if (t >= totalMs) {
            return cells.length - 1;
        }
        for (int i = 0; i < durationsMs.length; i++) {
            if (t < durationsMs[i]) {
                return i;
            }
            t -= durationsMs[i];
        }
        // Only reached if the subtraction loop runs past every frame. The last frame is returned
        // in that case.
        return cells.length - 1;
    }

    public int cellAt(long elapsedMs) {
        return cells[frameAt(elapsedMs)];
    }

    public boolean finishedAt(long elapsedMs) {
        // Always false for a looping clip.
        return !loop && elapsedMs >= totalMs;
    }

    /**
     * Adds the durations of the frames before `frame`. Passing `frameCount()` gives `totalMs`, and
     * a larger value throws.
     */
    public long startOf(int frame) {
        long t = 0;
        for (int i = 0; i < frame; i++) {
            t += durationsMs[i];
        }
        return t;
    }

    public int frameOfCell(int cell) {
        // Returns the first frame that shows this cell, or -1 if no frame uses it.
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == cell) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "FrameClip" + Arrays.toString(cells) + Arrays.toString(durationsMs) + (loop ? " loop" : "");
    }
}
