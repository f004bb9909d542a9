package s1.xyz.torravia.ui;

/**
 * Virtual joystick: turns an analog stick position into held direction keys, in any of 8
 * directions (diagonals hold two keys at once).
 *
 * Only key changes are reported: keys that are no longer wanted are released, newly wanted keys
 * are pressed. Releasing the stick releases every held key.
 */
public final class VirtualJoystick {

    /// Up key code.
    public static final int UP = -1;

    /// Down key code.
    public static final int DOWN = -2;

    /// Left key code.
    public static final int LEFT = -3;

    /// Right key code.
    public static final int RIGHT = -4;

    /// Radius of the dead zone, as a fraction of full deflection.
    public static final float DEAD_ZONE = 0.3f;

    /// Sector (45 degrees each, centred on 0 degrees = right) to held keys.
    private static final int[][] SECTOR_KEYS = {
            {RIGHT},                 // 0deg
            {UP, RIGHT},             // 45deg
            {UP},                    // 90deg
            {UP, LEFT},              // 135deg
            {LEFT},                  // 180deg
            {DOWN, LEFT},            // 225deg
            {DOWN},                  // 270deg
            {DOWN, RIGHT},           // 315deg
    };

    private static final int[] NONE = {};

    /// Receives the key presses and releases.
    public interface Keys {
        void press(int nsKey);

        void release(int nsKey);
    }

    private final Keys keys;

    /// The keys currently held.
    private int[] held = NONE;

    public VirtualJoystick(Keys keys) {
        this.keys = keys;
    }

    /// Sets the stick position (each component in [-1;1]), releasing and pressing keys as needed.
    public void move(float nx, float ny) {
        // Releases are sent before presses, so a move from UP+RIGHT to UP+LEFT releases RIGHT
        // before it presses LEFT.
        int[] next = keysFor(nx, ny);

        for (int k : held) {
            if (!contains(next, k)) {
                keys.release(k);
            }
        }

        for (int k : next) {
            if (!contains(held, k)) {
                keys.press(k);
            }
        }

        // next is one of the shared sector arrays and is never mutated here, which is why held()
        // hands out a copy.
        held = next;
    }

    /// The finger has been lifted: release every held key.
    public void release() {
        for (int k : held) {
            keys.release(k);
        }
        held = NONE;
    }

    public int[] held() {
        // A copy, so callers cannot change the shared SECTOR_KEYS rows.
        return held.clone();
    }

    /**
     * Keys for a stick position: none inside the dead zone, otherwise the keys of the 45-degree
     * sector that {@code atan2(ny, nx)} falls in.
     */
    static int[] keysFor(float nx, float ny) {
        // Comparing squared lengths avoids a square root. With a dead zone of 0.3, (0.2, 0.2) at
        // about 0.28 presses nothing.
        if (nx * nx + ny * ny < DEAD_ZONE * DEAD_ZONE) {
            return NONE;
        }
        // Shift by half a sector so each sector is centred on its direction.
        double deg = Math.toDegrees(Math.atan2(ny, nx));
        // For example, 200 degrees gives floor(222.5 / 45) = 4, which is LEFT. Exactly 22.5
        // degrees moves up to sector 1.
        int sector = (int) Math.floor((deg + 22.5d) / 45d);
        // atan2 can return down to -180 degrees, giving sector -4. The double modulo maps that to
        // 4 and -1 to 7.
        return SECTOR_KEYS[((sector % 8) + 8) % 8];
    }

    private static boolean contains(int[] arr, int v) {
        for (int a : arr) {
            if (a == v) {
                return true;
            }
        }
        return false;
    }
}
