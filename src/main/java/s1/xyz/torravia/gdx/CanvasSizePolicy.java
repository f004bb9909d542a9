package s1.xyz.torravia.gdx;

/**
 * Decides the fixed Canvas resolution the app should run at. Pure and headless:
 * it takes only a screen's raw pixel size, so it is unit-testable.
 *
 * <p>The backbuffer is a fixed logical size that follows the screen's aspect
 * ratio on mobile and defaults to 16:9, {@value #BASE_WIDTH} x {@value #BASE_HEIGHT}.
 */
public final class CanvasSizePolicy {

    /** Default backbuffer width. */
    public static final int BASE_WIDTH = 640;
    /** Default backbuffer height. */
    public static final int BASE_HEIGHT = 360;

    /** 16:9, the default aspect. */
    private static final double BASE_RATIO = BASE_WIDTH / (double) BASE_HEIGHT;

    /** Desktop-only override of the size, as {@code WIDTHxHEIGHT}. */
    private static final String QA_SYSTEM_PROPERTY = "nso.canvas";

    private CanvasSizePolicy() {}

    /** Immutable backbuffer size. */
    public static final class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal sizes hash alike, for example 640x360 gives 640 * 31 +
            // 360 = 20200.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * @param realWidth the screen's pixel width (any orientation)
     * @param realHeight the screen's pixel height
     * @param mobile true on mobile backends, where the screen's aspect is used
     */
    public static Size forScreen(int realWidth, int realHeight, boolean mobile) {
        // The desktop override takes precedence over every other rule, including invalid screen
        // sizes.
        Size forced = forcedBySystemProperty(mobile);
        if (forced != null) {
            return forced;
        }
        // Desktop, and a zero or negative size on mobile, use the default; this also rules out a
        // division by zero below.
        if (!mobile || realWidth <= 0 || realHeight <= 0) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        // Orientation is ignored: 1080x2400 and 2400x1080 both give ratio 2400 / 1080 ≈ 2.222.
        int longSide = Math.max(realWidth, realHeight);
        int shortSide = Math.min(realWidth, realHeight);
        double ratio = longSide / (double) shortSide;

        // An exact 16:9 screen keeps the default size.
        if (Math.abs(ratio - BASE_RATIO) < 1e-6) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        // Example: ratio 2.222 gives 360 * 2.222 = 800, already even, so 800x360.
        if (ratio > BASE_RATIO) {
            // Wider than 16:9: grow width past 640, keep height at 360.
            return new Size(roundToEven(BASE_HEIGHT * ratio), BASE_HEIGHT);
        }
        // Narrower than 16:9: keep width at 640, grow height to match the aspect.
        return new Size(BASE_WIDTH, (int) Math.round(BASE_WIDTH / ratio));
    }

    /**
     * Odd results go up by one, so 1135 becomes 1136; even results stay as they are.
     */
    private static int roundToEven(double value) {
        long rounded = Math.round(value);
        // Rounding up keeps the width at least the exact value; an even width also halves cleanly.
        return (int) (rounded % 2 == 0 ? rounded : rounded + 1);
    }

    /**
     * Returns a {@code 640x360}-style override, or null when the app should keep
     * its normal policy. Only desktop accepts it.
     */
    private static Size forcedBySystemProperty(boolean mobile) {
        // Mobile never reads the property, so a stray setting cannot change phone builds.
        if (mobile) {
            return null;
        }
        String raw = System.getProperty(QA_SYSTEM_PROPERTY);
        if (raw == null) {
            return null;
        }
        // Splits at the first lowercase x only; "640X360" or a missing separator falls back to the
        // normal policy.
        int sep = raw.indexOf('x');
        // Rejects an empty width ("x360") or an empty height ("640x").
        if (sep <= 0 || sep == raw.length() - 1) {
            return null;
        }
        try {
            int width = Integer.parseInt(raw.substring(0, sep).trim());
            int height = Integer.parseInt(raw.substring(sep + 1).trim());
            // Zero or negative sizes are ignored rather than producing an unusable backbuffer.
            return width > 0 && height > 0 ? new Size(width, height) : null;
        } catch (NumberFormatException unsupported) {
            return null;
        }
    }
}
