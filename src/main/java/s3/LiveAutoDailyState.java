package s3;

/** Per-character {@link AutoDailyState}, fed with the received daily values. */
public final class LiveAutoDailyState implements AutoDailyState {

    private final AutoCharIdentity identity;
    /**
     * Names the character whose values the fields hold; null means none is loaded.
     */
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
     * Created lazily under the class lock. Constructing directly gives an independent state.
     */
    private static LiveAutoDailyState instance;

    public LiveAutoDailyState() {
        this(new LiveAutoCharIdentity());
    }

    public LiveAutoDailyState(AutoCharIdentity identity) {
        this.identity = identity;
    }

    public static synchronized LiveAutoDailyState getInstance() {
        if (instance == null) instance = new LiveAutoDailyState();
        return instance;
    }

    /** Apply freshly received daily values. */
    public void apply(int isDiemDanh, int countTaskHangNgay, int maxTaskHangNgay, int isTaskHangNgay,
                      int countTaskTaThu, int maxTaskTaThu, int isTaskTaThu,
                      int countHangDong, int maxHangDong) {
        // Runs first so a character switch clears stale fields before the new values land.
        // Otherwise a later read would clear the new values.
        ensureCurrentCharacter();
        this.isDiemDanh = isDiemDanh;
        this.countTaskHangNgay = countTaskHangNgay;
        this.maxTaskHangNgay = maxTaskHangNgay;
        this.isTaskHangNgay = isTaskHangNgay;
        this.countTaskTaThu = countTaskTaThu;
        this.maxTaskTaThu = maxTaskTaThu;
        this.isTaskTaThu = isTaskTaThu;
        this.countHangDong = countHangDong;
        this.maxHangDong = maxHangDong;
        // Set after every value is stored. With no active character the values are still kept, but
        // the first read after a character appears clears them.
        this.received = true;
    }

    @Override
    public boolean isReceived() {
        ensureCurrentCharacter();
        return received;
    }

    /** "Already checked in today" — non-zero isDiemDanh means today's check-in is done. */
    @Override
    public boolean isDiemDanhDone() {
        ensureCurrentCharacter();
        return received && isDiemDanh != 0;
    }

    /** Daily-quest (task hang ngay) goal reached AND its turn-in flag cleared →
     *  the quest is fully done today, nothing left to do. */
    @Override
    public boolean isTaskHangNgayDone() {
        ensureCurrentCharacter();
        // When max is 0 the count check always passes, so only the turn-in flag decides.
        return received && countTaskHangNgay >= maxTaskHangNgay && isTaskHangNgay == 0;
    }

    /** Ta-Thu (task ta thu) goal reached AND its turn-in flag cleared → fully done today. */
    @Override
    public boolean isTaskTaThuDone() {
        ensureCurrentCharacter();
        return received && countTaskTaThu >= maxTaskTaThu && isTaskTaThu == 0;
    }

    /** Cave quota (count_hang_dong) reached max. */
    @Override
    public boolean isHangDongDone() {
        ensureCurrentCharacter();
        return received && countHangDong >= maxHangDong;
    }

    /** Remaining cave quota for today (max-count), floored at 0. */
    @Override
    public int hangDongRemaining() {
        ensureCurrentCharacter();
        // Example: max 3, count 1 gives 2; count 4 against max 3 gives 0. This is not gated on
        // received, but cleared fields give 0.
        final int r = maxHangDong - countHangDong;
        return r > 0 ? r : 0;
    }

    /** Daily-quest current progress count (count_task_hang_ngay). 0 until data received. */
    public int dailyQuestCount() {
        ensureCurrentCharacter();
        return received ? countTaskHangNgay : 0;
    }

    /** Daily-quest goal (max_task_hang_ngay). 0 until data received. */
    public int dailyQuestMax() {
        ensureCurrentCharacter();
        return received ? maxTaskHangNgay : 0;
    }

    /** Ta Thu times still needed today (max - count), floored at 0; 0 until data received. */
    public int taThuRemaining() {
        ensureCurrentCharacter();
        final int r = maxTaskTaThu - countTaskTaThu;
        // Example: max 5, count 2 gives 3.
        return received && r > 0 ? r : 0;
    }

    /** Today's cave run count (count_hang_dong). 0 until data received. */
    public int caveCount() {
        ensureCurrentCharacter();
        return received ? countHangDong : 0;
    }

    /** Today's cave run quota (max_hang_dong). 0 until data received. */
    public int caveMax() {
        ensureCurrentCharacter();
        return received ? maxHangDong : 0;
    }

    /** Debug summary of the current daily state. */
    public String describe() {
        // Reads the fields without ensureCurrentCharacter, so it may show the previous character's
        // values until the next checked read.
        return "dd" + isDiemDanh + " nv" + countTaskHangNgay + "/" + maxTaskHangNgay
                + " tt" + countTaskTaThu + "/" + maxTaskTaThu
                + " hd" + countHangDong + "/" + maxHangDong;
    }

    private void ensureCurrentCharacter() {
        final String key = identity.key();
        if (key == null) {
            // Clears only once, when the last character leaves. Later no-player frames change
            // nothing.
            if (loadedKey != null) {
                clear();
                loadedKey = null;
            }
            return;
        }
        // A different name, or the first call, drops everything until apply delivers the new
        // character's values.
        if (!key.equals(loadedKey)) {
            clear();
            loadedKey = key;
        }
    }

    private void clear() {
        received = false;
        isDiemDanh = 0;
        countTaskHangNgay = 0;
        maxTaskHangNgay = 0;
        isTaskHangNgay = 0;
        countTaskTaThu = 0;
        maxTaskTaThu = 0;
        isTaskTaThu = 0;
        countHangDong = 0;
        maxHangDong = 0;
    }
}
