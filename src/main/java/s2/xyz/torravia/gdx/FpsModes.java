package s2.xyz.torravia.gdx;

/**
 * The frame-rate modes the player chooses between, the host frame caps, and the one-byte
 * stored forms of the fps and vsync settings.
 */
public final class FpsModes {

    /** The classic cadence. */
    public static final int LOW = 25;

    /** The default mode. */
    public static final int DEFAULT = 60;

    private static final int[] MODES = {LOW, DEFAULT, 90, 120};

    private FpsModes() {
    }

    /** The host frame cap with vsync off. */
    public static final int HOST_CAP = 120;

    /**
     * The host frame cap with vsync on. It is a backstop rather than the pacer, so it sits above
     * the rate of nearly any panel.
     */
    public static final int VSYNC_BACKSTOP = 240;

    /** Whether {@code fps} is one of the offered modes. */
    public static boolean isValid(int fps) {
        for (int m : MODES) {
            if (m == fps) {
                return true;
            }
        }
        return false;
    }

    /** The mode after {@code fps}, wrapping to the first. An unknown value gives {@link #DEFAULT}. */
    public static int next(int fps) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == fps) {
                // The index wraps, so next(120) gives 25.
                return MODES[(i + 1) % MODES.length];
            }
        }
        // An unknown value, such as 30, restarts the cycle at DEFAULT rather than failing.
        return DEFAULT;
    }

    /** Whether {@code fps} is anything other than the classic {@link #LOW} rate. */
    public static boolean isHigh(int fps) {
        return fps != LOW;
    }

    /** The whole-millisecond frame period for {@code fps}. */
    public static int frameMs(int fps) {
        // Integer division truncates: 60 gives 16, 90 gives 11 and 120 gives 8. A zero fps throws
        // ArithmeticException.
        return 1000 / fps;
    }

    // ──── Vsync ────

    /** The frame cap the host backend should impose, depending on whether vsync is on. */
    public static int hostFrameCap(boolean vsync) {
        return vsync ? VSYNC_BACKSTOP : HOST_CAP;
    }

    /**
     * The fps limit to use with vsync: 60 on macOS, otherwise the display's refresh rate.
     *
     * @param osName the operating system name; may be {@code null}.
     * @param refreshHz the display refresh rate; {@code 0} or less when it cannot be read.
     * @return the limit, or {@code 0} when the refresh rate is unknown.
     */
    public static int vsyncLimitFps(String osName, int refreshHz) {
        // Any OS name starting with "mac", in any case, is capped at 60 whatever refreshHz says.
        if (osName != null && osName.toLowerCase().startsWith("mac")) {
            return 60;
        }
        // Negative rates collapse to 0, the single "unknown" value.
        return refreshHz > 0 ? refreshHz : 0;
    }

    /** The modes in the order they are offered. */
    public static int[] modes() {
        // A copy is returned, so callers cannot reorder or alter the offered modes.
        return MODES.clone();
    }

    /** The vsync toggle's stored form: {@code 1} for on, {@code 0} for off. */
    public static byte[] encodeVsync(boolean on) {
        return new byte[] {(byte) (on ? 1 : 0)};
    }

    /**
     * What a stored vsync toggle means: off only for a single zero byte, on otherwise, including
     * when nothing is stored.
     */
    public static boolean decodeVsync(byte[] stored) {
        // An empty array, a longer array or null all decode as on. Only exactly one zero byte
        // means off.
        return stored == null || stored.length != 1 || stored[0] != 0;
    }

    /** The stored form of {@code fps}: one byte, the value itself. */
    public static byte[] encode(int fps) {
        // All offered modes are below 128, so the cast keeps the value intact.
        return new byte[] {(byte) fps};
    }

    /** The fps a stored slot means, defaulting to {@link #DEFAULT} when nothing valid is recorded. */
    public static int decode(byte[] stored) {
        if (stored == null || stored.length != 1) {
            return DEFAULT;
        }
        // The byte is masked so a stored value above 127 reads as unsigned instead of negative,
        // and then fails isValid.
        int fps = stored[0] & 0xFF;
        return isValid(fps) ? fps : DEFAULT;
    }
}
