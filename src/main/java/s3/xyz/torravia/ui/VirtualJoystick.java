package s3.xyz.torravia.ui;

/**
 * Translates the eight-way on-screen movement stick into movement key
 * presses and releases. It is only a drag-vector picker for the keys.
 */
public final class VirtualJoystick {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    public static final float DEAD_ZONE = 0.30f;

    /**
     * Indexed by 45-degree sector counted anticlockwise from east; diagonals hold two keys at
     * once.
     */
    private static final int[][] SECTOR_KEYS = {
            {RIGHT},             // East
            {UP, RIGHT},         // North-East
            {UP},                // North
            {UP, LEFT},          // North-West
            {LEFT},              // West
            {DOWN, LEFT},        // South-West
            {DOWN},              // South
            {DOWN, RIGHT}        // South-East
    };
    /**
     * Shared empty array; it is never written to, so reusing it is harmless.
     */
    private static final int[] NONE = new int[0];

    /** Receives the virtual-key presses and releases. */
    public interface Keys {
        void press(int virtualKey);
        void release(int virtualKey);
    }

    private final Keys keys;
    private int[] held = NONE;

    public VirtualJoystick(Keys keys) {
        this.keys = keys;
    }

    /** nx/ny are the stick's components; inside the dead zone nothing is held. */
    public void move(float nx, float ny) {
        // Releases are sent before presses, so a key leaving and a key entering never overlap in
        // the caller.
        int[] next = keysFor(nx, ny);
        for (int code : held) {
            if (!contains(next, code)) keys.release(code);
        }
        for (int code : next) {
            if (!contains(held, code)) keys.press(code);
        }
        // Next may be a shared SECTOR_KEYS row or NONE; held is never mutated, only replaced.
        held = next;
    }

    public void release() {
        for (int code : held) keys.release(code);
        held = NONE;
    }

    /** Defensive copy for tests and visualisation-only callers. */
    public int[] held() {
        // Cloned because held can be a shared table row that callers must not change.
        return held.clone();
    }

    static int[] keysFor(float nx, float ny) {
        float deadZoneSq = DEAD_ZONE * DEAD_ZONE;
        // Compared squared to avoid a square root; for example (0.2, 0.2) gives 0.08 < 0.09 and
        // holds nothing.
        if (nx * nx + ny * ny < deadZoneSq) return NONE;

        // 45-degree sectors centred on the axes; positive ny maps to UP.
        double degrees = Math.toDegrees(Math.atan2(ny, nx));
        // Adding 22.5 centres each sector on its axis: 30 degrees gives sector 1, north-east.
        int sector = (int) Math.floor((degrees + 22.5) / 45.0);
        // atan2 returns negatives down to -180, so the double modulo folds sector -1 to 7,
        // south-east.
        return SECTOR_KEYS[((sector % 8) + 8) % 8];
    }

    private static boolean contains(int[] codes, int key) {
        for (int code : codes) if (code == key) return true;
        return false;
    }
}
