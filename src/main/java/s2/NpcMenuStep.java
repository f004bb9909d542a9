/*
 * Walks the player to an NPC, opens its menu and picks the caption that matches the expected one,
 * one bounded step per call. `begin` arms the machine. Each `step` then returns `RUNNING` until it
 * ends in `DONE` or `FAILED`, and clears `active` on either end. Two deadlines apply: 15 s from
 * `begin` to come within range, then 6 s from `openMenu` for the captions.
 */
package s2;

public final class NpcMenuStep {

	/** Outcome codes. */
	public static final int RUNNING = 0;
	public static final int DONE = 1;
	public static final int FAILED = 2;

	/** Talk range: |dx|<60 && |dy|<40. */
	private static final int RANGE_X = 60;
	private static final int RANGE_Y = 40;
	/** Approach deadline: 15000 ms from the start time. */
	private static final long APPROACH_DEADLINE_MS = 15000L;
	/** Post-openMenu wait for the captions; expiry is a non-throwing FAILED. */
	private static final long MENU_REPLY_DEADLINE_MS = 6000L;
	/** Walk re-issue gate. */
	private static final long WALK_INTERVAL_MS = 600L;

	private boolean active;
	private int npcId;
	private String expectedCaption;
	private long deadline;
	private boolean menuOpened;
	private long menuOpenedAt;
	private long lastWalkAt;
	/**
	 * Reused buffers that `npcAt` and `pollCaptions` fill in place on each step.
	 */
	private final AutoNpcSpot spot = new AutoNpcSpot();
	private final AutoMenuCaptions captions = new AutoMenuCaptions();

	/**
	 * Re-arms after any outcome. Starting at `now` 1000 fails the approach on the first step with
	 * `now` of 16000 or more, unless the menu is already open by then.
	 */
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

	/** One caller-paced state-machine step; bounded, no blocking loops inside. */
	public int step(AutoWorld world, AutoNpc npc, long now) {
		// Also returns `DONE` if `begin` was never called.
		if (!active) return DONE;
		// The approach deadline only applies until the menu opens; after that only the reply
		// deadline counts.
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
		// An unknown position still counts against the deadlines checked above.
		if (!npc.npcAt(npcId, spot)) return RUNNING; // NPC position not known yet
		if (!menuOpened) {
			// Range is strict: dx 59 and dy 39 open the menu, while dx 60 keeps walking.
			int dx = world.myX() - spot.x;
			int dy = world.myY() - spot.y;
			if (dx < 0) dx = -dx;
			if (dy < 0) dy = -dy;
			if (dx < RANGE_X && dy < RANGE_Y) {
				npc.openMenu(npcId);
				menuOpened = true;
				menuOpenedAt = now;
				return RUNNING;
			}
			// Because `begin` zeroes `lastWalkAt`, the first walk is issued at once. Later walks
			// are re-issued at most every 600 ms while out of range.
			if (now - lastWalkAt >= WALK_INTERVAL_MS) {
				world.walkTo(spot.x, spot.y);
				lastWalkAt = now;
			}
			return RUNNING;
		}
		if (!npc.pollCaptions(captions)) return RUNNING; // no reply yet
		int at = captions.indexOfUniqueMatch(expectedCaption);
		// Cleared before selecting, so any caption result ends the step. A negative match index
		// fails without calling `select`.
		active = false;
		if (at < 0) {
			SessionTrace.record("NPC MENU STEP FAILED - CAPTION MATCH npc=" + npcId + " captions=" + captions.count
					+ " expected=" + expectedCaption);
			return FAILED;
		}
		npc.select(npcId, at);
		return DONE;
	}
}
