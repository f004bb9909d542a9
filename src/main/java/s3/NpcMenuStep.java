/*
 * A caller calls begin once and then step every frame until it returns DONE or FAILED. begin
 * resets every per-attempt field, so one instance can be reused.
 */
package s3;

/**
 * Walk-then-open-then-select state machine: walks up to the NPC, opens its
 * menu, waits for the captions and selects the single caption match.
 * Fails on an approach timeout (15 s), a missing reply (6 s) or no unique match.
 */
public final class NpcMenuStep {

    public static final int RUNNING = 0;
    public static final int DONE = 1;
    public static final int FAILED = 2;

    private static final int RANGE_X = 60;
    private static final int RANGE_Y = 40;
    private static final long APPROACH_DEADLINE_MS = 15000;
    private static final long MENU_REPLY_DEADLINE_MS = 6000;
    private static final long WALK_INTERVAL_MS = 600;

    private boolean active;
    private int npcId;
    private String expectedCaption;
    private long deadline;
    private boolean menuOpened;
    private long menuOpenedAt;
    private long lastWalkAt;
    // Scratch buffers reused by the queries on every frame
    private final AutoNpcSpot spot = new AutoNpcSpot();
    private final AutoMenuCaptions captions = new AutoMenuCaptions();

    /**
     * lastWalkAt 0 lets the first out-of-range frame issue a walk at once. The approach deadline
     * counts from the now passed in.
     */
    public void begin(int npcId, String expectedCaption, long now) {
        this.active = true;
        this.npcId = npcId;
        this.expectedCaption = expectedCaption;
        this.deadline = now + APPROACH_DEADLINE_MS;
        this.menuOpened = false;
        this.menuOpenedAt = 0;
        this.lastWalkAt = 0;
    }

    public boolean isActive() {
        return active;
    }

    /** One frame, returns RUNNING/DONE/FAILED. Failures are recorded in SessionTrace. */
    public int step(AutoWorld world, AutoNpc npc, long now) {
        // An inactive step reports DONE, even after a failure, so only the return of the finishing
        // frame tells the two apart.
        if (!active) return DONE;
        // The approach deadline applies only until the menu opens. After that, the reply deadline
        // measured from menuOpenedAt takes over.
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
        // While the NPC is not found, the step keeps running, but both deadlines keep counting.
        if (!npc.npcAt(npcId, spot)) return RUNNING;

        if (!menuOpened) {
            int dx = world.myX() - spot.x;
            int dy = world.myY() - spot.y;
            if (dx < 0) dx = -dx;
            if (dy < 0) dy = -dy;
            // Both distances must be strictly inside the range. For example, dx 59 and dy 39 opens
            // the menu, while dx 60 walks.
            if (dx < RANGE_X && dy < RANGE_Y) {
                npc.openMenu(npcId);
                menuOpened = true;
                menuOpenedAt = now;
            } else if (now - lastWalkAt >= WALK_INTERVAL_MS) {
                world.walkTo(spot.x, spot.y);
                lastWalkAt = now;
            }
            return RUNNING;
        }

        // The match index from the assembled caption list is passed straight to select.
        if (!npc.pollCaptions(captions)) return RUNNING;
        int match = captions.indexOfUniqueMatch(expectedCaption);
        // The step ends here whether or not a caption matched, so each begin makes one selection
        // attempt.
        active = false;
        if (match < 0) {
            SessionTrace.record("NPC MENU STEP FAILED - CAPTION MATCH npc=" + npcId + " captions=" + captions.count + " expected=" + expectedCaption);
            return FAILED;
        }
        npc.select(npcId, match);
        return DONE;
    }
}
