/*
 * Drives a character to a target map and point, one step call per tick after begin. Each step
 * returns RUNNING, ARRIVED or FAILED. On the wrong map it asks nav for travel, at most once per
 * 2000 ms and never while loading. On the right map it calls walkTo every 600 ms until within 24
 * px on both axes. MapNavigationGuard's hop budget ends the trip with FAILED.
 */
package s1;

public final class TravelStep {
    public static final int RUNNING = 0;
    public static final int ARRIVED = 1;
    public static final int FAILED  = 2;

    private static final long TRAVEL_RETRY_MS = 2000L;
    private static final long WALK_INTERVAL_MS = 600L;
    private static final int ARRIVED_PX = 24;

    private boolean active;
    private int targetMapId;
    private int targetX;
    private int targetY;
    private long startedAt;
    private int hopCount;
    private long lastTravelRequestAt;
    private long lastWalkAt;

    public void begin(int mapId, int x, int y, long now) {
        active = true;
        targetMapId = mapId;
        targetX = x;
        targetY = y;
        startedAt = now;
        hopCount = 0;
        // Zero lets the first step send travel or walk at once, for any now of 2000 ms or more.
        lastTravelRequestAt = 0;
        lastWalkAt = 0;
    }

    public boolean isActive() {
        return active;
    }

    public int step(AutoWorld world, AutoNav nav, long now) {
        if (!active) return ARRIVED;

        if (MapNavigationGuard.hopBudgetExceeded(hopCount, startedAt, now)) {
            active = false;
            return FAILED;
        }

        if (world.mapId() != targetMapId) {
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                hopCount++;
                lastTravelRequestAt = now;
                nav.requestTravel(targetMapId);
            }
            return RUNNING;
        }

        int dx = world.myX() - targetX;
        int dy = world.myY() - targetY;
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        // Square test: dx 20 and dy 24 arrives, while dx 25 keeps walking.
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
