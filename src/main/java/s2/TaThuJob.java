/*
 * Runs a daily NPC kill task as a phase machine. At a field map where NPC 25 is present, it either
 * claims a task or turns in a finished one. It then travels to the task's map, hunts with
 * KillQuotaStep, waits for group members when needed, and returns to the field. NPC replies arrive
 * through AutoInbox as opcode 38 entries and are matched by fixed text prefixes, while the order
 * slot TASK_ID supplies the kill id, counts and map. A DeathLoopGuard runs before every phase;
 * failures arm a retry cooldown that due checks along with the toggle and the daily ledger.
 */
package s2;

public final class TaThuJob implements AutoJob {
	public static final int NPC_RIKUDOU_ID = 25;

	static final int TASK_ID = 1;

	private static final int MENU_ID = 2;
	private static final int SUB_CLAIM = 0;
	private static final int SUB_TURN_IN = 2;

	private static final int FIELD_MAP_1 = 1;
	private static final int FIELD_MAP_2 = 27;
	private static final int FIELD_MAP_3 = 72;
	private static final int DEFAULT_FIELD_MAP = FIELD_MAP_1;

	private static final long FIELD_ARRIVAL_DEADLINE_MS = 30_000L;
	private static final long FIELD_TRAVEL_RETRY_MS = 2_000L;
	private static final long TASK_MAP_ARRIVAL_DEADLINE_MS = 30_000L;
	private static final long TASK_MAP_TRAVEL_RETRY_MS = 2_000L;
	private static final long REPLY_TIMEOUT_MS = 6_000L;
	/**
	 * Five minutes; death-loop and no-damage failures use a separate 21,600,000 ms back-off
	 * instead.
	 */
	private static final long RETRY_COOLDOWN_MS = 5L * 60L * 1000L;

	private static final int MAX_ZONE_ATTEMPTS = 5;

	private static final int MAX_NO_DAMAGE_DEATHS = 5;
	/**
	 * Rotated zone ids wrap modulo this span.
	 */
	private static final int ZONE_ROTATION_SPAN = 20;
	private static final long GROUP_WAIT_TIMEOUT_MS = 200_000L;

	private static final long BEACON_BROADCAST_INTERVAL_MS = 10_000L;

	/**
	 * Phases are plain ints; step's default branch turns any unknown value into a failure.
	 */
	private static final int PHASE_AT_FIELD = 0;
	private static final int PHASE_CLAIM_WAIT = 1;
	private static final int PHASE_TASK_MAP_TRAVEL = 2;
	private static final int PHASE_HUNTING = 3;
	private static final int PHASE_GROUP_WAIT = 4;
	private static final int PHASE_TURN_IN_WAIT = 5;

	private final AutoNav nav;
	private final AutoTaskNpc npc;
	private final AutoQuest quest;
	private final AutoTaskOrder order;
	private final AutoZone zone;
	private final AutoGroup group;
	private final AutoJobToggle toggle;
	private final AutoDailyState dailyState;
	private final KillQuotaStep kill = new KillQuotaStep();
	private final AutoInboxEntry entry = new AutoInboxEntry();
	private final AutoNpcSpot spot = new AutoNpcSpot();
	private final TaskOrderInfo info = new TaskOrderInfo();
	private final DeathLoopGuard deathGuard = new DeathLoopGuard(-1);

	private int phase;
	private long phaseDeadline;
	private long lastFieldTravelAt;
	private long lastTaskMapTravelAt;
	/**
	 * Target map copied from the order slot; the leader's beacon also carries it.
	 */
	private int pendingTaskMapId;
	private boolean killActive;

	/**
	 * Zone the hunt started in; stall rotation counts its offsets from this zone.
	 */
	private int zoneRotationBaseZone;
	private int currentHuntZone;

	/**
	 * Counts from 1 the zones tried during the current visit to the task map.
	 */
	private int zoneAttempt;

	private long groupWaitDeadline;
	private long lastBeaconBroadcastAt;

	/**
	 * Set when the focused target's HP drops during this life; a death without it counts toward
	 * the no-damage streak.
	 */
	private boolean damageSeenThisLife;
	private int noDamageDeathStreak;

	private boolean claimTextSeen;

	private long retryNotBeforeMillis;

	private static TaThuJob instance;

	public TaThuJob(AutoNav nav, AutoTaskNpc npc, AutoQuest quest, AutoTaskOrder order, AutoZone zone,
			AutoGroup group, AutoJobToggle toggle, AutoDailyState dailyState) {
		this.nav = nav;
		this.npc = npc;
		this.quest = quest;
		this.order = order;
		this.zone = zone;
		this.group = group;
		this.toggle = toggle;
		this.dailyState = dailyState;
	}

	/**
	 * Lazy singleton; a single LiveAutoTaskOrder serves as both the quest and the order source.
	 */
	public static synchronized TaThuJob getInstance() {
		if (instance == null) {
			LiveAutoTaskOrder live = new LiveAutoTaskOrder();
			instance = new TaThuJob(new LiveAutoNav(), new LiveAutoTaskNpc(),
					live, live, new LiveAutoZone(), new LiveAutoGroup(),
					new LiveAutoJobToggle("autoatt"),
					LiveAutoDailyState.getInstance());
		}
		return instance;
	}

	@Override
	public int id() {
		return 3;
	}

	@Override
	public int priority() {
		return 10;
	}

	@Override
	public boolean due(AutoClock clock, AutoLedger ledger, long now) {
		int dayKey = clock.dayKey(now);
		// The daily state overrides the toggle: once it reports done, id 3 is marked in the ledger
		// and due stays false.
		if (dailyState.isTaskTaThuDone()) {
			ledger.markDoneToday(3, dayKey);
			return false;
		}
		return toggle.enabled()
				&& now >= retryNotBeforeMillis
				&& !ledger.isDoneToday(3, dayKey);
	}

	public boolean isEnabled() {
		return toggle.enabled();
	}

	public void setEnabled(boolean value) {
		toggle.setEnabled(value);
		if (value) {
			// Turning the job on clears any cooldown, including the long death-loop back-off.
			retryNotBeforeMillis = 0L;
		}
	}

	@Override
	public void enter(AutoWorld world, long now) {
		world.trace("AUTO TATHU ENTER");
		phase = PHASE_AT_FIELD;
		phaseDeadline = 0L;
		lastFieldTravelAt = 0L;
		lastTaskMapTravelAt = 0L;
		deathGuard.reset();
		damageSeenThisLife = false;
		noDamageDeathStreak = 0;
		claimTextSeen = false;
		// Half of Long.MIN_VALUE: far enough back that the first interval check passes at once,
		// while now minus it stays within long range for non-negative clocks.
		lastBeaconBroadcastAt = -4611686018427387904L;
	}

	@Override
	public int step(AutoWorld world, AutoSession s, long now) {
		// The guard runs first on every step: 0 holds the job while it handles a death, 3 ends it,
		// and any other value falls through to the phase.
		int deathResult = deathGuard.step(world, nav, now);
		// A death is counted even when the guard also returns 3, and the streak check can end the
		// job before the death-limit branch runs.
		if (deathGuard.consumeJustDied()) {
			if (handleNoDamageDeathStreak(world, now)) {
				clearKillActive();
				return 3;
			}
		}
		if (deathResult == 3) {
			clearKillActive();
			if (deathGuard.deathLimitReached()) {
				retryNotBeforeMillis = now + 21600000L;
				world.trace("AUTO TATHU FAILED DEATH LOOP");
				world.notifyPlayer("[T\u00e0 Th\u00fa] Ch\u1ebft nhi\u1ec1u l\u1ea7n \u1edf map nhi\u1ec7m v\u1ee5, \u0111\u00e3 d\u1eebng auto n\u00e0y (th\u1eed l\u1ea1i sau).");
			} else {
				armCooldown(now);
				world.trace("AUTO TATHU FAILED REVIVE");
			}
			return 3;
		}
		if (deathResult == 0) {
			return 0;
		}

		// After a revive, hunting state is dropped and the phase is rebuilt from the order slot
		// instead of resumed.
		if (deathGuard.consumeJustResumed()) {
			clearKillActive();
			resumeAfterRevive(now);
		}

		switch (phase) {
			case PHASE_AT_FIELD:      return stepAtField(world, now);
			case PHASE_CLAIM_WAIT:    return stepClaimWait(world, now);
			case PHASE_TASK_MAP_TRAVEL: return stepTaskMapTravel(world, now);
			case PHASE_HUNTING:       return stepHunting(world, s, now);
			case PHASE_GROUP_WAIT:    return stepGroupWait(now);
			case PHASE_TURN_IN_WAIT:  return stepTurnInWait(world, now);
			default:
				armCooldown(now);
				world.trace("AUTO TATHU FAILED BAD PHASE");
				return 3;
		}
	}

	@Override
	public void leave() {
		clearKillActive();
	}

	private boolean handleNoDamageDeathStreak(AutoWorld world, long now) {
		// A death after damage resets the streak without counting itself; e.g. five deaths in a
		// row with no damage between them stop the job on the fifth.
		if (damageSeenThisLife) {
			noDamageDeathStreak = 0;
			damageSeenThisLife = false;
			return false;
		}
		noDamageDeathStreak++;
		if (noDamageDeathStreak < MAX_NO_DAMAGE_DEATHS) {
			return false;
		}
		retryNotBeforeMillis = now + 21600000L;
		world.trace("AUTO TATHU FAILED NO DAMAGE streak=" + noDamageDeathStreak);
		world.notifyPlayer("[T\u00e0 Th\u00fa] Ch\u1ebft " + noDamageDeathStreak
				+ " l\u1ea7n li\u00ean t\u1ee5c m\u00e0 kh\u00f4ng g\u00e2y \u0111\u01b0\u1ee3c s\u00e1t th\u01b0\u01a1ng cho t\u00e0 th\u00fa, \u0111\u00e3 d\u1eebng auto n\u00e0y (th\u1eed l\u1ea1i sau).");
		return true;
	}

	private void resumeAfterRevive(long now) {
		// An unfinished task goes straight back to map travel with zone attempts reset; a finished
		// or missing task returns to the field for turn-in or claim.
		if (order.present(TASK_ID)) {
			order.copy(TASK_ID, info);
			if (info.count < info.maxCount) {
				pendingTaskMapId = info.mapId;
				zoneAttempt = 1;
				phaseDeadline = 0L;
				lastTaskMapTravelAt = 0L;
				phase = PHASE_TASK_MAP_TRAVEL;
				return;
			}
		}
		phase = PHASE_AT_FIELD;
		phaseDeadline = 0L;
	}

	private void clearKillActive() {
		if (killActive) {
			kill.leave();
			killActive = false;
		}
	}

	private static boolean isFieldMap(int mapId) {
		return mapId == FIELD_MAP_1 || mapId == FIELD_MAP_2 || mapId == FIELD_MAP_3;
	}

	private int stepAtField(AutoWorld world, long now) {
		boolean onField = isFieldMap(world.mapId());
		// Travel below is requested only when off every field map, so standing on a field without
		// the NPC just runs down the field deadline.
		if (onField && npc.npcAt(NPC_RIKUDOU_ID, spot)) {
			phaseDeadline = 0L;
			if (order.present(TASK_ID)) {
				order.copy(TASK_ID, info);
				// A full counter means turn-in; a full bag fails the job before the menu is sent.
				if (info.count >= info.maxCount) {
					if (world.bagFull()) {
						armCooldown(now);
						world.trace("AUTO TATHU FAILED BAG FULL");
						return 3;
					}
					// The inbox is emptied just before each menu click, so only replies after the
					// click are judged.
					discardStaleInbox();
					npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_TURN_IN);
					phase = PHASE_TURN_IN_WAIT;
					phaseDeadline = now + REPLY_TIMEOUT_MS;
				} else {
					pendingTaskMapId = info.mapId;
					zoneAttempt = 1;
					phaseDeadline = 0L;
					lastTaskMapTravelAt = 0L;
					phase = PHASE_TASK_MAP_TRAVEL;
				}
			} else {
				discardStaleInbox();
				npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_CLAIM);
				phase = PHASE_CLAIM_WAIT;
				phaseDeadline = now + REPLY_TIMEOUT_MS;
				claimTextSeen = false;
			}
			return 0;
		}
		if (phaseDeadline == 0L) {
			phaseDeadline = now + FIELD_ARRIVAL_DEADLINE_MS;
		}
		if (now >= phaseDeadline) {
			phaseDeadline = 0L;
			armCooldown(now);
			world.trace("AUTO TATHU FAILED FIELD");
			return 3;
		}
		// The first request is traced; later ones repeat every 2 s outside loading.
		if (!onField && !nav.isLoading() && now - lastFieldTravelAt >= FIELD_TRAVEL_RETRY_MS) {
			if (lastFieldTravelAt == 0L) {
				world.trace("AUTO TATHU TRAVEL from=" + world.mapId() + " target=" + FIELD_MAP_1);
			}
			nav.requestTravel(FIELD_MAP_1);
			lastFieldTravelAt = now;
		}
		return 0;
	}

	private void discardStaleInbox() {
		while (AutoInbox.poll(entry)) {
			// discard pre-click Rikudou texts
		}
	}

	private int stepClaimWait(AutoWorld world, long now) {
		// An exhausted reply ends the job with 2, an accepted reply only sets a flag, and any
		// other NPC 25 text counts as a rejection; entries from other sources are dropped.
		while (AutoInbox.poll(entry)) {
			if (isRikudouText(entry)) {
				if (isExhausted(entry.text)) {
					world.trace("AUTO TATHU DONE");
					world.notifyPlayer("[T\u00e0 Th\u00fa] \u0110\u00e3 ho\u00e0n th\u00e0nh h\u1ebft nhi\u1ec7m v\u1ee5 h\u00f4m nay.");
					return 2;
				}
				if (isClaimAccepted(entry.text)) {
					claimTextSeen = true;
					continue;
				}
				armCooldown(now);
				world.trace("AUTO TATHU FAILED CLAIM REJECTED");
				return 3;
			}
		}
		// Acceptance text alone is not enough: the phase returns to the field only once the order
		// slot shows the task. The flag persists across steps, and the reply deadline still
		// applies while waiting.
		if (claimTextSeen && order.present(TASK_ID)) {
			claimTextSeen = false;
			phase = PHASE_AT_FIELD;
			phaseDeadline = 0L;
			return 0;
		}
		if (now >= phaseDeadline) {
			armCooldown(now);
			world.trace("AUTO TATHU FAILED CLAIM TIMEOUT");
			return 3;
		}
		return 0;
	}

	private int stepTaskMapTravel(AutoWorld world, long now) {
		// On arrival, the current zone becomes both the rotation base and the hunt zone.
		if (world.mapId() == pendingTaskMapId) {
			zoneRotationBaseZone = world.zoneId();
			currentHuntZone = world.zoneId();
			beginHunt(now);
			return 0;
		}
		if (phaseDeadline == 0L) {
			phaseDeadline = now + TASK_MAP_ARRIVAL_DEADLINE_MS;
		}
		if (now >= phaseDeadline) {
			phaseDeadline = 0L;
			armCooldown(now);
			world.trace("AUTO TATHU FAILED TRAVEL TIMEOUT");
			return 3;
		}
		if (!nav.isLoading() && now - lastTaskMapTravelAt >= TASK_MAP_TRAVEL_RETRY_MS) {
			nav.requestTravel(pendingTaskMapId);
			lastTaskMapTravelAt = now;
		}
		return 0;
	}

	private void beginHunt(long now) {
		// Uses the info last copied from the order slot, so stepAtField or resumeAfterRevive must
		// have filled it first.
		kill.begin(new HuntSpec(info.killId, 8, false, false),
				quest, 1, info.maxCount, now);
		killActive = true;
		phase = PHASE_HUNTING;
		maybeBroadcastBeacon(now);
	}

	private void maybeBroadcastBeacon(long now) {
		if (!group.isLeader()) {
			return;
		}
		if (now - lastBeaconBroadcastAt >= BEACON_BROADCAST_INTERVAL_MS) {
			lastBeaconBroadcastAt = now;
			group.broadcast("att " + pendingTaskMapId
					+ " "
					+ currentHuntZone
					+ " "
					+ info.killId);
		}
	}

	private int stepHunting(AutoWorld world, AutoSession s, long now) {
		maybeBroadcastBeacon(now);
		kill.step(world, s, now);
		if (kill.focusHpDroppedThisStep()) {
			damageSeenThisLife = true;
		}
		int status = kill.status();
		// Status 0 keeps hunting, 2 is handled as a stall that rotates the zone, and any other
		// nonzero value as the quota reached.
		if (status == 0) {
			return 0;
		}
		killActive = false;
		if (status == 2) {
			return handleZoneRotationOnStall(world, now);
		}
		return handleQuotaReached(now);
	}

	private int handleZoneRotationOnStall(AutoWorld world, long now) {
		zoneAttempt++;
		if (zoneAttempt > MAX_ZONE_ATTEMPTS) {
			armCooldown(now);
			world.trace("AUTO TATHU FAILED ZONE EXHAUSTED");
			return 3;
		}
		// Example: base 18 gives zone 19 at attempt 2 and (18+2)%20 = 0 at attempt 3; attempt 6
		// exceeds MAX_ZONE_ATTEMPTS, so at most four rotated zones follow the first.
		int candidate = (zoneRotationBaseZone + (zoneAttempt - 1)) % ZONE_ROTATION_SPAN;
		currentHuntZone = candidate;
		// The new hunt begins right after the request, without waiting for the zone change to
		// land.
		zone.requestZone(candidate);
		beginHunt(now);
		return 0;
	}

	private int handleQuotaReached(long now) {
		// Only a leader with no members nearby waits; everyone else returns to the field, where a
		// full counter leads to turn-in.
		if (group.isLeader() && !group.membersNearby()) {
			group.broadcast("waitGr");
			groupWaitDeadline = now + GROUP_WAIT_TIMEOUT_MS;
			phase = PHASE_GROUP_WAIT;
			return 0;
		}
		phase = PHASE_AT_FIELD;
		phaseDeadline = 0L;
		return 0;
	}

	private int stepGroupWait(long now) {
		// Ends when members come nearby or after 200 s, and sends notifyGr either way.
		if (group.membersNearby() || now >= groupWaitDeadline) {
			group.broadcast("notifyGr");
			phase = PHASE_AT_FIELD;
			phaseDeadline = 0L;
		}
		return 0;
	}

	private int stepTurnInWait(AutoWorld world, long now) {
		boolean sawReward = false;
		boolean sawReject = false;
		// Drains every entry before deciding, so a reward text wins over a rejection in the same
		// batch.
		while (AutoInbox.poll(entry)) {
			if (isRikudouText(entry)) {
				if (isTurnInReward(entry.text)) {
					sawReward = true;
					continue;
				}
				sawReject = true;
			}
		}
		if (sawReward) {
			phase = PHASE_AT_FIELD;
			phaseDeadline = 0L;
			return 0;
		}
		if (sawReject) {
			armCooldown(now);
			world.trace("AUTO TATHU FAILED TURNIN REJECTED");
			return 3;
		}
		if (now >= phaseDeadline) {
			armCooldown(now);
			world.trace("AUTO TATHU FAILED TURNIN TIMEOUT");
			return 3;
		}
		return 0;
	}

	private static boolean isRikudouText(AutoInboxEntry e) {
		// Opcode 38 is what TaskNpcReplyWire pushes for NPC replies.
		return e.opcode == 38
				&& e.npcId == NPC_RIKUDOU_ID
				&& e.text != null;
	}

	/**
	 * Matching is by exact prefix, so a reply whose wording differs no longer matches.
	 */
	private static boolean isExhausted(String text) {
		return text.startsWith("Con \u0111\u00e3 ho\u00e0n th\u00e0nh h\u1ebft nhi\u1ec7m v\u1ee5 ng\u00e0y h\u00f4m nay r\u1ed3i");
	}

	private static boolean isClaimAccepted(String text) {
		return text.startsWith("H\u00e3y ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 v\u00e0 tr\u1edf v\u1ec1 \u0111\u00e2y nh\u1eadn th\u01b0\u1edfng");
	}

	private static boolean isTurnInReward(String text) {
		return text.startsWith("Con h\u00e3y nh\u1eadn l\u1ea5y ph\u1ea7n th\u01b0\u1edfng c\u1ee7a m\u00ecnh");
	}

	private void armCooldown(long now) {
		retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
	}
}
