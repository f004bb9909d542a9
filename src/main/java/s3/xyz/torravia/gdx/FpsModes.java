package s3.xyz.torravia.gdx;

/** The frame-rate plumbing behind the frame-rate and vsync settings, minus
 * the GDX window calls. */
public final class FpsModes {

    public static final int LOW = 25;
    public static final int DEFAULT = 60;

    /** The cycle used by next(), low first. */
    private static final int[] MODES = {25, 60, 90, 120};

    /** Frame cap with vsync off. */
    public static final int HOST_CAP = 120;

    /** Frame cap with vsync on. */
    public static final int VSYNC_BACKSTOP = 240;

    private FpsModes() {}

    public static boolean isValid(int fps) {
        for (int m : MODES) if (m == fps) return true;
        return false;
    }

    /**
     * A rate outside the cycle restarts at DEFAULT, not at the next higher mode; for example, 30
     * gives 60 and 120 wraps to 25.
     */
    public static int next(int fps) {
        for (int i = 0; i < MODES.length; i++)
            if (MODES[i] == fps) return MODES[(i + 1) % MODES.length];
        return DEFAULT;
    }

    /**
     * Every rate except LOW counts as high, including values outside the cycle.
     */
    public static boolean isHigh(int fps) { return fps != LOW; }

    /** Milliseconds per frame at the given rate. */
    public static int frameMs(int fps) { return 1000 / fps; }

    /** Host frame cap for the throttle: the backstop under vsync,
     * HOST_CAP otherwise. */
    public static int hostFrameCap(boolean vsync) { return vsync ? VSYNC_BACKSTOP : HOST_CAP; }

    /** Limiter target with vsync on, or 0 to leave the GDX limiter off.
     * macOS always gets 60. */
    public static int vsyncLimitFps(String osName, int refreshHz) {
        if (osName != null && osName.toLowerCase().startsWith("mac")) return 60;
        // A non-positive or unknown refresh rate turns the limiter off rather than guessing a
        // target.
        return refreshHz > 0 ? refreshHz : 0;
    }

    /**
     * Returns a copy so callers cannot reorder or change the cycle.
     */
    public static int[] modes() { return MODES.clone(); }

    /** One byte, 1 = on. decodeVsync reads anything but a single 0 byte,
     * including a missing record, as on. */
    public static byte[] encodeVsync(boolean on) {
        return new byte[] {(byte) (on ? 1 : 0)};
    }

    public static boolean decodeVsync(byte[] stored) {
        return stored == null || stored.length != 1 || stored[0] != 0;
    }

    /**
     * Stores the rate in one byte, so values above 255 wrap; every mode in the cycle fits.
     */
    public static byte[] encode(int fps) { return new byte[] {(byte) fps}; }

    /** Unknown or missing record: DEFAULT. */
    public static int decode(byte[] stored) {
        if (stored == null || stored.length != 1) return DEFAULT;
        // The mask reads the byte as unsigned, so a stored 120 comes back as 120 and not as a
        // negative value.
        int fps = stored[0] & 0xff;
        // Any byte that is not one of the modes falls back to DEFAULT.
        return isValid(fps) ? fps : DEFAULT;
    }
}
