package s1;

import java.util.TimeZone;

/**
 * Claims the daily cave ("hang động") reward at the scheduled time, or with a cave token
 * (job 2, above all other overlays).
 *
 * <p>The claim is the server's two-phase exchange on {@link CaveClaimWire}: a query answers a
 * pending generation (or none when no run is left), the claim of that generation commits the
 * reward. A token run first uses one cave token, which opens one more run for the day. A
 * failure arms a retry cooldown.
 */
public final class CaveJob implements AutoJob {
    /** The help text: the cave needs level 30. */
    static final int MIN_LEVEL = 30;
    /**
     * Each of the query and the claim gets 6 s to answer.
     */
    private static final long REPLY_TIMEOUT_MS = 6_000L;
    /**
     * After a failure, due() stays false for 5 minutes. A failure at 10:00:00 retries no earlier
     * than 10:05:00.
     */
    private static final long RETRY_COOLDOWN_MS = 5L * 60_000L;
    private static final long DAY_MS = 86_400_000L;

    private static final int PHASE_TOKEN = 0;
    private static final int PHASE_QUERY = 1;
    private static final int PHASE_QUERY_WAIT = 2;
    private static final int PHASE_CLAIM_WAIT = 3;

    private final AutoCaveGate gate;
    private final AutoDailyState dailyState;

    private int phase;
    private long phaseDeadline;
    /** The run due() chose opens with a cave token. */
    private boolean tokenRun;
    private volatile long retryNotBeforeMillis;
    /** "Go now": the schedule and today's done mark do not hold the next run back. */
    private volatile boolean manualAttempt;

    private static CaveJob instance;

    public CaveJob(AutoCaveGate gate, AutoDailyState dailyState) {
        this.gate = gate;
        this.dailyState = dailyState;
    }

    public static synchronized CaveJob getInstance() {
        if (instance == null) instance = new CaveJob(new LiveAutoCaveGate(), LiveAutoDailyState.getInstance());
        return instance;
    }

    public void clearRetryCooldown() {
        retryNotBeforeMillis = 0L;
    }

    /** Go as soon as eligible (schedule hour -1). */
    public void requestManualAttempt() {
        manualAttempt = true;
        retryNotBeforeMillis = 0L;
    }

    @Override
    public int id() {
        return 2;
    }

    @Override
    public int priority() {
        return 20;
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        int level = gate.charLevel();
        // Nothing runs during the cooldown, below level 30 or with a negative character id.
        if (now < retryNotBeforeMillis || level < MIN_LEVEL || gate.characterId() < 0) {
            return false;
        }
        boolean caveDone = dailyState.isHangDongDone();
        // A manual attempt skips the scheduled time and the ledger check, but still needs the
        // schedule on and the cave not yet done.
        if (gate.scheduleEnabled() && !caveDone
                && (manualAttempt || (timeReached(gate.scheduledHour(), gate.scheduledMinute(), now)
                        && !ledger.isDoneToday(2, clock.dayKey(now))))) {
            // due() leaves the kind of run in tokenRun for enter() to read.
            tokenRun = false;
            return true;
        }
        // One token a day, once the day's runs are used up and the token hour has come.
        tokenRun = gate.tokenEnabled() && caveDone && gate.runCount() == 0
                && timeReached(gate.tokenHour(), gate.tokenMinute(), now) && gate.hasToken();
        return tokenRun;
    }

    /** Whether the local time of day has passed {@code hour:minute}; hour -1 is any time. */
    private static boolean timeReached(int hour, int minute, long now) {
        if (hour < 0) return true;
        // The time is local time of day in ms. A 20:30 schedule is reached at (20 * 60 + 30) * 60
        // 000 = 73 800 000 ms.
        long ofDay = (now + TimeZone.getDefault().getOffset(now)) % DAY_MS;
        return ofDay >= (hour * 60L + minute) * 60_000L;
    }

    @Override
    public void enter(AutoWorld world, long now) {
        world.trace("AUTO CAVE ENTER token=" + tokenRun);
        // The manual flag is used up on entry, so the next run goes by the schedule again.
        manualAttempt = false;
        phase = tokenRun ? PHASE_TOKEN : PHASE_QUERY;
        phaseDeadline = 0L;
    }

    /**
     * Returns 0 while the run goes on. It returns 2 when the run is over (claimed, already claimed
     * or no run left) and 3 after a failure, which arms the cooldown.
     */
    @Override
    public int step(AutoWorld world, AutoSession session, long now) {
        // The claim is sent from any map, once one is loaded.
        if (gate.mapId() < 0) {
            // Waiting for a map does not start any deadline.
            return 0;
        }
        switch (phase) {
            case PHASE_TOKEN:
                gate.useToken();
                MenuHangDong.countTokenRun(now);
                world.trace("AUTO CAVE TOKEN USED");
                // The server takes the token before the query that follows it, so the query
                // already sees the run it opened.
                phase = PHASE_QUERY;
                return 0;
            case PHASE_QUERY:
                if (!CaveClaimWire.isAcknowledged()) {
                    return fail(world, now, "NOT SUPPORTED");
                }
                if (!gate.sendCaveClaimQuery(gate.characterId())) {
                    return fail(world, now, "QUERY NOT SENT");
                }
                phase = PHASE_QUERY_WAIT;
                phaseDeadline = now + REPLY_TIMEOUT_MS;
                return 0;
            case PHASE_QUERY_WAIT:
                return stepQueryWait(world, now);
            case PHASE_CLAIM_WAIT:
                return stepClaimWait(world, now);
            default:
                return fail(world, now, "BAD PHASE");
        }
    }

    private int stepQueryWait(AutoWorld world, long now) {
        if (CaveClaimWire.hasProtocolError()) {
            return fail(world, now, "PROTOCOL");
        }
        if (!CaveClaimWire.hasResult()) {
            return now >= phaseDeadline ? fail(world, now, "QUERY TIMEOUT") : 0;
        }
        int outcome = CaveClaimWire.resultOutcome();
        if (outcome == CaveClaimWire.OUTCOME_NONE) {
            world.trace("AUTO CAVE NONE");
            world.notifyPlayer("[Hang Động] Hôm nay không còn lượt hang động.");
            // No run left ends without a cooldown, so a later token run can still be chosen.
            return 2;
        }
        if (outcome == CaveClaimWire.OUTCOME_PENDING) {
            long generation = CaveClaimWire.resultGeneration();
            // The wire keeps the query's answer; the claim's answer must be told apart from it.
            CaveClaimWire.clearResult();
            // The claim names the generation the query answered, tying the commit to that run.
            if (!gate.sendCaveClaim(gate.characterId(), generation)) {
                return fail(world, now, "CLAIM NOT SENT");
            }
            phase = PHASE_CLAIM_WAIT;
            phaseDeadline = now + REPLY_TIMEOUT_MS;
            return 0;
        }
        return finish(world, now, outcome);
    }

    private int stepClaimWait(AutoWorld world, long now) {
        if (CaveClaimWire.hasProtocolError()) {
            return fail(world, now, "PROTOCOL");
        }
        if (!CaveClaimWire.hasResult()) {
            // A late answer that is already there on the deadline tick is still used.
            return now >= phaseDeadline ? fail(world, now, "CLAIM TIMEOUT") : 0;
        }
        return finish(world, now, CaveClaimWire.resultOutcome());
    }

    /** The answer that ends the run: a committed claim is done for today, anything else fails. */
    private int finish(AutoWorld world, long now, int outcome) {
        if (outcome == CaveClaimWire.OUTCOME_COMMITTED) {
            ItemTemplate t = ItemTemplates.get((short) CaveClaimWire.resultItemId());
            world.trace("AUTO CAVE COMMITTED item=" + CaveClaimWire.resultItemId());
            world.notifyPlayer("[Hang Động] Đã nhận thưởng: " + CaveClaimWire.resultQuantity() + " "
                    + (t == null ? "vật phẩm " + CaveClaimWire.resultItemId() : t.name) + ".");
            return 2;
        }
        if (outcome == CaveClaimWire.OUTCOME_ALREADY_COMMITTED) {
            world.trace("AUTO CAVE ALREADY COMMITTED");
            // A claim the server already holds ends the run as done.
            return 2;
        }
        if (outcome == CaveClaimWire.OUTCOME_FULL_BAG) {
            world.notifyPlayer("[Hang Động] Hành trang đầy, chưa nhận được thưởng.");
            // A full bag goes through the cooldown, so the claim is tried again after 5 minutes.
            return fail(world, now, "FULL BAG");
        }
        return fail(world, now, "REJECTED");
    }

    private int fail(AutoWorld world, long now, String reason) {
        world.trace("AUTO CAVE FAILED " + reason);
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
        return 3;
    }

    @Override
    public void leave() {
        phase = PHASE_QUERY;
        phaseDeadline = 0L;
    }
}
