package s1;

/**
 * Cave settings and their menu: the cave switch and schedule, the cave-token switch and
 * schedule, the "dan" switch and the run count. Persisted per character under the records
 * {@code MenuHDTgl} and {@code MenuHDSched}. An hour of -1 means "as soon as eligible".
 */
public final class MenuHangDong {
    private MenuHangDong() {}

    public static boolean autohd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static void setAutohd(boolean value) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static int gioHd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static int phutHd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static void setSchedule(int hour, int minute) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static boolean autohdLbhd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static void setAutohdLbhd(boolean value) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static int gioHdLbhd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static int phutHdLbhd() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static void setTokenSchedule(int hour, int minute) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static boolean autodan() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static void setAutodan(boolean value) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    public static int runCount() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
