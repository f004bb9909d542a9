package s1;

/**
 * The game as automation reads and drives it: the player, the map, the monsters on it and the
 * hunt policy. {@link #beginTick} runs before the other queries each tick.
 */
public interface AutoWorld {
    void beginTick();
    boolean ready();
    boolean captcha();
    int mapId();
    int zoneId();
    int mapWidth();
    int mapHeight();
    int myX();
    int myY();
    boolean dead();
    void reviveFromDeath();
    int hpPercent();
    int mpPercent();
    boolean bagFull();
    /**
     * Indices for target() run from 0 to targetCount() - 1 within the current tick.
     */
    int targetCount();
    /** Copies target {@code index} of this tick into {@code out}; false when unreadable. */
    boolean target(int index, AutoTarget out);
    boolean dungeonMode();
    boolean bossOnlyMap();
    int huntPriorityMask();
    /** Hunt radius in pixels; -1 means no radius. */
    int huntRadiusPx();
    boolean targetable(AutoTarget t);
    boolean accepted(AutoTarget t);
    int reachX();
    int reachY();
    int maxTargets();
    boolean walkable(int x, int y);
    boolean isTransition(int x, int y);
    int ground(int y);
    boolean walkTo(int x, int y);
    /**
     * Both attack calls take the caller's clock, so one tick passes the same now to each.
     */
    boolean canAttack(long now);
    boolean attack(AutoTarget t, long now);
    boolean hasLeader();
    /**
     * The leader's focus is written into the caller's object.
     */
    boolean leaderFocus(AutoTarget out);
    int leaderX();
    int leaderY();
    void trace(String what);
    void notifyPlayer(String text);
}
