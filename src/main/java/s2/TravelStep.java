/*
 * Drives travel to a target map and position one tick at a time. begin() stores the target and
 * resets the counters; step() is then called repeatedly with the current time. Each step checks
 * the hop budget first. It then requests map travel until the map matches, and after that issues
 * throttled walkTo calls until the player is within 24 px of the target on both axes.
 */
package s2;

public final class TravelStep {

    /**
     * These are the results of step(). RUNNING means call again on a later tick, while ARRIVED and
     * FAILED both clear active.
     */
    public static final int RUNNING = 0, ARRIVED = 1, FAILED = 2;

    private static final long TRAVEL_RETRY_MS = 2000;
    private static final long WALK_INTERVAL_MS = 600;
    private static final int ARRIVED_PX = 24; // within this distance counts as arrived

    private boolean active;
    private int targetMapId;
    private int targetX, targetY;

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
        // With these set to zero, the first travel and walk requests go out at once, provided now
        // is at least the retry interval.
        lastTravelRequestAt = 0;
        lastWalkAt = 0;
    }

    public boolean isActive() {
        return active;
    }

    public int step(AutoWorld world, AutoNav nav, long now) {
        // A stepper that is not active reports ARRIVED, so stepping again after completion never
        // yields FAILED.
        if (!active)
            return ARRIVED;
        if (MapNavigationGuard.hopBudgetExceeded(hopCount, startedAt, now)) {
            active = false;
            return FAILED;
        }
        if (world.mapId() != targetMapId) {
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                // Each travel request counts as one hop, which feeds the budget check on later
                // steps.
                hopCount++;
                lastTravelRequestAt = now;
                nav.requestTravel(targetMapId);
            }
            return RUNNING;
        }
        int dx = world.myX() - targetX;
        int dy = world.myY() - targetY;
        if (dx < 0)
            dx = -dx;
        if (dy < 0)
            dy = -dy;
        // This is a box test on each axis, not a true distance: dx 20 and dy 24 counts as arrived.
        if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
            active = false;
            return ARRIVED;
        }
        // Throttle repeated walkTo requests.
        if (now - lastWalkAt >= WALK_INTERVAL_MS) {
            world.walkTo(targetX, targetY);
            lastWalkAt = now;
        }
        return RUNNING;
    }
}
