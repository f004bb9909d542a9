package s1;

/** Picks up eligible ground items between hunt steps. */
public final class LootBehavior {
    /** Per-axis distance from which a walking pickup is sent. */
    private static final int PICK_REACH_X = 48;
    private static final int PICK_REACH_Y = 36;
    /** Time allowed to reach one item; after it the item is skipped. */
    private static final long ITEM_TIMEOUT_MS = 5_000L;
    private static final long WALK_INTERVAL_MS = 300L;
    /** Gap between two remote pickups. */
    private static final long REMOTE_PICK_INTERVAL_MS = 250L;
    /** After the server refuses a remote pickup, items are walked to for this long. */
    private static final long REMOTE_BACKOFF_MS = 30_000L;
    private static final int MAX_SKIPPED = 16;

    private final AutoItem probe = new AutoItem();
    private int targetId = -1;
    private int targetX;
    private int targetY;
    private long targetSince;
    private long lastWalkAt;
    private long lastRemotePickAt;
    private long remoteBlockedUntil;
    /** Items that could not be reached, oldest first. */
    private final int[] skipped = new int[MAX_SKIPPED];
    private int skippedCount;

    /** True when it acted this tick (the hunt then skips the tick). */
    public boolean step(AutoWorld world, AutoLoot loot, long now) {
        // Read the rejection flag before any early return, so a refusal is not missed on a tick
        // where the bag is full; walking is then used for 30 s.
        if (loot.consumeRemotePickupRejected()) remoteBlockedUntil = now + REMOTE_BACKOFF_MS;
        if (world.bagFull()) {
            targetId = -1;
            return false;
        }
        // The target is dropped once it is gone or 5 s after it was chosen; only an item still
        // lying there goes to the skip list.
        if (targetId >= 0 && (loot.lootGone(targetId) || now - targetSince >= ITEM_TIMEOUT_MS)) {
            if (!loot.lootGone(targetId)) skip(targetId);
            targetId = -1;
        }
        int myX = world.myX();
        int myY = world.myY();
        // With no target and none in range this returns false, so the hunt gets the tick.
        if (targetId < 0 && !pickTarget(loot, myX, myY, now)) return false;
        // Remote pickup ignores the reach box and never walks, but it pauses during the backoff
        // after a refusal.
        if (loot.remotePickupActive() && now >= remoteBlockedUntil) {
            // Remote pickup ("hút đồ"): no walking, one request at a time.
            if (now - lastRemotePickAt >= REMOTE_PICK_INTERVAL_MS) {
                takeTarget(loot);
                lastRemotePickAt = now;
            }
            return true;
        }
        // For example, an item 40 right and 30 down is inside the 48 by 36 box and is taken
        // without walking.
        if (Math.abs(myX - targetX) <= PICK_REACH_X && Math.abs(myY - targetY) <= PICK_REACH_Y) {
            takeTarget(loot);
            return true;
        }
        // Walk requests are sent at most once every 300 ms while the target is out of reach.
        if (now - lastWalkAt >= WALK_INTERVAL_MS) {
            world.walkTo(targetX, world.ground(targetY));
            lastWalkAt = now;
        }
        return true;
    }

    /**
     * Clears the skip list and the remote backoff; the walk and pickup timers are kept.
     */
    public void reset() {
        targetId = -1;
        skippedCount = 0;
        remoteBlockedUntil = 0L;
    }

    /** Chooses the nearest eligible item not yet picked or skipped, within the pickup range. */
    private boolean pickTarget(AutoLoot loot, int myX, int myY, long now) {
        int range = NSOT_MOB.pickupRange();
        int best = Integer.MAX_VALUE;
        for (int i = 0, n = loot.lootCount(); i < n; i++) {
            if (!loot.loot(i, probe) || !probe.eligible || probe.picked || isSkipped(probe.id)) continue;
            int dx = Math.abs(probe.x - myX);
            int dy = Math.abs(probe.y - myY);
            // A negative range means the whole map.
            if (range >= 0 && (dx > range || dy > range)) continue;
            // Manhattan distance is used, and on a tie the item listed first wins.
            if (dx + dy < best) {
                best = dx + dy;
                targetId = probe.id;
                targetX = probe.x;
                targetY = probe.y;
            }
        }
        // The 5 s timeout counts from the moment the item is chosen.
        if (targetId >= 0) targetSince = now;
        return targetId >= 0;
    }

    private void takeTarget(AutoLoot loot) {
        if (loot.pickUp(targetId)) loot.markTaken(targetId);
        // The next item is chosen on the next tick; a refused pickup stays marked and is not retried.
        targetId = -1;
    }

    private boolean isSkipped(int id) {
        for (int i = 0; i < skippedCount; i++) {
            if (skipped[i] == id) return true;
        }
        return false;
    }

    /**
     * When full, the oldest id is dropped, so that item can be chosen again later.
     */
    private void skip(int id) {
        if (skippedCount == MAX_SKIPPED) {
            System.arraycopy(skipped, 1, skipped, 0, MAX_SKIPPED - 1);
            skippedCount--;
        }
        skipped[skippedCount++] = id;
    }
}
