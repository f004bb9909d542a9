package s1;

/**
 * Tà Thú daily quest job: talk to Rikudou (npcId 25) -> accept a kill task ->
 * hunt it across zones -> turn it in.
 */
public final class TaThuJob implements AutoJob {

    // ---- Rikudou + menu ----

    /** NPC that hands out and takes back the Tà Thú task. */
    public static final int NPC_RIKUDOU_ID = 25;
    /**
     * Task index passed to order.present/copy.
     */
    static final int TASK_ID = 1;

    /** Menu id for Rikudou's menu. */
    private static final int MENU_ID = 2;

    /** Sub-option indices within the menu: claim a new task, turn in a
      *  completed task. */
    private static final int SUB_CLAIM = 0;
    private static final int SUB_TURN_IN = 2;

    /** Field maps where Rikudou is looked for; travel goes to the first. */
    private static final int DEFAULT_FIELD_MAP_1 = 1;
    private static final int DEFAULT_FIELD_MAP_2 = 27;
    private static final int DEFAULT_FIELD_MAP_3 = 72;

    // ---- timing/budget knobs ----

    private static final long FIELD_ARRIVAL_DEADLINE_MS = 30_000L;
    private static final long FIELD_TRAVEL_RETRY_MS = 2_000L;
    private static final long TASK_MAP_ARRIVAL_DEADLINE_MS = 30_000L;
    private static final long TASK_MAP_TRAVEL_RETRY_MS = 2_000L;
    /**
     * Applies to both the claim reply and the turn-in reply.
     */
    private static final long REPLY_TIMEOUT_MS = 6_000L;
    /** Cooldown armed after a failure (5 min). */
    private static final long RETRY_COOLDOWN_MS = 300_000L;

    /** Max zones tried per task before giving up. */
    private static final int MAX_ZONE_ATTEMPTS = 5;

    /** Consecutive deaths with no damage landed on the focused target
      *  before this job stops for 6 hours. */
    private static final int MAX_NO_DAMAGE_DEATHS = 5;

    /** Zone rotation wraps modulo this. */
    private static final int ZONE_ROTATION_SPAN = 20;

    /** After the quota is reached, the leader sends "waitGr" and waits
     *  up to this long for members nearby, then sends "notifyGr". */
    private static final long GROUP_WAIT_TIMEOUT_MS = 200_000L;

    /** Interval between the leader's beacon broadcasts while hunting. */
    private static final long BEACON_BROADCAST_INTERVAL_MS = 10_000L;

    /** Sub-phases:
      *  <ul>
      *  <li>PHASE_AT_FIELD - at the field; talk to Rikudou.</li>
      *  <li>PHASE_CLAIM_WAIT - claim request sent, waiting on the reply.</li>
      *  <li>PHASE_TASK_MAP_TRAVEL - task in hand, navigating to its map.</li>
      *  <li>PHASE_HUNTING - driving KillQuotaStep on the current zone.</li>
      *  <li>PHASE_GROUP_WAIT - quota reached, waiting for the group.</li>
      *  <li>PHASE_TURN_IN_WAIT - turn-in sent, waiting on the reply.</li>
      *  </ul>*/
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
    /**
     * Its done flag is copied into the ledger by due().
     */
    private final AutoDailyState dailyState;

    private final KillQuotaStep kill = new KillQuotaStep();
    private final AutoInboxEntry entry = new AutoInboxEntry();
    private final AutoNpcSpot spot = new AutoNpcSpot();
    private final TaskOrderInfo info = new TaskOrderInfo();
    private final DeathLoopGuard deathGuard = new DeathLoopGuard(-1);

    /**
     * One of the PHASE_* values; any other value fails step() with a cooldown.
     */
    private int phase;
    /**
     * 0 means not yet armed; the field and travel phases arm it on their first tick.
     */
    private long phaseDeadline;
    private long lastFieldTravelAt;
    private long lastTaskMapTravelAt;
    /** `TaskOrderInfo.mapId` of the task currently being hunted; the
      *  target of PHASE_TASK_MAP_TRAVEL. */
    private int pendingTaskMapId;
    /** True while `kill` is running: set once `kill.begin` has been
      *  called, cleared on leave()/a terminal `status()`. */
    private boolean killActive;
    /** Zone the player was in on arriving at the task map; zone
      *  rotation steps from it. */
    private int zoneRotationBaseZone;
    /**
     * Zone sent in beacons; updated on every rotation.
     */
    private int currentHuntZone;
    /**
     * 1 for the zone arrived in; each stall adds one.
     */
    private int zoneAttempt;
    private long groupWaitDeadline;
    private long lastBeaconBroadcastAt;
    /** Set on any focused-target HP drop this life; checked and
      *  cleared when the player dies. */
    private boolean damageSeenThisLife;
    /**
     * Reset only by a life that landed damage or by enter().
     */
    private int noDamageDeathStreak;

    /** True once Rikudou's claim-accepted reply has arrived since the
      *  claim was sent. */
    private boolean claimTextSeen;
    /** The job is not due before this time. */
    private long retryNotBeforeMillis;

    private static TaThuJob instance;

    public TaThuJob(AutoNav nav, AutoTaskNpc npc, AutoQuest quest,
                    AutoTaskOrder order, AutoZone zone, AutoGroup group,
                    AutoJobToggle toggle, AutoDailyState dailyState) {
        this.nav = nav;
        this.npc = npc;
        this.quest = quest;
        this.order = order;
        this.zone = zone;
        this.group = group;
        this.toggle = toggle;
        this.dailyState = dailyState;
    }

    public static synchronized TaThuJob getInstance() {
        if (instance == null) {
            // One LiveAutoTaskOrder serves as both the AutoQuest and the AutoTaskOrder.
            LiveAutoTaskOrder live = new LiveAutoTaskOrder();
            instance = new TaThuJob(new LiveAutoNav(), new LiveAutoTaskNpc(),
                live, live, new LiveAutoZone(), new LiveAutoGroup(),
                new LiveAutoJobToggle("autoatt"), LiveAutoDailyState.getInstance());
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
        // The done flag is recorded in the ledger before the toggle check, so it is recorded even
        // while disabled.
        int dayKey = clock.dayKey(now);
        if (dailyState.isTaskTaThuDone()) {
            // 3 is this job's id().
            ledger.markDoneToday(3, dayKey);
            return false;
        }
        return toggle.enabled()
                && now >= retryNotBeforeMillis
                && !ledger.isDoneToday(3, dayKey);
    }

    // ---- Toggle ----

    public boolean isEnabled() {
        return toggle.enabled();
    }

    public void setEnabled(boolean value) {
        toggle.setEnabled(value);
        if (value) {
            // Re-enabling clears a death-loop/failure cooldown.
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
        // Half of Long.MIN_VALUE keeps now - lastBeaconBroadcastAt positive without overflow, so
        // the first hunt broadcasts at once; Long.MIN_VALUE itself would overflow negative.
        lastBeaconBroadcastAt = Long.MIN_VALUE / 2L;
    }

    @Override
    public int step(AutoWorld world, AutoSession s, long now) {
        // Runs before any phase logic: 0 pauses this tick, 3 ends the run.
        int deathResult = deathGuard.step(world, nav, now);
        // Checked before the death result, on every death, so that the
        // streak counts consecutive deaths.
        if (deathGuard.consumeJustDied() && handleNoDamageDeathStreak(world, now)) {
            clearKillActive();
            return 3;
        }
        if (deathResult == 3) {
            clearKillActive();
            if (deathGuard.deathLimitReached()) {
                // 21,600,000 ms = 6 hours.
                retryNotBeforeMillis = now + 21_600_000L;
                world.trace("AUTO TATHU FAILED DEATH LOOP");
                world.notifyPlayer("[Tà Thú] Chết nhiều lần ở map nhiệm vụ, đã dừng auto này (thử lại sau).");
            } else {
                armCooldown(now);
                world.trace("AUTO TATHU FAILED REVIVE");
            }
            return 3;
        }
        if (deathResult == 0) {
            return 0;
        }
        // Consumed once, so the resume runs only on the first tick after a revive.
        if (deathGuard.consumeJustResumed()) {
            // Any kill/travel state from before the death is stale.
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
        // The Rikudou menus that the job's taps opened go with the job.
        GameCanvas.closeDialogs();
    }

    /** Called from {@link #step} on each death. Counts deaths in lives
      *  that landed no damage; once {@link #MAX_NO_DAMAGE_DEATHS} is
      *  reached, stops the job for 6 hours and returns true. */
    private boolean handleNoDamageDeathStreak(AutoWorld world, long now) {
        if (damageSeenThisLife) {
            noDamageDeathStreak = 0;
            damageSeenThisLife = false;
            return false;
        }
        // With a limit of 5, the fifth consecutive no-damage death stops the job.
        noDamageDeathStreak++;
        if (noDamageDeathStreak < MAX_NO_DAMAGE_DEATHS) {
            return false;
        }
        retryNotBeforeMillis = now + 21_600_000L;
        world.trace("AUTO TATHU FAILED NO DAMAGE streak=" + noDamageDeathStreak);
        world.notifyPlayer("[Tà Thú] Chết " + noDamageDeathStreak
            + " lần liên tục mà không gây được sát thương cho tà thú, đã dừng auto này (thử lại sau).");
        return true;
    }

    /** After a revive: task still present with count below max ->
      *  travel back to its map; otherwise -> field phase again. */
    private void resumeAfterRevive(long now) {
        if (order.present(TASK_ID)) {
            order.copy(TASK_ID, info);
            if (info.count < info.maxCount) {
                pendingTaskMapId = info.mapId;
                // Zone rotation restarts from the zone the player lands in.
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

    /** Maps where Rikudou is looked for. */
    private static boolean isFieldMap(int mapId) {
        return mapId == DEFAULT_FIELD_MAP_1 || mapId == DEFAULT_FIELD_MAP_2 || mapId == DEFAULT_FIELD_MAP_3;
    }

    // ---- Phase handlers ----

    private int stepAtField(AutoWorld world, long now) {
        boolean onField = isFieldMap(world.mapId());
        // Talks to Rikudou only when it is on a field map and Rikudou is visible; otherwise it
        // travels or waits.
        if (onField && npc.npcAt(NPC_RIKUDOU_ID, spot)) {
            phaseDeadline = 0L;
            if (order.present(TASK_ID)) {
                order.copy(TASK_ID, info);
                if (info.count >= info.maxCount) {
                    // Ready to turn in: discard leftover inbox, send
                    // the turn-in tap, then wait for the reward line.
                    if (world.bagFull()) {
                        // No bag room for the reward: don't turn in.
                        armCooldown(now);
                        world.trace("AUTO TATHU FAILED BAG FULL");
                        return 3;
                    }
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
                // No task held: claim a fresh one.
                discardStaleInbox();
                npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_CLAIM);
                phase = PHASE_CLAIM_WAIT;
                phaseDeadline = now + REPLY_TIMEOUT_MS;
                // Cleared so an accepted line from an earlier claim cannot count for this one.
                claimTextSeen = false;
            }
            return 0;
        }

        // One 30 s deadline covers both travelling to the field and waiting for Rikudou to show
        // up.
        if (phaseDeadline == 0L) {
            phaseDeadline = now + FIELD_ARRIVAL_DEADLINE_MS;
        }
        if (now >= phaseDeadline) {
            phaseDeadline = 0L;
            armCooldown(now);
            world.trace("AUTO TATHU FAILED FIELD");
            return 3;
        }
        // On a field map with Rikudou missing, it only waits until the deadline; travel is only
        // requested from other maps.
        if (!onField && !nav.isLoading() && now - lastFieldTravelAt >= FIELD_TRAVEL_RETRY_MS) {
            // Trace only the first travel request.
            if (lastFieldTravelAt == 0L) {
                world.trace("AUTO TATHU TRAVEL from=" + world.mapId()
                    + " target=" + DEFAULT_FIELD_MAP_1);
            }
            nav.requestTravel(DEFAULT_FIELD_MAP_1);
            lastFieldTravelAt = now;
        }
        return 0;
    }

    /** Drain every queued inbox entry without inspecting it - used right
      *  before sending any Rikudou menu tap, so a leftover reply can't be
      *  mistaken for the reply to the tap this job is about to send. */
    private void discardStaleInbox() {
        while (AutoInbox.poll(entry)) {
            // Intentionally discard.
        }
    }

    /** Waits for Rikudou's reply to the claim: the daily-exhausted line
      *  ends the job as done, the accepted line is remembered, any other
      *  line fails the claim. */
    private int stepClaimWait(AutoWorld world, long now) {
        while (AutoInbox.poll(entry)) {
            // Entries that are not Rikudou text are consumed and dropped here.
            if (isRikudouText(entry)) {
                if (isExhausted(entry.text)) {
                    world.trace("AUTO TATHU DONE");
                    world.notifyPlayer("[Tà Thú] Đã hoàn thành hết nhiệm vụ hôm nay.");
                    // 2 is returned only for the daily-exhausted reply.
                    return 2;
                }
                if (isClaimAccepted(entry.text)) {
                    claimTextSeen = true;
                } else {
                    armCooldown(now);
                    world.trace("AUTO TATHU FAILED CLAIM REJECTED");
                    return 3;
                }
            }
        }
        // The accepted reply alone is not enough: wait until the task
        // shows up in the quest log.
        if (claimTextSeen && order.present(TASK_ID)) {
            claimTextSeen = false;
            // Re-enter PHASE_AT_FIELD; stepAtField will now find the
            // accepted task and advance to PHASE_TASK_MAP_TRAVEL.
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
            return 0;
        }
        // Checked after the inbox, so a reply arriving on the deadline tick still counts.
        if (now >= phaseDeadline) {
            armCooldown(now);
            world.trace("AUTO TATHU FAILED CLAIM TIMEOUT");
            return 3;
        }
        return 0;
    }

    private int stepTaskMapTravel(AutoWorld world, long now) {
        if (world.mapId() == pendingTaskMapId) {
            // Recorded only on arrival; rotation candidates count up from this zone.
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
        // Off to hunt: the Rikudou menus that the job's taps opened go.
        GameCanvas.closeDialogs();
        kill.begin(new HuntSpec(
            info.killId, 8, false, false),
            quest, 1, info.maxCount, now);
        killActive = true;
        phase = PHASE_HUNTING;
        // Broadcasts at once on each hunt start; stepHunting repeats it every 10 s.
        maybeBroadcastBeacon(now);
    }

    /** The leader broadcasts the hunt's map, zone and kill id so group
      *  members can follow. */
    private void maybeBroadcastBeacon(long now) {
        if (group.isLeader() && now - lastBeaconBroadcastAt >= BEACON_BROADCAST_INTERVAL_MS) {
            lastBeaconBroadcastAt = now;
            // For example "att 12 3 45" for map 12, zone 3, kill 45.
            group.broadcast("att " + pendingTaskMapId + " " + currentHuntZone + " " + info.killId);
        }
    }

    private int stepHunting(AutoWorld world, AutoSession s, long now) {
        maybeBroadcastBeacon(now);
        kill.step(world, s, now);
        // Any HP drop on the focused target counts as damage for the no-damage death streak.
        if (kill.focusHpDroppedThisStep()) {
            damageSeenThisLife = true;
        }
        int status = kill.status();
        if (status == 0) {
            return 0;
        }
        // The step ended on its own, so clearKillActive must not call leave() for it.
        killActive = false;
        if (status == 2) {
            return handleZoneRotationOnStall(world, now);
        }
        // Any other terminal status: this entry's work is finished -
        // head back to the field for the turn-in check.
        return handleQuotaReached(now);
    }

    /** Hunting stalled: try the next zone, up to MAX_ZONE_ATTEMPTS
      *  zones, then fail. */
    private int handleZoneRotationOnStall(AutoWorld world, long now) {
        zoneAttempt++;
        if (zoneAttempt > MAX_ZONE_ATTEMPTS) {
            armCooldown(now);
            world.trace("AUTO TATHU FAILED ZONE EXHAUSTED");
            return 3;
        }
        // Example: base 18 gives 19 on attempt 2, 0 on attempt 3 (wrap at 20), 2 on attempt 5.
        int candidate = (zoneRotationBaseZone + zoneAttempt - 1) % ZONE_ROTATION_SPAN;
        currentHuntZone = candidate;
        zone.requestZone(candidate);
        // The hunt restarts on the same tick the zone is requested.
        beginHunt(now);
        return 0;
    }

    private int handleQuotaReached(long now) {
        // A leader without members nearby waits for the group first.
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
        // notifyGr is sent whether members arrived or the 200 s ran out.
        if (group.membersNearby() || now >= groupWaitDeadline) {
            group.broadcast("notifyGr");
            // Re-enter PHASE_AT_FIELD for the turn-in.
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
        }
        return 0;
    }

    private int stepTurnInWait(AutoWorld world, long now) {
        boolean sawReward = false;
        boolean sawReject = false;
        // Drains the whole batch; a reward anywhere in it takes precedence over a reject.
        while (AutoInbox.poll(entry)) {
            if (isRikudouText(entry)) {
                if (isTurnInReward(entry.text)) {
                    sawReward = true;
                } else {
                    sawReject = true;
                }
            }
        }
        if (sawReward) {
            // The next tick at the field re-checks the task log.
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

    // ---- Rikudou reply classification ----

    private static boolean isRikudouText(AutoInboxEntry e) {
        // 38 is the opcode TaskNpcReplyWire pushes; the npc id filter keeps other NPCs' replies
        // out.
        return e.opcode == 38 && e.npcId == NPC_RIKUDOU_ID && e.text != null;
    }

    /** Reply saying all of today's tasks are done. */
    private static boolean isExhausted(String text) {
        // Prefix match, so trailing text in the reply is allowed.
        return text.startsWith("Con \u0111\u00e3 ho\u00e0n th\u00e0nh h\u1ebft nhi\u1ec7m v\u1ee5 ng\u00e0y h\u00f4m nay r\u1ed3i");
    }

    /** Reply accepting a claimed task. */
    private static boolean isClaimAccepted(String text) {
        return text.startsWith("H\u00e3y ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 v\u00e0 tr\u1edf v\u1ec1 \u0111\u00e2y nh\u1eadn th\u01b0\u1edfng");
    }

    /** Reward reply on turn-in. */
    private static boolean isTurnInReward(String text) {
        return text.startsWith("Con h\u00e3y nh\u1eadn l\u1ea5y ph\u1ea7n th\u01b0\u1edfng c\u1ee7a m\u00ecnh");
    }

    /** Local retry cooldown after a failure. */
    private void armCooldown(long now) {
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
    }
}
