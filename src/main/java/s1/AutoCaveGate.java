package s1;

/** What the cave job reads and sends: cave map, level, schedule, token and the claim wire. */
public interface AutoCaveGate {
    int mapId();
    int charLevel();
    boolean scheduleEnabled();
    /**
     * The scheduled run and the token use each come as an hour and minute pair.
     */
    int scheduledHour();
    int scheduledMinute();
    boolean tokenEnabled();
    int tokenHour();
    int tokenMinute();
    int runCount();
    int characterId();
    boolean sendCaveClaimQuery(int characterId);
    boolean sendCaveClaim(int characterId, long generation);
    boolean hasToken();
    void useToken();
}
