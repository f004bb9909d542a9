/*
 * Drives one NPC-menu interaction as a polled state machine. begin() arms it, and each step() call
 * walks toward the NPC, opens its menu once in range, waits for captions and selects the one
 * caption that uniquely matches expectedCaption. step() returns RUNNING until the interaction ends
 * as DONE or FAILED. It fails after 15 seconds without reaching the NPC, after 6 seconds without a
 * menu reply, or when no unique caption matches.
 */
package s1;

public final class NpcMenuStep {
    public static final int RUNNING = 0;
    public static final int DONE = 1;
    public static final int FAILED = 2;

    private static final int RANGE_X = 60;
    private static final int RANGE_Y = 40;
    private static final long APPROACH_DEADLINE_MS = 15_000;
    private static final long MENU_REPLY_DEADLINE_MS = 6_000;
    private static final long WALK_INTERVAL_MS = 600;

    private boolean active;
    private int npcId;
    private String expectedCaption;
    private long deadline;
    private boolean menuOpened;
    private long menuOpenedAt;
    private long lastWalkAt;

    private final AutoNpcSpot spot = new AutoNpcSpot();
    private final AutoMenuCaptions captions = new AutoMenuCaptions();

    public void begin(int npcId, String expectedCaption, long now) {
        this.active = true;
        this.npcId = npcId;
        this.expectedCaption = expectedCaption;
        this.deadline = now + APPROACH_DEADLINE_MS;
        this.menuOpened = false;
        this.menuOpenedAt = 0L;
        this.lastWalkAt = 0L;
    }

    public boolean isActive() {
        return active;
    }

    public int step(AutoWorld world, AutoNpc npc, long now) {
        // Once inactive, including right after a FAILED result, step() reports DONE. The caller
        // must therefore act on FAILED at the moment it is returned.
        if (!active) {
            return DONE;
        }
        // The approach deadline stops counting once the menu opens. From then on only the reply
        // deadline applies.
        if (!menuOpened && now >= deadline) {
            active = false;
            SessionTrace.record("NPC MENU STEP FAILED - APPROACH TIMEOUT npc=" + npcId);
            return FAILED;
        }
        if (menuOpened && now - menuOpenedAt >= MENU_REPLY_DEADLINE_MS) {
            active = false;
            SessionTrace.record("NPC MENU STEP FAILED - NO REPLY npc=" + npcId);
            return FAILED;
        }
        // While the NPC is not found, step() returns RUNNING and the approach deadline keeps
        // counting.
        if (!npc.npcAt(npcId, spot)) {
            return RUNNING;
        }
        if (!menuOpened) {
            int dx = world.myX() - spot.x;
            int dy = world.myY() - spot.y;
            if (dx < 0) {
                dx = -dx;
            }
            if (dy < 0) {
                dy = -dy;
            }
            // The NPC must be strictly inside the box. dx 59 with dy 39 opens the menu, while dx
            // 60 keeps walking.
            if (dx < RANGE_X && dy < RANGE_Y) {
                npc.openMenu(npcId);
                menuOpened = true;
                menuOpenedAt = now;
                return RUNNING;
            }
            // lastWalkAt starts at 0, so the first out-of-range step walks at once. Later walk
            // orders are at least 600 ms apart.
            if (now - lastWalkAt >= WALK_INTERVAL_MS) {
                world.walkTo(spot.x, spot.y);
                lastWalkAt = now;
            }
            return RUNNING;
        }
        if (!npc.pollCaptions(captions)) {
            return RUNNING;
        }
        int match = captions.indexOfUniqueMatch(expectedCaption);
        active = false;
        if (match < 0) {
            SessionTrace.record("NPC MENU STEP FAILED - CAPTION MATCH npc=" + npcId
                    + " captions=" + captions.count + " expected=" + expectedCaption);
            return FAILED;
        }
        npc.select(npcId, match);
        return DONE;
    }
}
