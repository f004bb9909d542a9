/*
 * Holds the host-reported display state and the pending requests, and builds the menu and notice
 * texts from them. requestedFps and requestedVsync start at -1, meaning no request.
 */
package s1;

public final class DisplaySettings {
    public static int[] hostModes;
    public static volatile int currentFps;
    public static volatile boolean vsync;
    public static int vsyncLimitFps;
    public static volatile int requestedFps = -1;
    public static volatile int requestedVsync = -1;
    public static final int IDLE_FPS = 25;

    private DisplaySettings() {
    }

    public static boolean hasHost() {
        return hostModes != null && hostModes.length > 0;
    }

    public static String menuLabel(boolean highFps) {
        return hasHost() ? "FPS: " + currentFps : "FPS cao: " + (highFps ? "Bật" : "Tắt");
    }

    public static String modeLabel(int fps) {
        // The current mode gets a "> " prefix. The idle rate's suffix takes precedence over the
        // VSync-limit suffix.
        String s = (fps == currentFps ? "> " : "") + fps + " FPS";
        if (fps == IDLE_FPS)
            return s + " (treo)";
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps)
            return s + " (tắt VSync)";
        return s;
    }

    public static String vsyncLabel() {
        return "VSync: " + (vsync ? "Bật" : "Tắt");
    }

    public static String limitNotice(int fps) {
        // Example: with vsync on and vsyncLimitFps 60, asking for 120 returns the limit notice. A
        // limit of zero or less disables the check, and the idle-rate hint applies only when vsync
        // is off.
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps)
            return "VSync giới hạn " + vsyncLimitFps + " FPS. Tắt VSync để đạt " + fps + " FPS";
        if (fps == IDLE_FPS && !vsync)
            return "Bật VSync để treo nhẹ máy hơn";
        return null;
    }
}
