package xyz.torravia.multi.telemetry;

import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.ManualOverrideMode;

/**
 * Scratch buffer a session fills on its engine thread ({@code SessionControlPort.readTelemetry});
 * the slot's control reuses one instance and turns each reading into a snapshot, the login state
 * and the alert signals. The gameplay fields mirror the game's own {@code HostTelemetry}; the
 * session adds its connection flags, fps, deaths, stock and the leader's zone.
 */
public final class GameReading {
    // connection
    public boolean loggedIn;
    /**
     * Nothing here resets fields between readings, so a field the session leaves unwritten keeps
     * the previous reading's value.
     */
    public boolean connected;
    public boolean logoutRequested;
    public boolean reconnectExpected;
    public boolean selectingCharacter;

    // character
    public String accountName = "";
    /**
     * Text fields start as empty strings, not null, so an unfilled reading is still safe to read.
     */
    public String characterName = "";
    public int classId;
    public int level, hp, maxHp, mp, maxMp;
    public int mapId, zoneId, x, y;
    public String mapName = "";
    public int bagFreeSlots, bagCapacity;
    public boolean hasActiveFoodBuff;
    public String partyLeaderName = "";

    // automation
    public AutoActivity autoActivity = AutoActivity.IDLE;
    /**
     * Enum fields start at IDLE and NONE, never null.
     */
    public ManualOverrideMode manualOverride = ManualOverrideMode.NONE;
    public int dailyQuestDone, dailyQuestMax, taThuRemaining, caveDone, caveMax;
    public boolean attendanceDone;
    public int openDialogWaitSeconds;
    /**
     * Per-hour totals are long, so large earnings do not overflow an int.
     */
    public long yenEarnedThisHour, expEarnedThisHour;

    // engine
    public int tickP99Ms;
    public int fps;

    // alert signals
    public long deathCount;
    public boolean captcha;
    public int hpPotions, mpPotions, foodItems;
    public boolean hpPotionsWanted, mpPotionsWanted, foodWanted;
    /** -1 while the leader's zone is unknown (solo, or leader not seen). */
    public int leaderZoneId = -1;
}
