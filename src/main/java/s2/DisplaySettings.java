package s2;

/**
 * Trạng thái hiển thị: các mốc FPS và VSync do host báo, cùng yêu cầu của
 * người chơi.
 */
public final class DisplaySettings {
    private DisplaySettings() {}

    /** Mốc fps dành cho treo máy. */
    public static final int IDLE_FPS = 25;

    /** Các mốc fps host hỗ trợ; {@code null} hoặc rỗng = không có host. */
    public static int[] hostModes;

    /** fps host đang chạy — được đánh dấu "> " trong bảng. */
    public static volatile int currentFps;

    /** Trạng thái vsync của host. */
    public static volatile boolean vsync;

    /** Trần fps khi đang bật vsync; 0 = không rõ. */
    public static int vsyncLimitFps;

    /**
     * Mốc fps người chơi yêu cầu; {@code -1} = chưa yêu cầu.
     */
    public static volatile int requestedFps = -1;

    /**
     * Vsync người chơi yêu cầu (1 bật, 0 tắt); {@code -1} = chưa yêu cầu.
     */
    public static volatile int requestedVsync = -1;

    /** @return {@code true} nếu host đã gửi danh sách mốc fps. */
    public static boolean hasHost() {
        // An empty array counts the same as null, so hosts sending no modes get the legacy toggle.
        return hostModes != null && hostModes.length > 0;
    }

    /** Nhãn mục menu hiển thị theo trạng thái. */
    public static String menuLabel(boolean legacyHighFps) {
        if (!hasHost()) return "FPS cao: " + (legacyHighFps ? "Bật" : "Tắt");
        return "FPS: " + currentFps;
    }

    /** Nhãn một mốc fps trong bảng. */
    public static String modeLabel(int fps) {
        String s = (fps == currentFps ? "> " : "") + fps + " FPS";
        if (fps == IDLE_FPS) return s + " (treo)";
        // Example: vsync on with a limit of 60 marks 120 as needing vsync off; a limit of 0 never
        // marks anything.
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps) return s + " (tắt VSync)";
        return s;
    }

    /** Nhãn mục vsync trong bảng. */
    public static String vsyncLabel() {
        return "VSync: " + (vsync ? "Bật" : "Tắt");
    }

    /**
     * @return thông báo khi mốc fps bị vsync giới hạn hoặc gợi ý bật vsync
     * khi treo máy, ngược lại {@code null}.
     */
    public static String limitNotice(int fps) {
        // Checked before the idle hint, so a vsync-capped fps always gets the cap message.
        if (vsync && vsyncLimitFps > 0 && fps > vsyncLimitFps)
            return "VSync giới hạn " + vsyncLimitFps + " FPS. Tắt VSync để đạt " + fps + " FPS";
        if (fps == IDLE_FPS && !vsync) return "Bật VSync để treo nhẹ hơn";
        return null;
    }
}
