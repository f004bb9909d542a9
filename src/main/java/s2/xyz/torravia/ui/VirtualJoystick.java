package s2.xyz.torravia.ui;

/**
 * Virtual joystick: map a normalized stick offset [-1..1] to held D-pad key
 * codes and emit press/release edges on direction change. Pure — no MIDP
 * imports; the caller uses {@link #move(float,float)} / {@link #release()}
 * and receives the transitions through {@link Keys}.
 */
public final class VirtualJoystick {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Offsets inside this radius (normalized) produce no direction. */
    public static final float DEAD_ZONE = 0.30f;

    /** Sink for synthetic key edges. */
    public interface Keys {
        void press(int keyCode);
        void release(int keyCode);
    }

    // 8 sectors of 45deg each, starting at +x and following atan2(ny, nx).
    private static final int[][] SECTOR_KEYS = new int[][]{
        /* E  */ {RIGHT},
        /* NE */ {UP, RIGHT},
        /* N  */ {UP},
        /* NW */ {UP, LEFT},
        /* W  */ {LEFT},
        /* SW */ {DOWN, LEFT},
        /* S  */ {DOWN},
        /* SE */ {DOWN, RIGHT},
    };

    private static final int[] NONE = new int[0];

    private final Keys keys;
    private int[] held = NONE;

    public VirtualJoystick(Keys keys) {
        this.keys = keys;
    }

    /** Update from a stick offset: nx,ny in [-1,1]. */
    public void move(float nx, float ny) {
        // Compares against a shared sector array, so neither array may be modified.
        int[] want = keysFor(nx, ny);
        // Release held keys not wanted now, then press newly wanted ones.
        for (int k : held) {
            if (!contains(want, k)) keys.release(k);
        }
        for (int k : want) {
            if (!contains(held, k)) keys.press(k);
        }
        // held then points to a shared table row, so held() clones it before handing it out.
        held = want;
    }

    /** Stylus up / outside: release everything and centre. */
    public void release() {
        // Safe to call repeatedly: after the first call held is empty and no further releases are
        // sent.
        for (int k : held) keys.release(k);
        held = NONE;
    }

    /** Currently held key codes (test/inspection). */
    public int[] held() {
        return (int[]) held.clone();
    }

    /** Pure mapping: normalized offset -> held key codes (no edges, no IO). */
    static int[] keysFor(float nx, float ny) {
        // Squared radius against the squared dead zone (0.3 * 0.3).
        if (nx * nx + ny * ny < 0.09f) return NONE; // also covers nx==ny==0
        double angDeg = Math.toDegrees(Math.atan2(ny, nx)); // -180..180, 0 = +x
        // 45deg sectors centred on each direction
        int s = (int) Math.floor((angDeg + 22.5) / 45.0);
        // Wraps negative and 180deg indices into 0..7; -170deg gives -4, which becomes 4 (W).
        s = ((s % 8) + 8) % 8;
        return SECTOR_KEYS[s];
    }

    private static boolean contains(int[] arr, int v) {
        for (int x : arr) {
            if (x == v) return true;
        }
        return false;
    }
}
