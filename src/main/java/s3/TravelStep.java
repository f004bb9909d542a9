/*
 * Drives a single trip to a target map and position, one call at a time. After begin sets the
 * target, step is called repeatedly and returns RUNNING, ARRIVED or FAILED. While on the wrong map
 * it sends spaced travel requests, each counted as a hop and checked against MapNavigationGuard.
 * On the right map it reissues walkTo until the player is close enough.
 */
package s3;

/** One reusable "travel to map X at (x,y)" routine; counts travel requests as hops. */
public final class TravelStep {
    public static final int RUNNING = 0, ARRIVED = 1, FAILED = 2;
    private static final long TRAVEL_RETRY_MS = 2000L, WALK_INTERVAL_MS = 600L;
    private static final int ARRIVED_PX = 24;

    private boolean active;
    private int targetMapId, targetX, targetY;
    private long startedAt, lastTravelRequestAt, lastWalkAt;
    private int hopCount;

    /**
     * Resets hops and timers; zeroed timestamps let the first travel request or walk go out on the
     * first step.
     */
    public void begin(int mapId, int x, int y, long now) {
        active = true;
        targetMapId = mapId;
        targetX = x;
        targetY = y;
        startedAt = now;
        hopCount = 0;
        lastTravelRequestAt = 0L;
        lastWalkAt = 0L;
    }

    public boolean isActive() {
        return active;
    }

    public int step(AutoWorld world, AutoNav nav, long now) {
        // A step that was never begun or has already finished reports ARRIVED, not FAILED.
        if (!active) {
            return ARRIVED;
        }
        if (MapNavigationGuard.hopBudgetExceeded(hopCount, startedAt, now)) {
            active = false;
            return FAILED;
        }
        if (world.mapId() != targetMapId) {
            // No request is sent while loading, and requests are at least 2000 ms apart.
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                hopCount++;
                lastTravelRequestAt = now;
                nav.requestTravel(targetMapId);
            }
            return RUNNING;
        }
        int dx = world.myX() - targetX;
        int dy = world.myY() - targetY;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Arrival is a box of 24 px on each axis, so an offset of (20, -24) arrives and (25, 0)
        // does not.
        if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
            active = false;
            return ARRIVED;
        }
        if (now - lastWalkAt >= WALK_INTERVAL_MS) {
            world.walkTo(targetX, targetY);
            lastWalkAt = now;
        }
        return RUNNING;
    }
}
