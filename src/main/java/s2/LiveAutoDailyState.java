package s2;

/**
 * Live binding for the per-character daily-state service: holds the values of the last
 * daily-state push passed to {@link #apply} and projects them into one {@link AutoDailyState}
 * the daily passes read.
 *
 * <h2>State is per-character</h2>
 *
 * The cached values are <em>identity-guarded</em>: this remembers which character key they
 * belong to, and whenever {@link AutoCharIdentity#key()} reports a different character it
 * discards the previous values.
 *
 * <h2>Safe defaults</h2>
 *
 * Before the first push arrives — or when no character is loaded — counts read {@code 0} and
 * "done" reads {@code false}. So the passes never invent work from missing data.
 */
public final class LiveAutoDailyState implements AutoDailyState {

    private final AutoCharIdentity identity;

    /** Key of the character whose daily state is currently cached; {@code null} = none. */
    private volatile String loadedKey;
    /**
     * True only after an apply() for the current character; every "done" check requires it.
     */
    private volatile boolean received;

    // Values stored by apply(); cleared on character switch.
    private volatile int isDiemDanh;
    private volatile int countTaskHangNgay;
    private volatile int maxTaskHangNgay;
    private volatile int isTaskHangNgay;
    private volatile int countTaskTaThu;
    private volatile int maxTaskTaThu;
    private volatile int isTaskTaThu;
    private volatile int countHangDong;
    private volatile int maxHangDong;

    // Shared instance handed out by getInstance(); the injected-identity constructor does not
    // seed it.
    private static LiveAutoDailyState instance;

    public LiveAutoDailyState() {
        this(new LiveAutoCharIdentity());
    }

    public LiveAutoDailyState(AutoCharIdentity identity) {
        this.identity = identity;
    }

    /** @return the shared instance, created on first use. */
    public static synchronized LiveAutoDailyState getInstance() {
        if (instance == null) {
            instance = new LiveAutoDailyState();
        }
        return instance;
    }

    /**
     * Stores one daily-state push, guarded to the character it was received for.
     */
    public void apply(int isDiemDanh, int countTaskHangNgay, int maxTaskHangNgay, int isTaskHangNgay,
                      int countTaskTaThu, int maxTaskTaThu, int isTaskTaThu,
                      int countHangDong, int maxHangDong) {
        // Runs before the writes, so a push arriving after a character switch clears the old
        // values first. A push stored with no character loaded is dropped as soon as a character
        // appears.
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
        this.received = true;
    }

    @Override
    public boolean isReceived() {
        ensureCurrentCharacter();
        return received;
    }

    @Override
    public boolean isDiemDanhDone() {
        ensureCurrentCharacter();
        return received && isDiemDanh != 0;
    }

    @Override
    public boolean isTaskHangNgayDone() {
        ensureCurrentCharacter();
        // Needs both the count at the cap and the flag at 0. For example, 5/5 with flag 1 is not
        // done.
        return received && countTaskHangNgay >= maxTaskHangNgay && isTaskHangNgay == 0;
    }

    @Override
    public boolean isTaskTaThuDone() {
        ensureCurrentCharacter();
        return received && countTaskTaThu >= maxTaskTaThu && isTaskTaThu == 0;
    }

    @Override
    public boolean isHangDongDone() {
        ensureCurrentCharacter();
        // Only the count matters here. After a push with cap 0 and count 0, this reads done.
        return received && countHangDong >= maxHangDong;
    }

    @Override
    public int hangDongRemaining() {
        ensureCurrentCharacter();
        // Not gated on received. Before a push, both values are 0, so this returns 0. Negative
        // gaps clamp, e.g. max 3 and count 5 give 0.
        int left = maxHangDong - countHangDong;
        return left > 0 ? left : 0;
    }

    /** Daily-quest count; {@code 0} until the live push arrives. */
    public int dailyQuestCount() {
        ensureCurrentCharacter();
        return received ? countTaskHangNgay : 0;
    }

    /** Daily-quest cap; {@code 0} until the live push arrives. */
    public int dailyQuestMax() {
        ensureCurrentCharacter();
        return received ? maxTaskHangNgay : 0;
    }

    /** Ta-Thú chances left today; {@code 0} until the live push arrives. */
    public int taThuRemaining() {
        ensureCurrentCharacter();
        int left = maxTaskTaThu - countTaskTaThu;
        // Example: max 3 and count 1 give 2; max 3 and count 4 give 0.
        return received && left > 0 ? left : 0;
    }

    /** Hang-động trips done today; {@code 0} until the live push arrives. */
    public int caveCount() {
        ensureCurrentCharacter();
        return received ? countHangDong : 0;
    }

    /** Hang-động daily cap; {@code 0} until the live push arrives. */
    public int caveMax() {
        ensureCurrentCharacter();
        return received ? maxHangDong : 0;
    }

    /** @return a compact raw snapshot, for debugging. */
    public String describe() {
        // Skips the character check, so it can show the previous character's values until another
        // call runs it.
        return "dd" + isDiemDanh
                + " nv" + countTaskHangNgay + '/' + maxTaskHangNgay
                + " tt" + countTaskTaThu + '/' + maxTaskTaThu
                + " hd" + countHangDong + '/' + maxHangDong;
    }

    /** Clears cached values whenever the active character differs from the one that owns them. */
    private void ensureCurrentCharacter() {
        String key = identity.key();
        // Values are cleared only on the first null after a character; later nulls change nothing.
        if (key == null) {
            // No character loaded: drop the values cached for the previous one.
            if (loadedKey != null) {
                clear();
                loadedKey = null;
            }
            return;
        }
        // Any key change, including the first one seen, clears all values and resets received.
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
