/*
 * Wraps another AutoWorld and forwards every call except accepted. accepted adds a leash around
 * the anchor and refuses targets that sit near a boss the current mask does not cover.
 * AnchorHuntJob calls configure each tick before HuntBehavior.step, so the leash and mask always
 * reflect that tick's anchor and settings. Distances are Manhattan sums, so the leash is a
 * diamond, not a circle.
 */
package s1;

public final class AnchorHuntWorld implements AutoWorld {

    /** Distance within which a target next to an uncovered boss is skipped. */
    private static final int YIELD_RADIUS_PX = 100;

    private final AutoWorld delegate;

    /** Probes nearby mobs for yield. */
    private final AutoTarget scratch = new AutoTarget();

    private int anchorX;
    private int anchorY;
    /**
     * -1 disables the leash until configure sets a radius.
     */
    private int radiusPx = -1;
    /** Boss mask being hunted; yield only to bosses not covered by it. */
    private int bossMask = 1;

    public AnchorHuntWorld(final AutoWorld delegate) {
        this.delegate = delegate;
    }

    /** Set this tick's anchor/leash/boss-mask. Called by {@link AnchorHuntJob} before {@link HuntBehavior#step}. */
    public void configure(final int anchorX, final int anchorY,
            final int radiusPx, final int bossMask) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.radiusPx = radiusPx;
        this.bossMask = bossMask;
    }

    /**
     * The leash measures from the target's first coordinates. For example, anchor (100,100) and
     * radius 200 reject a target whose first position is (250,180), because 150 + 80 = 230.
     */
    @Override
    public boolean accepted(final AutoTarget t) {
        // ACCEPT only if accepted + within leash + NOT yielding to a nearby uncovered boss.
        return t != null && delegate.accepted(t)
                && (radiusPx < 0 || dist(anchorX, anchorY, t.xFirst, t.yFirst) <= radiusPx)
                && !yieldsToNearbyBoss(t);
    }

    /**
     * {@code true} iff a live, active boss (level 3 excluded) whose type is not in {@link #bossMask}
     * sits within {@link #YIELD_RADIUS_PX} of {@code t}.
     */
    private boolean yieldsToNearbyBoss(final AutoTarget t) {
        // Stops at the first index the delegate cannot fill. Non-bosses (level 0), dead or
        // status-0 mobs, and level-3 bosses never cause a yield.
        final int count = delegate.targetCount();
        for (int i = 0; i < count && delegate.target(i, scratch); i++) {
            if (scratch.levelBoss == 0
                    || scratch.hp <= 0 || scratch.status == 0
                    || scratch.levelBoss == 3) {
                continue;
            }
            // Level-1 bosses are covered by mask bit 2 and every other remaining level by bit 4.
            // For example, with mask 3 a level-1 boss is covered, but targets within 100 px of a
            // level-2 boss are refused.
            final boolean covered = scratch.levelBoss == 1
                    ? (bossMask & 2) != 0
                    : (bossMask & 4) != 0;
            // Compares the target's current position with the boss's first position.
            if (!covered && dist(t.x, t.y, scratch.xFirst, scratch.yFirst) <= YIELD_RADIUS_PX) {
                return true;
            }
        }
        return false;
    }

    /**
     * Manhattan distance: for example (0,0) to (30,-40) gives 70.
     */
    private static int dist(final int ax, final int ay, final int bx, final int by) {
        int dx = ax - bx;
        int dy = ay - by;
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        return dx + dy;
    }

    // Straight passthrough; only accepted() is filtered.
    @Override public void beginTick() { delegate.beginTick(); }
    @Override public boolean ready() { return delegate.ready(); }
    @Override public boolean captcha() { return delegate.captcha(); }
    @Override public int mapId() { return delegate.mapId(); }
    @Override public int zoneId() { return delegate.zoneId(); }
    @Override public int mapWidth() { return delegate.mapWidth(); }
    @Override public int mapHeight() { return delegate.mapHeight(); }
    @Override public int myX() { return delegate.myX(); }
    @Override public int myY() { return delegate.myY(); }
    @Override public boolean dead() { return delegate.dead(); }
    @Override public void reviveFromDeath() { delegate.reviveFromDeath(); }
    @Override public boolean bagFull() { return delegate.bagFull(); }
    @Override public int hpPercent() { return delegate.hpPercent(); }
    @Override public int mpPercent() { return delegate.mpPercent(); }
    @Override public int targetCount() { return delegate.targetCount(); }
    @Override public boolean target(final int index, final AutoTarget out) {
        return delegate.target(index, out);
    }
    @Override public boolean dungeonMode() { return delegate.dungeonMode(); }
    @Override public boolean bossOnlyMap() { return delegate.bossOnlyMap(); }
    @Override public int huntPriorityMask() { return delegate.huntPriorityMask(); }
    @Override public int huntRadiusPx() { return delegate.huntRadiusPx(); }
    @Override public boolean targetable(final AutoTarget t) { return delegate.targetable(t); }
    @Override public int reachX() { return delegate.reachX(); }
    @Override public int maxTargets() { return delegate.maxTargets(); }
    @Override public int reachY() { return delegate.reachY(); }
    @Override public boolean walkable(final int x, final int y) { return delegate.walkable(x, y); }
    @Override public boolean isTransition(final int x, final int y) {
        return delegate.isTransition(x, y);
    }
    @Override public int ground(final int y) { return delegate.ground(y); }
    @Override public boolean walkTo(final int x, final int y) { return delegate.walkTo(x, y); }
    @Override public boolean canAttack(final long now) { return delegate.canAttack(now); }
    @Override public boolean attack(final AutoTarget t, final long now) {
        return delegate.attack(t, now);
    }
    @Override public boolean hasLeader() { return delegate.hasLeader(); }
    @Override public boolean leaderFocus(final AutoTarget out) { return delegate.leaderFocus(out); }
    @Override public int leaderX() { return delegate.leaderX(); }
    @Override public int leaderY() { return delegate.leaderY(); }
    @Override public void trace(final String what) { delegate.trace(what); }
    @Override public void notifyPlayer(final String text) { delegate.notifyPlayer(text); }
}
