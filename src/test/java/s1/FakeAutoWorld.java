package s1;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a small world for the automation jobs. One map with walkable ground everywhere,
 * monsters and ground items as plain lists; walking arrives at once; travel and zone requests
 * land at once.
 */
final class FakeAutoWorld implements AutoWorld, AutoLoot, AutoNav, AutoZone {
    int mapId = 1;
    int zoneId = 0;
    int x;
    int y;
    /**
     * Returned by remotePickupActive, so a test turns remote pickup on by setting it.
     */
    boolean vacuum;
    /** False: walking gets nowhere. */
    boolean walkArrives = true;
    /**
     * Counts every walkTo call, including the ones that leave the position unchanged while
     * walkArrives is false.
     */
    int walks;
    final List<AutoTarget> mobs = new ArrayList<>();
    final List<AutoItem> items = new ArrayList<>();
    /**
     * Ids passed to attack, in call order, with repeats kept.
     */
    final List<Integer> attacked = new ArrayList<>();
    /**
     * Ids passed to pickUp; pickUp leaves items untouched, and only markTaken changes an item's
     * picked flag.
     */
    final List<Integer> pickedUp = new ArrayList<>();

    /**
     * Stores and returns the same instance it adds to mobs, so a test can later change its hp;
     * target copies it out on each read, so the change shows on the next query. The remaining set
     * arguments are the same for every mob.
     */
    AutoTarget mob(int id, int mx, int my, int hp) {
        AutoTarget t = new AutoTarget();
        t.set(id, mx, my, hp, 2, 10, 0, mx, my, false);
        mobs.add(t);
        return t;
    }

    /**
     * Each added item starts not picked.
     */
    AutoItem item(int id, int ix, int iy, boolean eligible) {
        AutoItem it = new AutoItem();
        it.set(id, ix, iy, eligible, false);
        items.add(it);
        return it;
    }

    @Override public void beginTick() {}
    @Override public boolean ready() { return true; }
    @Override public boolean captcha() { return false; }
    @Override public int mapId() { return mapId; }
    @Override public int zoneId() { return zoneId; }
    @Override public int mapWidth() { return 2400; }
    @Override public int mapHeight() { return 720; }
    @Override public int myX() { return x; }
    @Override public int myY() { return y; }
    @Override public boolean dead() { return false; }
    @Override public void reviveFromDeath() {}
    @Override public int hpPercent() { return 100; }
    @Override public int mpPercent() { return 100; }
    @Override public boolean bagFull() { return false; }
    @Override public int targetCount() { return mobs.size(); }

    @Override
    public boolean target(int index, AutoTarget out) {
        // An out-of-range index returns false and leaves out unchanged.
        if (index < 0 || index >= mobs.size()) return false;
        out.copyFrom(mobs.get(index));
        return true;
    }

    @Override public boolean dungeonMode() { return false; }
    @Override public boolean bossOnlyMap() { return false; }
    @Override public int huntPriorityMask() { return 0; }
    @Override public int huntRadiusPx() { return -1; }
    /**
     * A mob whose hp is 0 or below is not targetable, so a test kills a mob by setting its hp to
     * 0.
     */
    @Override public boolean targetable(AutoTarget t) { return t.hp > 0; }
    @Override public boolean accepted(AutoTarget t) { return true; }
    @Override public int reachX() { return 60; }
    @Override public int reachY() { return 60; }
    @Override public int maxTargets() { return 1; }
    @Override public boolean walkable(int wx, int wy) { return true; }
    @Override public boolean isTransition(int wx, int wy) { return false; }
    /**
     * Returns gy unchanged, so every point counts as its own ground level.
     */
    @Override public int ground(int gy) { return gy; }

    @Override
    public boolean walkTo(int wx, int wy) {
        walks++;
        // The call returns true whether or not the position moves, so a job sees the walk as
        // accepted while it gets nowhere.
        if (walkArrives) {
            x = wx;
            y = wy;
        }
        return true;
    }

    @Override public boolean canAttack(long now) { return true; }

    @Override
    public boolean attack(AutoTarget t, long now) {
        attacked.add(t.id);
        return true;
    }

    @Override public boolean hasLeader() { return false; }
    @Override public boolean leaderFocus(AutoTarget out) { return false; }
    @Override public int leaderX() { return 0; }
    @Override public int leaderY() { return 0; }
    @Override public void trace(String what) {}
    @Override public void notifyPlayer(String text) {}

    @Override public int lootCount() { return items.size(); }

    @Override
    public boolean loot(int i, AutoItem out) {
        // Callers must pass an index below lootCount; List.get throws for any other.
        AutoItem it = items.get(i);
        out.set(it.id, it.x, it.y, it.eligible, it.picked);
        return true;
    }

    @Override
    public boolean pickUp(int id) {
        pickedUp.add(id);
        return true;
    }

    @Override
    public void markTaken(int id) {
        // Sets picked on every item with this id; the item stays in the list, so lootGone keeps
        // returning false for it.
        for (AutoItem it : items) if (it.id == id) it.picked = true;
    }

    @Override
    public boolean lootGone(int id) {
        // True only once no item with this id is left in items; a test removes the item from the
        // list to make it vanish, and items marked picked still count as present.
        for (AutoItem it : items) if (it.id == id) return false;
        return true;
    }

    @Override public boolean remotePickupActive() { return vacuum; }
    @Override public boolean consumeRemotePickupRejected() { return false; }

    @Override public boolean isLoading() { return false; }

    @Override
    public void requestTravel(int target) {
        // Arrives in zone 0 of the target map.
        mapId = target;
        zoneId = 0;
    }

    @Override
    public boolean requestZone(int zone) {
        // Takes any zone number without a check and always reports success.
        zoneId = zone;
        return true;
    }
}
