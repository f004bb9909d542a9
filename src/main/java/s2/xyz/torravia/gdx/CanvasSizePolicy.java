package s2.xyz.torravia.gdx;

/**
 * Decides the game canvas size from the physical screen.
 *
 * <p>Desktop always uses the 640&times;360 base. On mobile the canvas follows the
 * screen's aspect: a screen wider than 16:9 keeps the base height and gets a wider
 * canvas, a narrower one keeps the base width and gets a taller canvas.
 */
public final class CanvasSizePolicy {
    private CanvasSizePolicy() {
    }

    /** Pixel size of the base the game was laid out for. */
    public static final int BASE_WIDTH = 640;

    public static final int BASE_HEIGHT = 360;

    /**
     * 640/360 = 16:9, about 1.7778.
     */
    private static final double BASE_RATIO = (double) BASE_WIDTH / BASE_HEIGHT;

    private static final String QA_SYSTEM_PROPERTY = "nso.canvas";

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
            // Consistent with equals: equal width and height give equal hashes.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * @param realWidth  physical screen width
     * @param realHeight physical screen height
     * @param mobile     true for phone/tablet builds, where the canvas follows the screen's aspect
     */
    public static Size forScreen(int realWidth, int realHeight, boolean mobile) {
        // Checked first, so on desktop a valid forced size wins over the real screen size.
        Size forced = forcedBySystemProperty(mobile);
        if (forced != null) {
            return forced;
        }
        // A non-positive dimension, such as before the surface exists, falls back to the base
        // instead of dividing by zero.
        if (!mobile || realWidth <= 0 || realHeight <= 0) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        // Orientation is ignored: 1080x2400 and 2400x1080 give the same canvas.
        int longSide = Math.max(realWidth, realHeight);
        int shortSide = Math.min(realWidth, realHeight);
        double ratio = (double) longSide / shortSide;
        // The tolerance keeps an exact 16:9 screen such as 1920x1080 from landing in either branch
        // through rounding error.
        if (Math.abs(ratio - BASE_RATIO) < 1e-6) {
            return new Size(BASE_WIDTH, BASE_HEIGHT);
        }
        if (ratio > BASE_RATIO) {
            // Wider than 16:9: keep the full height, widen the canvas to the aspect.
            return new Size(roundToEven(BASE_HEIGHT * ratio), BASE_HEIGHT);
        }
        // Narrower than 16:9 (e.g. 4:3): keep the full width, make the canvas taller.
        return new Size(BASE_WIDTH, (int) Math.round(BASE_WIDTH / ratio));
    }

    /** Rounds to the nearest integer, bumping an odd result up to the next even one. */
    private static int roundToEven(double value) {
        // Example: a 20:9 screen has ratio 2.2222; 360 * 2.2222 = 800. For 19.5:9 the ratio is
        // 2.1667 and 360 * 2.1667 = 780.
        long rounded = Math.round(value);
        // An even width lets the canvas split into two equal halves; 781 becomes 782.
        return (int) (rounded % 2 == 0 ? rounded : rounded + 1);
    }

    /**
     * Desktop-only way to try arbitrary logical sizes, given as {@code WIDTHxHEIGHT}.
     * Ignored on mobile, where the device's real size decides the canvas.
     */
    private static Size forcedBySystemProperty(boolean mobile) {
        if (mobile) {
            return null;
        }
        String raw = System.getProperty(QA_SYSTEM_PROPERTY);
        if (raw == null) {
            return null;
        }
        int sep = raw.indexOf('x');
        // Rejects "x360" and "640x"; only the first 'x' separates, so "640x36x0" fails to parse
        // and is ignored.
        if (sep <= 0 || sep == raw.length() - 1) {
            return null;
        }
        try {
            int width = Integer.parseInt(raw.substring(0, sep).trim());
            int height = Integer.parseInt(raw.substring(sep + 1).trim());
            // Zero or negative sizes are ignored instead of producing an empty canvas.
            return (width > 0 && height > 0) ? new Size(width, height) : null;
        } catch (NumberFormatException badValue) {
            return null;
        }
    }
}
