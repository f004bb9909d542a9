package s1.xyz.torravia.gdx;

/** The game's selectable frame-rate modes, the host frame caps, and the 1-byte stored
 *  encodings of the FPS mode and the VSync toggle. */
public final class FpsModes {

    /** Lowest selectable rate. */
    public static final int LOW = 25;
    /** The default rate. */
    public static final int DEFAULT = 60;

    /** Selectable frame rates, ascending. */
    private static final int[] MODES = { LOW, DEFAULT, 90, 120 };

    /** Host frame cap with VSync off. */
    public static final int HOST_CAP = 120;
    /** Host frame cap with VSync on. */
    public static final int VSYNC_BACKSTOP = 240;

    private FpsModes() {}

    /** True iff {@code fps} is one of the selectable modes. */
    public static boolean isValid(int fps) {
        for (int m : MODES) {
            if (m == fps) return true;
        }
        return false;
    }

    /** The mode after {@code fps} in the ascending (wrapping) cycle; anything off-mode
     *  gives {@link #DEFAULT}. */
    public static int next(int fps) {
        for (int i = 0; i < MODES.length; i++) {
            // The modulo wraps the last mode back to the first: 120 gives 25.
            if (MODES[i] == fps) return MODES[(i + 1) % MODES.length];
        }
        return DEFAULT;
    }

    /** True when {@code fps} is a high-frame setting (anything but {@link #LOW}). */
    public static boolean isHigh(int fps) {
        // Any value other than LOW counts as high, including values that are not selectable modes.
        return fps != LOW;
    }

    /** Frame period in whole ms at {@code fps}: 25→40, 60→16, 90→11, 120→8. */
    public static int frameMs(int fps) {
        // Integer division truncates, so 60 fps gives 16 ms, not 16.67. An fps of 0 throws
        // ArithmeticException.
        return 1000 / fps;
    }

    /** Host frame cap for the present mode: {@link #HOST_CAP} with VSync off,
     *  {@link #VSYNC_BACKSTOP} with it on. */
    public static int hostFrameCap(boolean vsync) {
        return vsync ? VSYNC_BACKSTOP : HOST_CAP;
    }

    /** Frame-limiter budget in whole fps under VSync: 60 flat on macOS, otherwise
     *  {@code refreshHz}, or 0 when the refresh rate is unknown. */
    public static int vsyncLimitFps(String osName, int refreshHz) {
        // The match ignores case, so any OS name starting with "mac" takes the flat 60 whatever
        // refreshHz is.
        if (osName != null && osName.toLowerCase().startsWith("mac")) return 60;
        // A zero or negative refresh rate is treated as unknown and gives 0.
        return refreshHz > 0 ? refreshHz : 0;
    }

    /** The selectable modes, for the form's single-select list. */
    public static int[] modes() {
        // A copy is returned so callers can't reorder or change the mode table that next and
        // isValid depend on.
        return MODES.clone();
    }

    /** 1-byte stored encoding of the VSync toggle: 1 = on, 0 = off. */
    public static byte[] encodeVsync(boolean on) {
        return new byte[] { (byte) (on ? 1 : 0) };
    }

    /** On unless explicitly stored off: missing or malformed blobs read as on. */
    public static boolean decodeVsync(byte[] stored) {
        // Only a single zero byte reads as off, so an empty array or a two-byte blob reads as on.
        return stored == null || stored.length != 1 || stored[0] != 0;
    }

    /** 1-byte stored encoding of the FPS mode: the mode itself. */
    public static byte[] encode(int fps) {
        // Every mode is at most 120, so it fits in one byte without loss.
        return new byte[] { (byte) fps };
    }

    /** Tolerant of missing/garbled blobs: anything but an exact 1-byte known mode reads
     *  as {@link #DEFAULT}. */
    public static int decode(byte[] stored) {
        if (stored == null || stored.length != 1) return DEFAULT;
        // Masking reads the byte as unsigned 0 to 255, so a stored byte never turns negative
        // before the mode check.
        int fps = stored[0] & 0xFF;
        return isValid(fps) ? fps : DEFAULT;
    }
}
