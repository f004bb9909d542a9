/*
 * Describes a sprite animation as parallel arrays of grid cell indices and per-frame durations in
 * milliseconds, validated and copied at construction so an instance never changes afterwards.
 * Callers map an elapsed time to a frame with frameAt or cellAt; looping clips wrap that time by
 * the total length, while one-shot clips hold their last frame and report finishedAt.
 */
package s2.xyz.torravia.ui.hud;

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
        // Summed as a long so many long durations cannot overflow; because every duration is
        // positive, totalMs is at least the frame count and never zero, which the modulo in
        // frameAt relies on.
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
        return new FrameClip(new int[] {cell}, new int[] {1}, false);
    }

    /**
     * The new durations must match the frame count or the constructor throws.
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

    public int frameAt(long elapsedMs) {
        if (elapsedMs <= 0) {
            return 0;
        }
        long t = elapsedMs;
        // Example: durations {100, 50}; looping at 170 ms gives t = 20 and frame 0, while one-shot
        // at 170 ms returns the last frame.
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
        return cells.length - 1;
    }

    public int cellAt(long elapsedMs) {
        return cells[frameAt(elapsedMs)];
    }

    public boolean finishedAt(long elapsedMs) {
        return !loop && elapsedMs >= totalMs;
    }

    /** Start time (ms from the clip's origin) of the given frame. */
    public long startOf(int frame) {
        long t = 0;
        for (int i = 0; i < frame; i++) {
            t += durationsMs[i];
        }
        return t;
    }

    /** Frame index showing the given cell, or -1. */
    public int frameOfCell(int cell) {
        // Returns the first matching frame when a cell repeats.
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == cell) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "FrameClip" + Arrays.toString(cells) + Arrays.toString(durationsMs)
                + (loop ? " loop" : "");
    }
}
