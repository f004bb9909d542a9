package s3.xyz.torravia.gdx;

/**
 * How big the fixed game canvas is.
 *
 * <p>Choices, in order:
 *
 * <ol>
 *   <li>Desktop: {@code -Dnso.canvas=WIDTHxHEIGHT}, when given and valid.
 *   <li>Mobile, 16:9 screen: 640x360.
 *   <li>Mobile, wider screen: keep the height, let the width follow the screen aspect.
 *   <li>Mobile, narrower screen: keep the width, let the height follow the screen aspect.
 *   <li>Otherwise: 640x360.
 * </ol>
 */
public final class CanvasSizePolicy {
    /** The base landscape size. */
    public static final int BASE_WIDTH = 640;

    public static final int BASE_HEIGHT = 360;

    /**
     * 640 / 360 = 1.777..., the 16:9 ratio.
     */
    private static final double BASE_RATIO = BASE_WIDTH / (double) BASE_HEIGHT;

    /** Desktop-only override: {@code -Dnso.canvas=WIDTHxHEIGHT}. */
    private static final String QA_SYSTEM_PROPERTY = "nso.canvas";

    private CanvasSizePolicy() {
    }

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
            // For example 640x360 gives 640 * 31 + 360 = 20200.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * The canvas size for a screen of the given pixel size. Never throws: a degenerate screen
     * falls back to the base size.
     *
     * @param realWidth  screen width, pixels
     * @param realHeight screen height, pixels
     * @param mobile     whether this is a mobile build
     */
    public static Size forScreen(int realWidth, int realHeight, boolean mobile) {
        // The desktop override wins over everything, even a degenerate screen size.
        Size forced = forcedBySystemProperty(mobile);
        if (forced != null) {
            return forced;
        }
        if (!mobile || realWidth <= 0 || realHeight <= 0) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        // Orientation is ignored: a 1080x1920 portrait screen gives the same ratio as 1920x1080.
        int longSide = Math.max(realWidth, realHeight);
        int shortSide = Math.min(realWidth, realHeight);
        double ratio = longSide / (double) shortSide;
        // 16:9: the base size as is
        if (Math.abs(ratio - BASE_RATIO) < 1e-6) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        if (ratio > BASE_RATIO) {
            // Wider than 16:9: keep height, widen to an even width
            return new Size(roundToEven(BASE_HEIGHT * ratio), BASE_HEIGHT);
        }
        // Narrower than 16:9 (e.g. 4:3): keep width, taller
        return new Size(BASE_WIDTH, (int) Math.round(BASE_WIDTH / ratio));
    }

    private static int roundToEven(double value) {
        long rounded = Math.round(value);
        // Odd values round up, never down, so the width never drops below the exact value.
        return (int) (rounded % 2 == 0 ? rounded : rounded + 1);
    }

    private static Size forcedBySystemProperty(boolean mobile) {
        if (mobile) {
            return null;
        }
        String raw = System.getProperty(QA_SYSTEM_PROPERTY);
        if (raw == null) {
            return null;
        }
        int sep = raw.indexOf('x');
        // Needs at least one character on each side of the first 'x'; "x360" and "640x" are
        // rejected.
        if (sep <= 0 || sep == raw.length() - 1) {
            return null;
        }
        try {
            int width = Integer.parseInt(raw.substring(0, sep).trim());
            int height = Integer.parseInt(raw.substring(sep + 1).trim());
            // Zero or negative sizes fall back to the normal choice rather than failing.
            return (width > 0 && height > 0) ? new Size(width, height) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
