package s3.xyz.torravia.ui;

/** Converts device safe insets from pixels into world units. */
final class SafeInsets {
    private SafeInsets() {}

    static float toWorld(int pixels, float pixelsPerWorldUnit) {
        // A zero or negative scale would divide badly, so any non-positive input yields no inset.
        if (pixels <= 0 || pixelsPerWorldUnit <= 0) return 0;
        return pixels / pixelsPerWorldUnit;
    }
}
