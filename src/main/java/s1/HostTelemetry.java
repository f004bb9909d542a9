/*
 * Mutable snapshot of host state: class, level, vitals, map and position, bag space, current
 * activity, daily progress counters, hourly yen and experience, and tick p99 time. reset returns
 * every field to its initial value.
 */
package s1;

public final class HostTelemetry {
    public int classId;
    public int level, hp, maxHp, mp, maxMp, mapId, zoneId, x, y;
    public String mapName = "";
    public int bagFreeSlots, bagCapacity;
    public boolean hasActiveFoodBuff;
    public String autoActivity = "IDLE";
    public int dailyQuestDone, dailyQuestMax, taThuRemaining, caveDone, caveMax;
    public boolean attendanceDone;
    public String manualOverride = "NONE";
    public int openDialogWaitSeconds;
    public String partyLeaderName = "";
    public long yenEarnedThisHour, expEarnedThisHour;
    public int tickP99Ms;

    /**
     * Must match the field initialisers. The strings go back to "", "IDLE" or "NONE" rather than
     * null, so a newly added field has to be reset here as well.
     */
    public void reset() {
        classId = level = hp = maxHp = mp = maxMp = mapId = zoneId = x = y = 0;
        mapName = ""; bagFreeSlots = bagCapacity = 0; hasActiveFoodBuff = false; autoActivity = "IDLE";
        dailyQuestDone = dailyQuestMax = taThuRemaining = caveDone = caveMax = 0;
        attendanceDone = false; manualOverride = "NONE"; openDialogWaitSeconds = 0;
        partyLeaderName = ""; yenEarnedThisHour = expEarnedThisHour = 0; tickP99Ms = 0;
    }
}
