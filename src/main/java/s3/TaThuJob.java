/*
 * Runs the daily task as a phase machine that step() advances once per call. On a field map with
 * NPC 25 present it claims an order, travels to the order's map, or turns in a finished order, and
 * it reads each NPC reply from the shared AutoInbox by text prefix. A KillQuotaStep does the
 * hunting: a stalled hunt rotates through zones, and a finished one can wait for nearby group
 * members. A DeathLoopGuard runs ahead of every phase and can end the run. Each failure sets
 * retryNotBeforeMillis, which due() checks along with the persisted daily flag and the ledger.
 */
package s3;

/**
 * Drives the daily Tà Thú task: claim it at the Rikudou NPC, read the
 * assigned order, travel to the order map (rotating zones when the hunt
 * stalls), hunt the target through {@link KillQuotaStep}, optionally wait
 * for nearby group members (leader only), and turn in at the NPC. The job
 * finishes for the day when claiming answers with the exhausted text.
 */
public final class TaThuJob implements AutoJob {

    public static final int NPC_RIKUDOU_ID = 25;
    static final int TASK_ID = 1;

    /**
     * Menu 2 on the NPC, where sub-option 0 claims an order and 2 turns one in.
     */
    private static final int MENU_ID = 2;
    private static final int SUB_CLAIM = 0;
    private static final int SUB_TURN_IN = 2;

    /**
     * The NPC is looked for on any of these three maps, but travel only ever targets FIELD_MAP_1.
     */
    private static final int FIELD_MAP_1 = 1;
    private static final int FIELD_MAP_2 = 27;
    private static final int FIELD_MAP_3 = 72;
    private static final int DEFAULT_FIELD_MAP = FIELD_MAP_1;

    private static final long FIELD_ARRIVAL_DEADLINE_MS = 30000L;
    private static final long FIELD_TRAVEL_RETRY_MS = 2000L;
    private static final long TASK_MAP_ARRIVAL_DEADLINE_MS = 30000L;
    private static final long TASK_MAP_TRAVEL_RETRY_MS = 2000L;
    private static final long REPLY_TIMEOUT_MS = 6000L;
    /**
     * Five minutes; death-loop and no-damage failures use a six hour (21600000 ms) wait instead.
     */
    private static final long RETRY_COOLDOWN_MS = 300000L;
    /**
     * zoneAttempt counts the starting zone as attempt 1, so at most four rotations follow the
     * first stall.
     */
    private static final int MAX_ZONE_ATTEMPTS = 5;
    private static final int MAX_NO_DAMAGE_DEATHS = 5;
    /**
     * Zone ids wrap modulo this span during rotation.
     */
    private static final int ZONE_ROTATION_SPAN = 20;
    private static final long GROUP_WAIT_TIMEOUT_MS = 200000L;
    private static final long BEACON_BROADCAST_INTERVAL_MS = 10000L;

    /**
     * Phases that step() dispatches on; any other value fails the run.
     */
    private static final int PHASE_AT_FIELD = 0;
    private static final int PHASE_CLAIM_WAIT = 1;
    private static final int PHASE_TASK_MAP_TRAVEL = 2;
    private static final int PHASE_HUNTING = 3;
    private static final int PHASE_GROUP_WAIT = 4;
    private static final int PHASE_TURN_IN_WAIT = 5;

    // --- collaborators ---
    private final AutoNav nav;
    private final AutoTaskNpc npc;
    private final AutoQuest quest;
    private final AutoTaskOrder order;
    private final AutoZone zone;
    private final AutoGroup group;
    private final AutoJobToggle toggle;
    private final AutoDailyState dailyState;

    // --- state ---
    private final KillQuotaStep kill = new KillQuotaStep();
    private final AutoInboxEntry entry = new AutoInboxEntry();
    private final AutoNpcSpot spot = new AutoNpcSpot();
    private final TaskOrderInfo info = new TaskOrderInfo();
    private final DeathLoopGuard deathGuard = new DeathLoopGuard(-1);

    private int phase;
    private long phaseDeadline;
    private long lastFieldTravelAt;
    private long lastTaskMapTravelAt;
    private int pendingTaskMapId;
    private boolean killActive;
    /**
     * Zone the hunt was in on arrival at the task map; rotation offsets are added to it.
     */
    private int zoneRotationBaseZone;
    private int currentHuntZone;
    private int zoneAttempt;
    private long groupWaitDeadline;
    private long lastBeaconBroadcastAt;

    /**
     * Set when the focused target loses HP during this life; together with the streak below, it
     * spots deaths that dealt no damage.
     */
    private boolean damageSeenThisLife;
    private int noDamageDeathStreak;

    private boolean claimTextSeen;
    private long retryNotBeforeMillis;

    private static TaThuJob instance;

    public TaThuJob(AutoNav nav, AutoTaskNpc npc, AutoQuest quest, AutoTaskOrder order,
            AutoZone zone, AutoGroup group, AutoJobToggle toggle, AutoDailyState dailyState) {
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
     * One LiveAutoTaskOrder fills both the AutoQuest and AutoTaskOrder roles.
     */
    public static synchronized TaThuJob getInstance() {
        if (instance == null) {
            LiveAutoTaskOrder live = new LiveAutoTaskOrder();
            instance = new TaThuJob(new LiveAutoNav(), new LiveAutoTaskNpc(), live, live,
                    new LiveAutoZone(), new LiveAutoGroup(),
                    new LiveAutoJobToggle("autoatt"), LiveAutoDailyState.getInstance());
        }
        return instance;
    }

    public boolean isEnabled() {
        return toggle.enabled();
    }

    public void setEnabled(boolean value) {
        toggle.setEnabled(value);
        // Enabling clears any cooldown, including a six hour one.
        if (value) {
            retryNotBeforeMillis = 0L;
        }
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
        // The persisted daily flag wins over the in-memory ledger.
        int dayKey = clock.dayKey(now);
        // Copying the persisted flag into the ledger keeps the two in agreement for the rest of
        // the day.
        if (dailyState.isTaskTaThuDone()) {
            ledger.markDoneToday(3, dayKey);
            return false;
        }
        // The ledger key 3 matches id().
        return toggle.enabled() && now >= retryNotBeforeMillis
                && !ledger.isDoneToday(3, dayKey);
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
        // claimTextSeen starts false for each run, and the broadcast time below is -2^62 rather
        // than Long.MIN_VALUE, so that now minus it cannot overflow to a negative value and hold
        // the first beacon back.
        claimTextSeen = false;

        // Far in the past so the first beacon goes out immediately.
        lastBeaconBroadcastAt = -4611686018427387904L;
    }

    @Override
    public int step(AutoWorld world, AutoSession s, long now) {
        // The death guard runs before any phase: a result of 0 holds the phase machine for this
        // step, 3 ends the run, and anything else lets the phase run.
        int deathResult = deathGuard.step(world, nav, now);
        // consumeJustDied reports each death once, and the no-damage streak can end the run before
        // the guard's own result is checked.
        if (deathGuard.consumeJustDied() && handleNoDamageDeathStreak(world, now)) {
            clearKillActive();
            return 3;
        }
        if (deathResult == 3) {
            clearKillActive();
            if (deathGuard.deathLimitReached()) {
                // 21600000 ms is six hours.
                retryNotBeforeMillis = now + 21600000L;
                world.trace("AUTO TATHU FAILED DEATH LOOP");
                world.notifyPlayer("[Tà Thú] Chết nhiều lần ở map nhiệm vụ, "
                        + "đã dừng auto này (thử lại sau).");
            } else {
                armCooldown(now);
                world.trace("AUTO TATHU FAILED REVIVE");
            }
            return 3;
        }
        if (deathResult == 0) {
            return 0;
        }
        // After a revive the hunt is dropped and the phase is rebuilt from the current order
        // instead of resumed.
        if (deathGuard.consumeJustResumed()) {
            clearKillActive();
            resumeAfterRevive(now);
        }
        switch (phase) {
            case PHASE_AT_FIELD:
                return stepAtField(world, now);
            case PHASE_CLAIM_WAIT:
                return stepClaimWait(world, now);
            case PHASE_TASK_MAP_TRAVEL:
                return stepTaskMapTravel(world, now);
            case PHASE_HUNTING:
                return stepHunting(world, s, now);
            case PHASE_GROUP_WAIT:
                return stepGroupWait(now);
            case PHASE_TURN_IN_WAIT:
                return stepTurnInWait(world, now);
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

    /**
     * Returns true only when the run must end. Example: four deaths in a row without damage leave
     * the streak at 4 and return false, and the fifth returns true and sets the six hour cooldown.
     * A single life with damage resets the streak to 0.
     */
    private boolean handleNoDamageDeathStreak(AutoWorld world, long now) {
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
        world.notifyPlayer("[Tà Thú] Chết " + noDamageDeathStreak
                + " lần liên tục mà không gây được sát thương cho tà thú, "
                + "đã dừng auto này (thử lại sau).");
        return true;
    }

    private void resumeAfterRevive(long now) {
        // An unfinished order resumes at task-map travel with zone rotation restarted; a missing
        // or finished order goes back to the field to claim or turn in.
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
        // Work starts only on a field map with the NPC found; otherwise the step goes to
        // travelling or waiting under the arrival deadline.
        if (onField && npc.npcAt(NPC_RIKUDOU_ID, spot)) {
            phaseDeadline = 0L;
            if (order.present(TASK_ID)) {
                order.copy(TASK_ID, info);
                // A count at or above maxCount means the order is complete and ready to turn in.
                if (info.count >= info.maxCount) {
                    // A full bag fails the run before the turn-in is requested.
                    if (world.bagFull()) {
                        armCooldown(now);
                        world.trace("AUTO TATHU FAILED BAG FULL");
                        return 3;
                    }
                    // Clearing the inbox first means the reply read in PHASE_TURN_IN_WAIT answers
                    // this request and not an older one.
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
        // Armed once while away from the NPC; the same deadline covers both travel and the wait
        // for the NPC to appear.
        if (phaseDeadline == 0L) {
            phaseDeadline = now + FIELD_ARRIVAL_DEADLINE_MS;
        }
        if (now >= phaseDeadline) {
            phaseDeadline = 0L;
            armCooldown(now);
            world.trace("AUTO TATHU FAILED FIELD");
            return 3;
        }
        // On a field map without the NPC no travel is requested, so the step only waits for the
        // deadline.
        if (!onField && !nav.isLoading()
                && now - lastFieldTravelAt >= FIELD_TRAVEL_RETRY_MS) {
            // Traces only the first request after enter(), since lastFieldTravelAt starts at 0.
            if (lastFieldTravelAt == 0L) {
                world.trace("AUTO TATHU TRAVEL from=" + world.mapId()
                        + " target=" + DEFAULT_FIELD_MAP);
            }
            nav.requestTravel(DEFAULT_FIELD_MAP);
            lastFieldTravelAt = now;
        }
        return 0;
    }

    private void discardStaleInbox() {
        while (AutoInbox.poll(entry)) {
        }
    }

    private int stepClaimWait(AutoWorld world, long now) {
        // Entries from other sources are consumed and dropped. A Rikudou reply that is neither the
        // exhausted nor the accepted text counts as a rejection.
        while (AutoInbox.poll(entry)) {
            if (!isRikudouText(entry)) {
                continue;
            }
            // The exhausted reply is the only path that returns 2.
            if (isExhausted(entry.text)) {
                world.trace("AUTO TATHU DONE");
                world.notifyPlayer("[Tà Thú] Đã hoàn thành hết nhiệm vụ hôm nay.");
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
        // Acceptance alone is not enough: the step waits until the order is visible too, then
        // PHASE_AT_FIELD routes to task-map travel.
        if (claimTextSeen && order.present(TASK_ID)) {
            claimTextSeen = false;
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
            return 0;
        }
        // The 6 second window covers both the reply and the order appearing.
        if (now >= phaseDeadline) {
            armCooldown(now);
            world.trace("AUTO TATHU FAILED CLAIM TIMEOUT");
            return 3;
        }
        return 0;
    }

    private int stepTaskMapTravel(AutoWorld world, long now) {
        // Arrival records the current zone as the base for later rotation.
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
        // As with field travel, the first request goes out at once and is repeated every 2 seconds
        // while not loading.
        if (!nav.isLoading() && now - lastTaskMapTravelAt >= TASK_MAP_TRAVEL_RETRY_MS) {
            nav.requestTravel(pendingTaskMapId);
            lastTaskMapTravelAt = now;
        }
        return 0;
    }

    private void beginHunt(long now) {
        // Bounds are 1 and the order's maxCount; info must already hold the order copied in
        // stepAtField or resumeAfterRevive.
        kill.begin(new HuntSpec(info.killId, 8, false, false),
                quest, 1, info.maxCount, now);
        killActive = true;
        phase = PHASE_HUNTING;
        maybeBroadcastBeacon(now);
    }

    /**
     * Only the leader broadcasts, at most once every 10 seconds; beginHunt calls this too, so a
     * zone rotation is announced only once the interval has passed.
     */
    private void maybeBroadcastBeacon(long now) {
        if (!group.isLeader()) {
            return;
        }
        if (now - lastBeaconBroadcastAt < BEACON_BROADCAST_INTERVAL_MS) {
            return;
        }
        lastBeaconBroadcastAt = now;
        // The format is "att" followed by map, zone and kill id, space separated, e.g. "att 12 3
        // 45".
        group.broadcast("att " + pendingTaskMapId + " " + currentHuntZone + " " + info.killId);
    }

    private int stepHunting(AutoWorld world, AutoSession s, long now) {
        maybeBroadcastBeacon(now);
        kill.step(world, s, now);
        // Any HP drop on the focused target marks this life as having dealt damage, for the death
        // streak check.
        if (kill.focusHpDroppedThisStep()) {
            damageSeenThisLife = true;
        }
        int status = kill.status();
        if (status == 0) {
            return 0;
        }
        killActive = false;
        // Status 2 is treated as a stall and rotates zones; any other non-zero status counts as
        // the quota being reached.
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
        // Example: base zone 18 gives attempts 2 to 5 the zones 19, 0, 1 and 2, and attempt 6
        // fails above.
        int candidate = (zoneRotationBaseZone + zoneAttempt - 1) % ZONE_ROTATION_SPAN;
        currentHuntZone = candidate;
        // The new hunt starts in the same step as the zone request, without waiting for the zone
        // to change.
        zone.requestZone(candidate);
        beginHunt(now);
        return 0;
    }

    private int handleQuotaReached(long now) {
        // Only a leader with no members nearby waits; everyone else goes back to the field to turn
        // in.
        if (group.isLeader() && !group.membersNearby()) {
            group.broadcast("waitGr");
            // The wait lasts 200 seconds at most.
            groupWaitDeadline = now + GROUP_WAIT_TIMEOUT_MS;
            phase = PHASE_GROUP_WAIT;
            return 0;
        }
        phase = PHASE_AT_FIELD;
        phaseDeadline = 0L;
        return 0;
    }

    private int stepGroupWait(long now) {
        // Either outcome sends notifyGr and moves on; timing out is not a failure.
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
        // All queued replies are read before deciding, so a reward anywhere in the batch wins over
        // a rejection in the same batch.
        while (AutoInbox.poll(entry)) {
            if (!isRikudouText(entry)) {
                continue;
            }
            if (isTurnInReward(entry.text)) {
                sawReward = true;
                continue;
            }
            sawReject = true;
        }
        if (sawReward) {
            // Back in PHASE_AT_FIELD, the next step claims or turns in according to what the order
            // then shows.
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
        // Opcode 38 is the one TaskNpcReplyWire uses when it pushes NPC replies.
        return e.opcode == 38
                && e.npcId == NPC_RIKUDOU_ID
                && e.text != null;
    }

    /**
     * Replies are matched by prefix, so any text after these phrases is ignored.
     */
    private static boolean isExhausted(String text) {
        return text.startsWith("Con đã hoàn thành hết nhiệm vụ ngày hôm nay rồi");
    }

    private static boolean isClaimAccepted(String text) {
        return text.startsWith("Hãy hoàn thành nhiệm vụ và trở về đây nhận thưởng");
    }

    private static boolean isTurnInReward(String text) {
        return text.startsWith("Con hãy nhận lấy phần thưởng của mình");
    }

    private void armCooldown(long now) {
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
    }
}
