/*
 * Wraps another AutoWorld and forwards every call to it, except that accepted() narrows the
 * delegate's verdict. A target must also lie within the configured radius of the anchor and must
 * not sit within 100 px of a live boss the mask does not cover. The owning job calls configure
 * each tick before hunting, so anchor, radius and mask follow the latest settings. Distances are
 * Manhattan (|dx|+|dy|).
 */
package s2;

public final class AnchorHuntWorld implements AutoWorld {

    private static final int YIELD_RADIUS_PX = 100;

    private final AutoWorld delegate;
    /**
     * Reused buffer for reading targets, so the boss scan allocates nothing.
     */
    private final AutoTarget scratch = new AutoTarget();

    private int anchorX;
    private int anchorY;
    /**
     * -1 until configured; any negative radius turns the radius filter off.
     */
    private int radiusPx = -1;
    private int bossMask = 1;

    public AnchorHuntWorld(AutoWorld delegate) {
        this.delegate = delegate;
    }

    public void configure(int anchorX, int anchorY, int radiusPx, int bossMask) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.radiusPx = radiusPx;
        this.bossMask = bossMask;
    }

    @Override
    public boolean accepted(AutoTarget t) {
        if (t == null || !delegate.accepted(t)) return false;
        // Measured from the anchor to the target's xFirst/yFirst. Example: anchor (100,100) and
        // target at (250,180) give 150+80=230, which a 200 px radius rejects.
        if (radiusPx >= 0 && dist(anchorX, anchorY, t.xFirst, t.yFirst) > radiusPx) return false;
        if (yieldsToNearbyBoss(t)) return false;
        return true;
    }

    /**
     * Skips non-bosses (levelBoss 0), dead bosses, bosses with status 0, and levelBoss 3. Bit 0x02
     * covers levelBoss 1 and bit 0x04 covers every other level. An uncovered boss near the
     * candidate makes it rejected.
     */
    private boolean yieldsToNearbyBoss(AutoTarget t) {
        int n = delegate.targetCount();
        // Stops at the first index the delegate cannot fill.
        for (int i = 0; i < n && delegate.target(i, scratch); ++i) {
            if (scratch.levelBoss == 0 || scratch.hp <= 0 || scratch.status == 0) continue;
            if (scratch.levelBoss == 3) continue;
            boolean covered = scratch.levelBoss == 1 ? (bossMask & 0x02) != 0 : (bossMask & 0x04) != 0;
            if (covered) continue;
            // Compares the candidate's current x/y with the boss's first x/y. Example: mask 1 and
            // a level-1 boss 60+30=90 px away means yield.
            if (dist(t.x, t.y, scratch.xFirst, scratch.yFirst) <= YIELD_RADIUS_PX) return true;
        }
        return false;
    }

    private static int dist(int ax, int ay, int bx, int by) {
        int dx = ax - bx; if (dx < 0) dx = -dx;
        int dy = ay - by; if (dy < 0) dy = -dy;
        return dx + dy;
    }

    // delegated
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
    @Override public boolean target(int index, AutoTarget out) { return delegate.target(index, out); }
    @Override public boolean dungeonMode() { return delegate.dungeonMode(); }
    @Override public boolean bossOnlyMap() { return delegate.bossOnlyMap(); }
    @Override public int huntPriorityMask() { return delegate.huntPriorityMask(); }
    @Override public int huntRadiusPx() { return delegate.huntRadiusPx(); }
    @Override public boolean targetable(AutoTarget t) { return delegate.targetable(t); }
    @Override public int reachX() { return delegate.reachX(); }
    @Override public int maxTargets() { return delegate.maxTargets(); }
    @Override public int reachY() { return delegate.reachY(); }
    @Override public boolean walkable(int lx, int ly) { return delegate.walkable(lx, ly); }
    @Override public boolean isTransition(int lx, int ly) { return delegate.isTransition(lx, ly); }
    @Override public int ground(int y) { return delegate.ground(y); }
    @Override public boolean walkTo(int worldX, int worldY) { return delegate.walkTo(worldX, worldY); }
    @Override public boolean canAttack(long now) { return delegate.canAttack(now); }
    @Override public boolean attack(AutoTarget t, long now) { return delegate.attack(t, now); }
    @Override public boolean hasLeader() { return delegate.hasLeader(); }
    @Override public boolean leaderFocus(AutoTarget out) { return delegate.leaderFocus(out); }
    @Override public int leaderX() { return delegate.leaderX(); }
    @Override public int leaderY() { return delegate.leaderY(); }
    @Override public void trace(String t) { delegate.trace(t); }
    @Override public void notifyPlayer(String txt) { delegate.notifyPlayer(txt); }
}
