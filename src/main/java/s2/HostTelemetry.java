/*
 * Mutable snapshot of one character's state and automation counters, with reset restoring every
 * field to its initial value.
 */
package s2;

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

  public String mapName = "";

  public int bagFreeSlots;

  public int bagCapacity;

  public boolean hasActiveFoodBuff;

  public String autoActivity = "IDLE";

  public int dailyQuestDone;

  public int dailyQuestMax;
  public int taThuRemaining;

  public int caveDone;
  public int caveMax;
  public boolean attendanceDone;

  public String manualOverride = "NONE";
  public int openDialogWaitSeconds;

  public String partyLeaderName = "";

  public long yenEarnedThisHour;

  public long expEarnedThisHour;

  public int tickP99Ms;

  /**
   * Strings return to "", "IDLE" and "NONE" instead of null, so a reset instance reads without
   * null checks. Any new field must be reset here too, or its value carries over between uses.
   */
  public void reset() {
    classId = 0;
    level = 0;
    hp = 0;
    maxHp = 0;
    mp = 0;
    maxMp = 0;
    mapId = 0;
    zoneId = 0;
    x = 0;
    y = 0;
    mapName = "";
    bagFreeSlots = 0;
    bagCapacity = 0;
    hasActiveFoodBuff = false;
    autoActivity = "IDLE";
    dailyQuestDone = 0;
    dailyQuestMax = 0;
    taThuRemaining = 0;
    caveDone = 0;
    caveMax = 0;
    attendanceDone = false;
    manualOverride = "NONE";
    openDialogWaitSeconds = 0;
    partyLeaderName = "";
    yenEarnedThisHour = 0L;
    expEarnedThisHour = 0L;
    tickP99Ms = 0;
  }
}
