/*
 * Holds a mutable snapshot in public fields that callers fill directly. reset returns every field
 * to the same default as its initializer, so one instance can be reused between samples.
 */
package s3;

/**
 * Snapshot of the character's state and the bot's current activity.
 */
public final class HostTelemetry {

    public int classId;
    public int level;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;

    public int mapId;
    public int zoneId;
    public int x;
    public int y;
    /** Empty when unknown. */
    public String mapName = "";

    public int bagFreeSlots;
    public int bagCapacity;

    public boolean hasActiveFoodBuff;

    /** Defaults to "IDLE". */
    public String autoActivity = "IDLE";

    public int dailyQuestDone;
    public int dailyQuestMax;
    public int taThuRemaining;
    public int caveDone;
    public int caveMax;
    public boolean attendanceDone;

    /** Defaults to "NONE". */
    public String manualOverride = "NONE";

    public int openDialogWaitSeconds;

    public String partyLeaderName = "";

    /**
     * Counters are long so hourly totals have more headroom than the int fields.
     */
    public long yenEarnedThisHour;
    public long expEarnedThisHour;

    public int tickP99Ms;

    /** Reset every field to its default. */
    public void reset() {
        // Every field is assigned here, with the same values as the initializers. A field added
        // above must also be reset here, or it keeps its previous sample's value.
        this.classId = 0;
        this.level = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.mp = 0;
        this.maxMp = 0;
        this.mapId = 0;
        this.zoneId = 0;
        this.x = 0;
        this.y = 0;
        this.mapName = "";
        this.bagFreeSlots = 0;
        this.bagCapacity = 0;
        this.hasActiveFoodBuff = false;
        this.autoActivity = "IDLE";
        this.dailyQuestDone = 0;
        this.dailyQuestMax = 0;
        this.taThuRemaining = 0;
        this.caveDone = 0;
        this.caveMax = 0;
        this.attendanceDone = false;
        this.manualOverride = "NONE";
        this.openDialogWaitSeconds = 0;
        this.partyLeaderName = "";
        this.yenEarnedThisHour = 0L;
        this.expEarnedThisHour = 0L;
        this.tickP99Ms = 0;
    }
}
