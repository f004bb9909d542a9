package s3;

/**
 * Display capabilities offered by the host, the current state shown in the
 * menu, and the staged FPS and VSync requests (-1 when nothing is requested).
 */
public final class DisplaySettings {

    // The mode labelled as the idle ("treo") rate.
    public static final int IDLE_FPS = 25;

    public static int[] hostModes;
    public static volatile int requestedFps = -1;
    public static volatile int requestedVsync = -1;
    public static volatile int currentFps;
    public static volatile boolean vsync;
    public static int vsyncLimitFps;

    private DisplaySettings() {
    }

    public static boolean hasHost() {
        // An empty mode list counts as no host, so the legacy toggle is shown.
        return hostModes != null && hostModes.length > 0;
    }

    public static String menuLabel(boolean legacyHighOn) {
        if (!hasHost()) {
            return "FPS cao: " + (legacyHighOn ? "Bật" : "Tắt");
        }
        return "FPS: " + currentFps;
    }

    public static String modeLabel(int fps) {
        String prefix = fps == currentFps ? "> " : "";
        String label = prefix + fps + " FPS";
        if (fps == IDLE_FPS) {
            return label + " (treo)";
        }
        // Marks modes that the current VSync limit would cap; a zero or negative limit means no
        // cap.
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps) {
            return label + " (tắt VSync)";
        }
        return label;
    }

    public static String vsyncLabel() {
        return "VSync: " + (vsync ? "Bật" : "Tắt");
    }

    public static String limitNotice(int fps) {
        // With VSync on and a 60 FPS limit, choosing 120 yields the notice to turn VSync off.
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps) {
            return "VSync giới hạn " + vsyncLimitFps + " FPS. Tắt VSync để đạt "
                    + fps + " FPS";
        }
        // The idle-rate hint is only given while VSync is off, and the VSync limit message takes
        // priority.
        if (fps == IDLE_FPS && !vsync) {
            return "Bật VSync để treo nhẹ máy hơn";
        }
        return null;
    }
}
