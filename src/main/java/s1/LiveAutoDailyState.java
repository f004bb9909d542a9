package s1;

/**
 * Records the daily activity-progress fields and answers whether each activity is finished
 * for the CURRENT character. All reads route through one {@link AutoCharIdentity} gate: the
 * fields are scoped to the character currently logged in. On entering a character whose key
 * differs from the one the record was loaded for, the record is cleared and un-received — so
 * another character's completion can never leak across characters; a character is only
 * "done" once <b>that</b> character's own values have been received and report complete.
 *
 * <p>Received values: isDiemDanh (check-in), countTaskHangNgay/maxTaskHangNgay (daily tasks),
 * isTaskHangNgay, countTaskTaThu/maxTaskTaThu (Tá Thủ tasks), isTaskTaThu,
 * countHangDong/maxHangDong (Hang Động caves).
 *
 * <p>The received fields are declared {@code volatile}; every read path rescopes first.
 */
public final class LiveAutoDailyState implements AutoDailyState {

    private final AutoCharIdentity identity;
    private volatile String loadedKey;
    private volatile boolean received;
    private volatile int isDiemDanh;
    private volatile int countTaskHangNgay;
    private volatile int maxTaskHangNgay;
    private volatile int isTaskHangNgay;
    private volatile int countTaskTaThu;
    private volatile int maxTaskTaThu;
    private volatile int isTaskTaThu;
    private volatile int countHangDong;
    private volatile int maxHangDong;

    /**
     * Lazy singleton guarded by the synchronized getInstance; the public constructors can still
     * build separate instances with their own identity gate.
     */
    private static LiveAutoDailyState instance;
    public LiveAutoDailyState() { this(new LiveAutoCharIdentity()); }
    public LiveAutoDailyState(AutoCharIdentity identity) { this.identity = identity; }

    public static synchronized LiveAutoDailyState getInstance() {
        if (instance == null) instance = new LiveAutoDailyState();
        return instance;
    }

    public void apply(int isDiemDanh, int countTaskHangNgay, int maxTaskHangNgay,
                      int isTaskHangNgay, int countTaskTaThu, int maxTaskTaThu,
                      int isTaskTaThu, int countHangDong, int maxHangDong) {
        // Rescoping before the writes means values arriving just after a switch land in the new
        // character's record, and the switch cannot wipe them afterwards.
        ensureCurrentCharacter();
        this.isDiemDanh       = isDiemDanh;
        this.countTaskHangNgay = countTaskHangNgay;
        this.maxTaskHangNgay   = maxTaskHangNgay;
        this.isTaskHangNgay   = isTaskHangNgay;
        this.countTaskTaThu    = countTaskTaThu;
        this.maxTaskTaThu      = maxTaskTaThu;
        this.isTaskTaThu      = isTaskTaThu;
        this.countHangDong    = countHangDong;
        this.maxHangDong       = maxHangDong;
        // Written last: since the fields are volatile, a reader that sees received as true also
        // sees all the values stored above.
        this.received       = true;
    }

    @Override
    public boolean isReceived()            { ensureCurrentCharacter(); return received; }
    @Override
    public boolean isDiemDanhDone()        { ensureCurrentCharacter(); return received && isDiemDanh != 0; }
    @Override
    public boolean isTaskHangNgayDone() {
        ensureCurrentCharacter();
        // Done needs the count at or past the max and the flag at 0, e.g. 20/20 with flag 0 is
        // done, 20/20 with flag 1 is not.
        return received && countTaskHangNgay >= maxTaskHangNgay && isTaskHangNgay == 0;
    }
    @Override
    public boolean isTaskTaThuDone() {
        ensureCurrentCharacter();
        return received && countTaskTaThu >= maxTaskTaThu && isTaskTaThu == 0;
    }
    @Override
    public boolean isHangDongDone()        { ensureCurrentCharacter(); return received && countHangDong >= maxHangDong; }

    @Override
    public int hangDongRemaining() {
        ensureCurrentCharacter();
        // Clamped at 0, e.g. max 3 and count 5 gives 0. Before receipt both fields are zero, so
        // this also gives 0.
        int rem = maxHangDong - countHangDong;
        return rem > 0 ? rem : 0;
    }

    public int dailyQuestCount()    { ensureCurrentCharacter(); return received ? countTaskHangNgay : 0; }
    public int dailyQuestMax()      { ensureCurrentCharacter(); return received ? maxTaskHangNgay   : 0; }

    public int taThuRemaining() {
        ensureCurrentCharacter();
        int rem = maxTaskTaThu - countTaskTaThu;
        // For example max 10 and count 4 gives 6; unreceived state gives 0.
        return received && rem > 0 ? rem : 0;
    }

    public int caveCount() { ensureCurrentCharacter(); return received ? countHangDong : 0; }
    public int caveMax()   { ensureCurrentCharacter(); return received ? maxHangDong   : 0; }

    public String describe() {
        // Compact trace form of the stored fields, e.g. "dd1 nv20/20 tt3/10 hd1/2".
        return "dd" + isDiemDanh + " nv" + countTaskHangNgay + "/" + maxTaskHangNgay
                + " tt" + countTaskTaThu + "/" + maxTaskTaThu
                + " hd" + countHangDong + "/" + maxHangDong;
    }

    /** Clear the received fields if the current character differs from the one loaded for.
     *  A {@code null} key (no character) clears too, so nothing survives into the next login. */
    private void ensureCurrentCharacter() {
        String key = identity.key();
        if (key == null) {
            // Clears only when something was loaded, so repeated calls while logged out change
            // nothing.
            if (loadedKey != null) { clear(); loadedKey = null; }
            return;
        }
        // A different key clears before it is adopted; on a first login the fields are already
        // zero.
        if (!key.equals(loadedKey)) { clear(); loadedKey = key; }
    }

    private void clear() {
        received = false;
        isDiemDanh = 0;
        countTaskHangNgay = 0; maxTaskHangNgay = 0; isTaskHangNgay = 0;
        countTaskTaThu = 0; maxTaskTaThu = 0; isTaskTaThu = 0;
        countHangDong = 0; maxHangDong = 0;
    }
}
