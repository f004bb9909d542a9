/*
 * Holds one slot's published session state as an immutable value made through the nested builder.
 * The builder gathers fields through chained setters, several of which set related values together
 * (hp with maxHp, mp with maxMp, the four position values, the bag, the daily quest and cave
 * counters, and the hourly earnings), and build() passes the builder to the private constructor.
 * The constructor copies each field once and turns null enums into OFFLINE, IDLE or NONE and null
 * texts into the empty string. Later setter calls on the same builder do not reach a snapshot
 * already built, and empty(slot) is simply a builder where only the slot was set.
 */
package xyz.torravia.multi.control;

/**
 * Immutable per-slot heartbeat: what a session looked like when its control published it.
 *
 * <p>Never null for an open slot: {@link #empty(int)} stands in until the first publish. Text
 * fields are never null (a missing name is ""), and the enums default to OFFLINE, IDLE and NONE.
 */
public final class SessionTelemetrySnapshot {

    /**
     * Fixed when the builder is created; no setter can change it afterwards.
     */
    private final int slot;
    /**
     * Zero until the builder sets it, so a placeholder from empty(int) reports 0 here.
     */
    private final long publishedAtMs;
    private final LoginState loginState;
    private final String accountName;
    private final String characterName;
    private final int classId;
    private final int level;
    private final int hp;
    private final int maxHp;
    private final int mp;
    private final int maxMp;
    private final int mapId;
    private final int zoneId;
    private final int x;
    private final int y;
    private final String mapName;
    private final int bagFreeSlots;
    private final int bagCapacity;
    private final boolean hasActiveFoodBuff;
    private final AutoActivity autoActivity;
    private final int dailyQuestDone;
    private final int dailyQuestMax;
    private final int taThuRemaining;
    private final int caveDone;
    private final int caveMax;
    private final boolean attendanceDone;
    private final ManualOverrideMode manualOverride;
    private final int openDialogWaitSeconds;
    private final String partyLeaderName;
    private final long yenEarnedThisHour;
    private final long expEarnedThisHour;
    private final int tickP99Ms;
    private final int fps;
    private final long configRevision;

    /**
     * Reads the builder exactly once, so a snapshot keeps these values even if the builder is
     * changed and built again.
     */
    private SessionTelemetrySnapshot(Builder b) {
        this.slot = b.slot;
        this.publishedAtMs = b.publishedAtMs;
        // Null is replaced here rather than in the setter, so loginState(null) on the builder is
        // allowed and still gives OFFLINE.
        this.loginState = b.loginState == null ? LoginState.OFFLINE : b.loginState;
        // Each of the four text fields goes through text(), so none of their accessors ever
        // returns null.
        this.accountName = text(b.accountName);
        this.characterName = text(b.characterName);
        // Numbers are copied as given, with no range checks: a hp above maxHp or a negative count
        // passes through unchanged.
        this.classId = b.classId;
        this.level = b.level;
        this.hp = b.hp;
        this.maxHp = b.maxHp;
        this.mp = b.mp;
        this.maxMp = b.maxMp;
        this.mapId = b.mapId;
        this.zoneId = b.zoneId;
        this.x = b.x;
        this.y = b.y;
        this.mapName = text(b.mapName);
        this.bagFreeSlots = b.bagFreeSlots;
        this.bagCapacity = b.bagCapacity;
        this.hasActiveFoodBuff = b.hasActiveFoodBuff;
        this.autoActivity = b.autoActivity == null ? AutoActivity.IDLE : b.autoActivity;
        this.dailyQuestDone = b.dailyQuestDone;
        this.dailyQuestMax = b.dailyQuestMax;
        this.taThuRemaining = b.taThuRemaining;
        this.caveDone = b.caveDone;
        this.caveMax = b.caveMax;
        this.attendanceDone = b.attendanceDone;
        this.manualOverride = b.manualOverride == null ? ManualOverrideMode.NONE : b.manualOverride;
        this.openDialogWaitSeconds = b.openDialogWaitSeconds;
        this.partyLeaderName = text(b.partyLeaderName);
        this.yenEarnedThisHour = b.yenEarnedThisHour;
        this.expEarnedThisHour = b.expEarnedThisHour;
        this.tickP99Ms = b.tickP99Ms;
        this.fps = b.fps;
        this.configRevision = b.configRevision;
    }

    /**
     * Maps null to the empty string and leaves every other value, the empty string included, as it
     * is.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The offline placeholder of a slot that has published nothing yet. */
    public static SessionTelemetrySnapshot empty(int slot) {
        // With nothing set, every number is 0, every boolean false, the texts empty and the enums
        // OFFLINE, IDLE and NONE.
        return new Builder(slot).build();
    }

    /**
     * The slot is fixed here; every other field can be set afterwards through the chained setters.
     */
    public static Builder builder(int slot) {
        return new Builder(slot);
    }

    /**
     * These accessors return the normalized fields, so callers need no null checks on the text or
     * enum values.
     */
    public int slot() { return slot; }
    public long publishedAtMs() { return publishedAtMs; }
    public LoginState loginState() { return loginState; }
    public String accountName() { return accountName; }
    public String characterName() { return characterName; }
    public int classId() { return classId; }
    public int level() { return level; }
    public int hp() { return hp; }
    public int maxHp() { return maxHp; }
    public int mp() { return mp; }
    public int maxMp() { return maxMp; }
    public int mapId() { return mapId; }
    public int zoneId() { return zoneId; }
    public int x() { return x; }
    public int y() { return y; }
    public String mapName() { return mapName; }
    public int bagFreeSlots() { return bagFreeSlots; }
    public int bagCapacity() { return bagCapacity; }
    public boolean hasActiveFoodBuff() { return hasActiveFoodBuff; }
    public AutoActivity autoActivity() { return autoActivity; }
    public int dailyQuestDone() { return dailyQuestDone; }
    public int dailyQuestMax() { return dailyQuestMax; }
    public int taThuRemaining() { return taThuRemaining; }
    public int caveDone() { return caveDone; }
    public int caveMax() { return caveMax; }
    public boolean attendanceDone() { return attendanceDone; }
    public ManualOverrideMode manualOverride() { return manualOverride; }
    public int openDialogWaitSeconds() { return openDialogWaitSeconds; }
    public String partyLeaderName() { return partyLeaderName; }
    public long yenEarnedThisHour() { return yenEarnedThisHour; }
    public long expEarnedThisHour() { return expEarnedThisHour; }
    public int tickP99Ms() { return tickP99Ms; }
    public int fps() { return fps; }
    public long configRevision() { return configRevision; }

    /** Fluent builder; anything not set stays as in {@link #empty(int)}. */
    public static final class Builder {
        /**
         * The only field the builder constructor sets; every other field keeps its Java default
         * (0, false or null) until its setter runs.
         */
        private final int slot;
        private long publishedAtMs;
        private LoginState loginState;
        private String accountName;
        private String characterName;
        private int classId;
        private int level;
        private int hp;
        private int maxHp;
        private int mp;
        private int maxMp;
        private int mapId;
        private int zoneId;
        private int x;
        private int y;
        private String mapName;
        private int bagFreeSlots;
        private int bagCapacity;
        private boolean hasActiveFoodBuff;
        private AutoActivity autoActivity;
        private int dailyQuestDone;
        private int dailyQuestMax;
        private int taThuRemaining;
        private int caveDone;
        private int caveMax;
        private boolean attendanceDone;
        private ManualOverrideMode manualOverride;
        private int openDialogWaitSeconds;
        private String partyLeaderName;
        private long yenEarnedThisHour;
        private long expEarnedThisHour;
        private int tickP99Ms;
        private int fps;
        private long configRevision;

        /**
         * Private, so only builder(int) and empty(int) create builders.
         */
        private Builder(int slot) {
            this.slot = slot;
        }

        /**
         * Each setter returns this for chaining, and a setter called twice keeps only the later
         * value.
         */
        public Builder publishedAtMs(long publishedAtMs) { this.publishedAtMs = publishedAtMs; return this; }
        public Builder loginState(LoginState loginState) { this.loginState = loginState; return this; }
        public Builder accountName(String accountName) { this.accountName = accountName; return this; }
        public Builder characterName(String characterName) { this.characterName = characterName; return this; }
        public Builder classId(int classId) { this.classId = classId; return this; }
        public Builder level(int level) { this.level = level; return this; }

        /**
         * Sets the current value and its maximum in one call; nothing checks that hp stays within
         * maxHp.
         */
        public Builder hp(int hp, int maxHp) {
            this.hp = hp;
            this.maxHp = maxHp;
            return this;
        }

        public Builder mp(int mp, int maxMp) {
            this.mp = mp;
            this.maxMp = maxMp;
            return this;
        }

        /**
         * Sets map, zone and both coordinates together, so a call cannot leave them from two
         * different positions.
         */
        public Builder position(int mapId, int zoneId, int x, int y) {
            this.mapId = mapId;
            this.zoneId = zoneId;
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder mapName(String mapName) { this.mapName = mapName; return this; }

        /**
         * The order is free slots first, then capacity, for example bag(5, 40) for 5 of 40 slots
         * free.
         */
        public Builder bag(int freeSlots, int capacity) {
            this.bagFreeSlots = freeSlots;
            this.bagCapacity = capacity;
            return this;
        }

        public Builder hasActiveFoodBuff(boolean active) { this.hasActiveFoodBuff = active; return this; }
        /**
         * A null activity is accepted and becomes IDLE at build time.
         */
        public Builder autoActivity(AutoActivity activity) { this.autoActivity = activity; return this; }

        /**
         * Done count first, then maximum, with no check that done stays within max.
         */
        public Builder dailyQuest(int done, int max) {
            this.dailyQuestDone = done;
            this.dailyQuestMax = max;
            return this;
        }

        public Builder taThuRemaining(int remaining) { this.taThuRemaining = remaining; return this; }

        public Builder cave(int done, int max) {
            this.caveDone = done;
            this.caveMax = max;
            return this;
        }

        public Builder attendanceDone(boolean done) { this.attendanceDone = done; return this; }
        public Builder manualOverride(ManualOverrideMode mode) { this.manualOverride = mode; return this; }
        public Builder openDialogWaitSeconds(int seconds) { this.openDialogWaitSeconds = seconds; return this; }
        public Builder partyLeaderName(String name) { this.partyLeaderName = name; return this; }

        /**
         * Yen first, then experience, both stored as long.
         */
        public Builder earnedThisHour(long yen, long exp) {
            this.yenEarnedThisHour = yen;
            this.expEarnedThisHour = exp;
            return this;
        }

        public Builder tickP99Ms(int ms) { this.tickP99Ms = ms; return this; }
        public Builder fps(int fps) { this.fps = fps; return this; }
        public Builder configRevision(long revision) { this.configRevision = revision; return this; }

        /**
         * Each call makes a new snapshot from the builder's current state, so one builder can
         * produce a series of snapshots.
         */
        public SessionTelemetrySnapshot build() {
            return new SessionTelemetrySnapshot(this);
        }
    }
}
