package s1;

/**
 * Automates the daily task ("nhiệm vụ hằng ngày") through NPC Rikudou.
 *
 * It drives AutoNav -> AutoTaskNpc -> KillQuotaStep end to end. The flow is
 * server-driven: the kill quota and target map come from the server's task order,
 * and Rikudou's replies are read from {@link AutoInbox}. A failure arms a retry
 * cooldown instead of stopping the whole bot.
 */
public final class DailyQuestJob implements AutoJob {

    // Rikudou's npc template id.
    public static final int NPC_RIKUDOU_ID = 25;
    static final int TASK_ID = 0; // the "nhiệm vụ hằng ngày" task
    // Menu verbs: 0=claim, 2=turn-in, 3=teleport-ask.
    private static final int MENU_ID = 1;
    private static final int SUB_CLAIM = 0;
    private static final int SUB_TURN_IN = 2;
    private static final int SUB_TELEPORT = 3;

    // Field maps where Rikudou is found.
    private static final int FIELD_MAP_1 = 1;
    private static final int FIELD_MAP_2 = 27;
    private static final int FIELD_MAP_3 = 72;
    private static final int DEFAULT_FIELD_MAP = 1;

    private static final long FIELD_ARRIVAL_DEADLINE_MS = 30000L; // walk back to field
    private static final long FIELD_TRAVEL_RETRY_MS = 2000L;
    private static final long REPLY_TIMEOUT_MS = 6000L; // claim / turn-in answer
    private static final long TELEPORT_TIMEOUT_MS = 15000L; // to reach task map
    private static final long RETRY_COOLDOWN_MS = 5L * 60000L; // 5 min on failure
    // No eligible target for this long -> zone is likely empty.
    private static final long NO_TARGET_ZONE_HOP_MS = 5000L;
    // Minimum gap between zone hops.
    private static final long ZONE_HOP_MIN_GAP_MS = 10100L;
    // Zone attempts per cycle before starting over from the base zone.
    private static final int MAX_ZONE_ATTEMPTS = 5;
    private static final int ZONE_ROTATION_SPAN = 20;

    private static final int PHASE_AT_FIELD = 0;
    private static final int PHASE_CLAIM_WAIT = 1;
    private static final int PHASE_TASK_MAP_WAIT = 2;
    private static final int PHASE_KILLING = 3;
    private static final int PHASE_TURN_IN_WAIT = 4;

    private final AutoNav nav;
    private final AutoTaskNpc npc;
    private final AutoQuest quest;
    private final AutoTaskOrder order;
    private final AutoZone zone;
    private final AutoJobToggle toggle;
    private final AutoDailyState dailyState;
    private final KillQuotaStep kill = new KillQuotaStep();
    private final AutoInboxEntry entry = new AutoInboxEntry();
    private final AutoNpcSpot spot = new AutoNpcSpot();
    private final TaskOrderInfo info = new TaskOrderInfo();
    private final DeathLoopGuard deathGuard = new DeathLoopGuard(-1);
    private final AutoTarget targetProbe = new AutoTarget();

    private int phase;
    private long phaseDeadline;
    private long lastFieldTravelAt;
    private int pendingTaskMapId;
    private boolean killActive;

    // Target-dry and quota-stall escape: hop to another server zone running the
    // same map to find live mobs. zoneAttempt counts hops within one cycle;
    // zoneCycle counts how many times the rotation started over from the base zone.
    private int zoneRotationBaseZone;
    private int zoneAttempt;
    private int zoneCycle;
    private long lastEligibleTargetAt;
    /**
     * Half of Long.MIN_VALUE, so now - lastZoneHopAt cannot overflow and the first hop is never
     * rate-limited. Long.MIN_VALUE itself would overflow to a negative gap.
     */
    private long lastZoneHopAt = Long.MIN_VALUE / 2;
    private boolean claimTextSeen;
    /**
     * Volatile because setEnabled, lastStopReason and statusSnapshot read or write these outside
     * step().
     */
    private volatile long retryNotBeforeMillis;
    private volatile String lastStopReason;

    private static DailyQuestJob instance;

    public DailyQuestJob(AutoNav nav, AutoTaskNpc npc, AutoQuest quest, AutoTaskOrder order,
            AutoZone zone, AutoJobToggle toggle, AutoDailyState dailyState) {
        this.nav = nav;
        this.npc = npc;
        this.quest = quest;
        this.order = order;
        this.zone = zone;
        this.toggle = toggle;
        this.dailyState = dailyState;
    }

    public static synchronized DailyQuestJob getInstance() {
        if (instance == null) {
            // One live object serves as both the AutoQuest and the AutoTaskOrder.
            LiveAutoTaskOrder live = new LiveAutoTaskOrder();
            instance = new DailyQuestJob(new LiveAutoNav(), new LiveAutoTaskNpc(), live, live,
                    new LiveAutoZone(), new LiveAutoJobToggle("autoanv"),
                    LiveAutoDailyState.getInstance());
        }
        return instance;
    }

    @Override
    public int id() {
        // This id is also the ledger key used in due() and statusSnapshot(); change all three
        // together.
        return 4;
    }

    @Override
    public int priority() {
        return 5;
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        int dayKey = clock.dayKey(now);
        // Once the daily state reports the task done, record the day as complete.
        if (dailyState.isTaskHangNgayDone()) {
            ledger.markDoneToday(4, dayKey);
            return false;
        }
        return toggle.enabled()
                && now >= retryNotBeforeMillis
                && !ledger.isDoneToday(4, dayKey);
    }

    public boolean isEnabled() {
        return toggle.enabled();
    }

    /** Last failure cause (e.g. "FIELD"), or null. */
    public String lastStopReason() {
        return lastStopReason;
    }

    /** Button label reflecting this job's state. */
    public String statusSnapshot(AutoClock clock, AutoLedger ledger, long now) {
        boolean doneToday = ledger.isDoneToday(4, clock.dayKey(now))
                || dailyState.isTaskHangNgayDone();
        return DailyQuestStatus.buttonLabel(toggle.enabled(), doneToday, retryNotBeforeMillis, now);
    }

    /** Toggle from the UI; also clears any cooldown so a manual re-enable acts now. */
    public void setEnabled(boolean value) {
        toggle.setEnabled(value);
        if (value) {
            retryNotBeforeMillis = 0L;
        }
    }

    @Override
    public void enter(AutoWorld world, long now) {
        world.trace("AUTO DAILY ENTER");
        phase = PHASE_AT_FIELD;
        phaseDeadline = 0L;
        lastFieldTravelAt = 0L;
        deathGuard.reset();
        claimTextSeen = false;
        zoneAttempt = 0;
        zoneCycle = 0;
        // Restarts the dryness timer so a fresh run does not hop zones straight away.
        lastEligibleTargetAt = now;
        lastZoneHopAt = Long.MIN_VALUE / 2;
    }

    @Override
    public int step(AutoWorld world, AutoSession session, long now) {
        // Death first.
        int deathResult = deathGuard.step(world, nav, now);
        // A death result of 3 means the guard gave up, and 0 means it is still handling the death.
        // Any other value falls through to the phase logic. This method returns 0 to keep running,
        // 2 when all tasks are done, and 3 on failure.
        if (deathResult == 3) {
            if (world.dead()) {
                // Still dead; keep polling without rewriting the stop reason.
                world.trace("AUTO DAILY REVIVE RETRY");
                return 0;
            }
            clearKillActive(); // a kill mid-flight must not hunt while we sit dead off-map
            world.trace("AUTO DAILY FAILED REVIVE");
            return 3;
        }
        if (deathResult == 0) {
            return 0;
        }
        if (deathGuard.consumeJustResumed()) {
            // Resumed after a death: the claim/teleport/kill in flight is void. Return to
            // AT_FIELD and re-decide from a fresh task-order snapshot.
            clearKillActive();
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
        }

        switch (phase) {
            case PHASE_AT_FIELD:
                return stepAtField(world, now);
            case PHASE_CLAIM_WAIT:
                return stepClaimWait(world, now);
            case PHASE_TASK_MAP_WAIT:
                return stepTaskMapWait(world, now);
            case PHASE_KILLING:
                return stepKilling(world, session, now);
            case PHASE_TURN_IN_WAIT:
                return stepTurnInWait(world, now);
            default:
                armCooldown(now, "BAD PHASE");
                world.trace("AUTO DAILY FAILED BAD PHASE");
                return 3;
        }
    }

    @Override
    public void leave() {
        clearKillActive();
        // The Rikudou menus that the job's taps opened go with the job.
        GameCanvas.closeDialogs();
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
        // Acts only on a field map with Rikudou visible; otherwise keep walking toward the field
        // under the arrival deadline.
        if (onField && npc.npcAt(NPC_RIKUDOU_ID, spot)) {
            phaseDeadline = 0L;
            if (order.present(TASK_ID)) {
                order.copy(TASK_ID, info);
                if (info.count >= info.maxCount) {
                    // Quota already met but not turned in; do that now. A full bag
                    // blocks the turn-in, so stop rather than idle here forever.
                    if (world.bagFull()) {
                        armCooldown(now, "BAG FULL");
                        world.trace("AUTO DAILY FAILED BAG FULL");
                        return 3;
                    }
                    // Drains old inbox entries first, so the wait phase reads only replies to this
                    // request.
                    discardStaleInbox();
                    npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_TURN_IN);
                    phase = PHASE_TURN_IN_WAIT;
                    phaseDeadline = now + REPLY_TIMEOUT_MS;
                } else {
                    // Quota not met yet: ask Rikudou to teleport us to the task map.
                    pendingTaskMapId = info.mapId;
                    discardStaleInbox();
                    npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_TELEPORT);
                    phase = PHASE_TASK_MAP_WAIT;
                    phaseDeadline = now + TELEPORT_TIMEOUT_MS;
                }
            } else {
                // No order for this task: claim one.
                discardStaleInbox();
                npc.sendMenu(NPC_RIKUDOU_ID, MENU_ID, SUB_CLAIM);
                phase = PHASE_CLAIM_WAIT;
                phaseDeadline = now + REPLY_TIMEOUT_MS;
                claimTextSeen = false;
            }
            return 0;
        }

        // Armed on the first tick away from Rikudou. Every path that reaches Rikudou or changes
        // phase resets it to 0.
        if (phaseDeadline == 0L) {
            // Arm the field-arrival deadline.
            phaseDeadline = now + FIELD_ARRIVAL_DEADLINE_MS;
        }
        if (now >= phaseDeadline) {
            phaseDeadline = 0L;
            armCooldown(now, "FIELD");
            world.trace("AUTO DAILY FAILED FIELD");
            return 3;
        }
        // Re-request travel to the field on the 2s gate.
        if (!onField && !nav.isLoading() && now - lastFieldTravelAt >= FIELD_TRAVEL_RETRY_MS) {
            if (lastFieldTravelAt == 0L) {
                world.trace("AUTO DAILY TRAVEL from=" + world.mapId() + " target=" + DEFAULT_FIELD_MAP);
            }
            nav.requestTravel(DEFAULT_FIELD_MAP);
            lastFieldTravelAt = now;
        }
        return 0;
    }

    private void discardStaleInbox() {
        while (AutoInbox.poll(entry)) {
            // consume and ignore
        }
    }

    private int stepClaimWait(AutoWorld world, long now) {
        while (AutoInbox.poll(entry)) {
            if (!isRikudouText(entry)) {
                continue;
            }
            if (isExhausted(entry.text)) {
                world.trace("AUTO DAILY DONE");
                world.notifyPlayer("[NV Hằng Ngày] Đã hoàn thành hết nhiệm vụ hôm nay.");
                return 2;
            }
            // Progress text alone does not end the wait; the task order must also appear, so the
            // flag carries across ticks.
            if (isClaimProgress(entry.text)) {
                claimTextSeen = true;
                continue;
            }
            // Any other Rikudou text is treated as a refusal.
            armCooldown(now, "CLAIM REJECTED");
            world.trace("AUTO DAILY FAILED CLAIM REJECTED");
            return 3;
        }
        if (claimTextSeen && order.present(TASK_ID)) {
            claimTextSeen = false;
            // Back to AT_FIELD to read the new order and ask for the teleport.
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
            return 0;
        }
        if (now >= phaseDeadline) {
            armCooldown(now, "CLAIM TIMEOUT");
            world.trace("AUTO DAILY FAILED CLAIM TIMEOUT");
            return 3;
        }
        return 0;
    }

    private int stepTaskMapWait(AutoWorld world, long now) {
        if (world.mapId() == pendingTaskMapId) {
            // The arrival zone becomes the rotation base; zoneAttempt 1 stands for the base zone
            // itself.
            zoneRotationBaseZone = world.zoneId();
            zoneAttempt = 1;
            zoneCycle = 0;
            lastEligibleTargetAt = now;
            beginHunt(now);
            phase = PHASE_KILLING;
            return 0;
        }
        // A server refusal to teleport surfaces as Rikudou text and must stop the loop
        // rather than be ridden out to the 15s timeout. Any other text is ignored.
        while (AutoInbox.poll(entry)) {
            if (isRikudouText(entry)) {
                armCooldown(now, "TELEPORT REJECTED");
                world.trace("AUTO DAILY FAILED TELEPORT REJECTED");
                return 3;
            }
        }
        if (now >= phaseDeadline) {
            armCooldown(now, "TELEPORT TIMEOUT");
            world.trace("AUTO DAILY FAILED TELEPORT TIMEOUT");
            return 3;
        }
        return 0;
    }

    private void beginHunt(long now) {
        // Off to hunt: the Rikudou menus that the job's taps opened go.
        GameCanvas.closeDialogs();
        kill.begin(new HuntSpec(info.killId, 1, false, false),
                quest, TASK_ID, info.maxCount, now);
        killActive = true;
    }

    private int stepKilling(AutoWorld world, AutoSession session, long now) {
        kill.step(world, session, now);
        int status = kill.status();
        if (status == 0) {
            return trackZoneDryness(world, now);
        }
        killActive = false;
        // A status of 2 means the quota stalled. Any other finished status returns to the field,
        // which re-reads the order to turn in or teleport again.
        if (status == 2) {
            // Quota stalled here: try another zone of the same map.
            return hopZoneOnStall(world, now);
        }
        phase = PHASE_AT_FIELD;
        phaseDeadline = 0L;
        return 0;
    }

    /**
     * Target-dry escape. With no eligible mob for {@link #NO_TARGET_ZONE_HOP_MS},
     * hop to another server zone running this map and re-begin the hunt.
     */
    private int trackZoneDryness(AutoWorld world, long now) {
        if (hasEligibleTarget(world)) {
            lastEligibleTargetAt = now;
            return 0;
        }
        // Hops only after 5 s with no eligible target.
        if (now - lastEligibleTargetAt < NO_TARGET_ZONE_HOP_MS) {
            return 0;
        }
        return hopZone(world, now, "no_target");
    }

    /**
     * An eligible target is one that is both targetable and accepted right now,
     * not merely any mob in the list.
     */
    private boolean hasEligibleTarget(AutoWorld world) {
        int count = world.targetCount();
        // Stops at the first index that target() cannot fill.
        for (int i = 0; i < count && world.target(i, targetProbe); i++) {
            if (world.targetable(targetProbe) && world.accepted(targetProbe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request a transfer to another server zone running the same map, rate-limited,
     * then restart the hunt. We stay in KILLING across the transfer.
     */
    private int hopZone(AutoWorld world, long now, String reason) {
        // At least 10.1 s between hops; calls inside that gap do nothing.
        if (now - lastZoneHopAt < ZONE_HOP_MIN_GAP_MS) {
            return 0;
        }
        lastZoneHopAt = now;
        zoneAttempt++;
        // After attempts 2..5 the rotation wraps to attempt 1, which is the base zone again.
        if (zoneAttempt > MAX_ZONE_ATTEMPTS) {
            // Every zone in this cycle was dry: start again from the base zone.
            zoneAttempt = 1;
            zoneCycle++;
            world.trace("AUTO DAILY ZONE CYCLE " + zoneCycle);
        }
        int from = world.zoneId();
        // With base zone 18 and attempt 4, the target zone is (18 + 3) % 20 = 1.
        int to = (zoneRotationBaseZone + zoneAttempt - 1) % ZONE_ROTATION_SPAN;
        boolean sent = zone.requestZone(to);
        world.trace(sent
                ? "AUTO DAILY ZONE HOP from=" + from + " to=" + to + " reason=" + reason
                : "AUTO DAILY ZONE HOP REFUSED to=" + to + " reason=npc_missing");
        // The hunt restarts even if the request was refused, and the dryness timer restarts, so no
        // second hop follows at once.
        lastEligibleTargetAt = now;
        kill.leave();
        beginHunt(now);
        return 0;
    }

    private int hopZoneOnStall(AutoWorld world, long now) {
        // Rate-limit the hop.
        if (now - lastZoneHopAt < ZONE_HOP_MIN_GAP_MS) {
            // Too soon to hop again; hunt again here.
            lastEligibleTargetAt = now;
            beginHunt(now);
            return 0;
        }
        return hopZone(world, now, "stalled");
    }

    private int stepTurnInWait(AutoWorld world, long now) {
        // Drains the whole inbox before deciding; a reward seen in the same batch wins over a
        // refusal.
        boolean sawReward = false;
        boolean sawReject = false;
        boolean sawBagFull = false;
        while (AutoInbox.poll(entry)) {
            if (isRikudouText(entry)) {
                if (isTurnInReward(entry.text)) {
                    sawReward = true;
                } else {
                    sawReject = true;
                }
            } else if (entry.opcode == 0xFFFFFFE6 && entry.text != null
                    && entry.text.indexOf("chỗ trống") >= 0) {
                // Full-bag refusal text.
                sawBagFull = true;
            }
        }
        if (sawReward) {
            phase = PHASE_AT_FIELD;
            phaseDeadline = 0L;
            return 0; // re-evaluate: next task or exhaustion
        }
        // Rikudou text that was not a reward, or a full-bag refusal: stop with cooldown.
        if (sawReject || sawBagFull) {
            armCooldown(now, "TURNIN REJECTED");
            world.trace("AUTO DAILY FAILED TURNIN REJECTED");
            return 3;
        }
        if (now >= phaseDeadline) {
            armCooldown(now, "TURNIN TIMEOUT");
            world.trace("AUTO DAILY FAILED TURNIN TIMEOUT");
            return 3;
        }
        return 0;
    }

    private static boolean isRikudouText(AutoInboxEntry e) {
        // Only non-null text from Rikudou counts, which keeps the startsWith checks below from
        // seeing null.
        return e.opcode == 38 && e.npcId == NPC_RIKUDOU_ID && e.text != null;
    }

    /**
     * These checks match by prefix, so any change in the server's wording makes them return false.
     */
    private static boolean isExhausted(String text) {
        return text.startsWith("Con đã hoàn thành hết nhiệm vụ ngày hôm nay rồi");
    }

    private static boolean isClaimProgress(String text) {
        return text.startsWith("Đây là nhiệm vụ thứ ");
    }

    private static boolean isTurnInReward(String text) {
        return text.startsWith("Con hãy nhận lấy phần thưởng của mình");
    }

    private void armCooldown(long now, String reason) {
        lastStopReason = reason;
        // Blocks due() for 5 min; setEnabled(true) clears it.
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
    }
}
