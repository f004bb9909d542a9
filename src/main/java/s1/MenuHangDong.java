package s1;

/**
 * Cave settings: the cave switch and schedule, the cave-token switch and
 * schedule, the "dan" switch and the run count. Persisted per character under the records
 * {@code MenuHDTgl} and {@code MenuHDSched}. An hour of -1 means "as soon as eligible".
 */
public final class MenuHangDong {
    private static final AutoCharIdentity IDENTITY = new LiveAutoCharIdentity();
    private static final AutoCharSettingsStore STORE = new RmsAutoCharSettingsStore();
    private static final AutoClock CLOCK = new AutoClock();

    /** Switches (MenuHDTgl: one byte each, in this order). */
    private static boolean autohd;
    private static boolean autohdLbhd;
    private static boolean autodan;
    /** Schedules and the day's token runs (MenuHDSched: 4 bytes, then the day key and the runs). */
    private static int gioHd = -1;
    private static int phutHd;
    private static int gioHdLbhd = -1;
    private static int phutHdLbhd;
    private static int runDay;
    private static int runs;
    /** The character the values above belong to; null while none was loaded. */
    private static String loadedKey;

    private MenuHangDong() {}

    public static boolean autohd() {
        ensureLoaded();
        return autohd;
    }

    public static void setAutohd(boolean value) {
        String key = ensureLoaded();
        autohd = value;
        saveToggles(key);
    }

    public static int gioHd() {
        ensureLoaded();
        return gioHd;
    }

    public static int phutHd() {
        ensureLoaded();
        return phutHd;
    }

    public static void setSchedule(int hour, int minute) {
        String key = ensureLoaded();
        gioHd = hour;
        phutHd = minute;
        saveSchedule(key);
    }

    public static boolean autohdLbhd() {
        ensureLoaded();
        return autohdLbhd;
    }

    public static void setAutohdLbhd(boolean value) {
        String key = ensureLoaded();
        autohdLbhd = value;
        saveToggles(key);
    }

    public static int gioHdLbhd() {
        ensureLoaded();
        return gioHdLbhd;
    }

    public static int phutHdLbhd() {
        ensureLoaded();
        return phutHdLbhd;
    }

    public static void setTokenSchedule(int hour, int minute) {
        String key = ensureLoaded();
        gioHdLbhd = hour;
        phutHdLbhd = minute;
        saveSchedule(key);
    }

    public static boolean autodan() {
        ensureLoaded();
        return autodan;
    }

    public static void setAutodan(boolean value) {
        String key = ensureLoaded();
        autodan = value;
        saveToggles(key);
    }

    /** Cave runs opened with a cave token today (the token is used at most once a day). */
    public static int runCount() {
        ensureLoaded();
        // Runs from an earlier day read as 0 without rewriting the record.
        return runDay == CLOCK.dayKey(System.currentTimeMillis()) ? runs : 0;
    }

    /** The cave job opened a run with a token. */
    static void countTokenRun(long now) {
        String key = ensureLoaded();
        int day = CLOCK.dayKey(now);
        // The first token run of a new day restarts the count at 1.
        runs = runDay == day ? runs + 1 : 1;
        runDay = day;
        saveSchedule(key);
    }

    /** Loads the settings of the character now logged in; its key, or null when none is. */
    private static String ensureLoaded() {
        String key = IDENTITY.key();
        // With no character, nothing is reloaded: the previous character's values stay, and
        // setters change them but do not save.
        if (key == null || key.equals(loadedKey)) return key;
        loadedKey = key;
        byte[] t = STORE.read(AutoCharRecordName.forChar("MenuHDTgl", key));
        // A record of any other length leaves all three switches off.
        boolean ok = t != null && t.length == 3;
        autohd = ok && t[0] == 1;
        autohdLbhd = ok && t[1] == 1;
        autodan = ok && t[2] == 1;
        byte[] s = STORE.read(AutoCharRecordName.forChar("MenuHDSched", key));
        ok = s != null && s.length == 9;
        // Hours and minutes are signed bytes, so the -1 "as soon as eligible" value survives a
        // save and a load.
        gioHd = ok ? s[0] : -1;
        phutHd = ok ? s[1] : 0;
        gioHdLbhd = ok ? s[2] : -1;
        phutHdLbhd = ok ? s[3] : 0;
        // The day key is 4 big-endian bytes; for example, 0x01020304 is stored as 01 02 03 04.
        runDay = ok ? ((s[4] & 0xFF) << 24) | ((s[5] & 0xFF) << 16) | ((s[6] & 0xFF) << 8) | (s[7] & 0xFF) : 0;
        // The run count is one signed byte, so 128 runs would read back as -128.
        runs = ok ? s[8] : 0;
        return key;
    }

    private static void saveToggles(String key) {
        if (key == null) return;
        STORE.write(AutoCharRecordName.forChar("MenuHDTgl", key),
                new byte[] {(byte) (autohd ? 1 : 0), (byte) (autohdLbhd ? 1 : 0), (byte) (autodan ? 1 : 0)});
    }

    private static void saveSchedule(String key) {
        if (key == null) return;
        // Every schedule setter rewrites all nine bytes, including the day key and the run count.
        STORE.write(AutoCharRecordName.forChar("MenuHDSched", key), new byte[] {(byte) gioHd, (byte) phutHd,
                (byte) gioHdLbhd, (byte) phutHdLbhd, (byte) (runDay >> 24), (byte) (runDay >> 16),
                (byte) (runDay >> 8), (byte) runDay, (byte) runs});
    }
}
