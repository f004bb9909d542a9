package s1;

/** The players on the map and the PK settings, as the PvP behaviour reads them. */
public interface AutoPvp {
    /**
     * Starts a tick; the per-tick reads of players and settings follow it.
     */
    void beginTick();
    int charCount();
    boolean charAt(int index, PvpTarget out);
    void changePk(int pkType);
    /**
     * Only the first count ids of charIds are meant.
     */
    void attackChars(int[] charIds, int count);
    int maxPkTargets();
    boolean pkAvoidEnabled();
    boolean autoZoneHopOnThreat();
    boolean autoReviveAndReturn();
    int explicitBossMask();
    int targetMobTemplateId();
    long expProgressPercent();
    boolean pkAutoSwitchEnabled();
    long pkAutoSwitchThreshold();
    int myPkCount();
    boolean pkExpDownActive();
    long pkExpPercent();
    int pkMapId();
    int pkWaitZone();
    int pkFightZone();
    int pkX();
    int pkY();
    void popup(String message);
}
