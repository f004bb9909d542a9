package s1;

/**
 * Daily attendance ("điểm danh") at the admin NPC (job 1, toggle record {@code autodd}).
 *
 * <p>Travels to the admin NPC in the village, opens its menu, picks the "Điểm danh" caption and
 * waits for the admin's answer; the server's daily state then counts it as done. A failure
 * arms a retry cooldown.
 */
public final class AttendanceJob implements AutoJob {
    static final String CAPTION = "Điểm danh";
    /**
     * After the menu pick the admin has 6 s to answer; the retry cooldown below is 5 × 60 000 =
     * 300 000 ms.
     */
    private static final long REPLY_TIMEOUT_MS = 6_000L;
    private static final long RETRY_COOLDOWN_MS = 5L * 60_000L;

    private static final int PHASE_TRAVEL = 0;
    private static final int PHASE_MENU = 1;
    private static final int PHASE_REPLY_WAIT = 2;

    private final AutoNav nav;
    private final AutoNpc npc;
    private final AutoJobToggle toggle;
    private final AutoDailyState dailyState;
    private final TravelStep travel = new TravelStep();
    private final NpcMenuStep menu = new NpcMenuStep();
    private final AutoInboxEntry entry = new AutoInboxEntry();

    private int phase;
    private long phaseDeadline;
    private boolean replySeen;
    /**
     * volatile, because setEnabled and fail write it while due reads it.
     */
    private volatile long retryNotBeforeMillis;

    private static AttendanceJob instance;

    public AttendanceJob(AutoNav nav, AutoNpc npc, AutoJobToggle toggle, AutoDailyState dailyState) {
        this.nav = nav;
        this.npc = npc;
        this.toggle = toggle;
        this.dailyState = dailyState;
    }

    /**
     * Synchronized, so exactly one instance is built. It uses the live collaborators and the
     * "autodd" toggle record.
     */
    public static synchronized AttendanceJob getInstance() {
        if (instance == null) {
            instance = new AttendanceJob(new LiveAutoNav(), new LiveAutoNpc(), new LiveAutoJobToggle("autodd"),
                    LiveAutoDailyState.getInstance());
        }
        return instance;
    }

    public boolean isEnabled() {
        return toggle.enabled();
    }

    /** Switching on also clears a failure cooldown, so the job is due at once. */
    public void setEnabled(boolean value) {
        toggle.setEnabled(value);
        if (value) retryNotBeforeMillis = 0L;
    }

    @Override
    public int id() {
        // due uses the literal job 1 in the ledger calls, so changing this id means changing them
        // too.
        return 1;
    }

    @Override
    public int priority() {
        // A few seconds' errand: ahead of the long quests, after the cave.
        return 18;
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        int dayKey = clock.dayKey(now);
        // Once the server's state reports done, the ledger is marked for today even while the job
        // is switched off, and the job is never due that day.
        if (dailyState.isDiemDanhDone()) {
            ledger.markDoneToday(1, dayKey);
            return false;
        }
        // A due job needs all three: it is enabled, the cooldown is over, and today is not yet in
        // the ledger.
        return toggle.enabled() && now >= retryNotBeforeMillis && !ledger.isDoneToday(1, dayKey);
    }

    @Override
    public void enter(AutoWorld world, long now) {
        world.trace("AUTO ATTENDANCE ENTER");
        int action = NavigationRouter.ACTION_ATTENDANCE;
        travel.begin(NavigationRouter.resolveTargetMap(action), NavigationRouter.resolveTargetX(action),
                NavigationRouter.resolveTargetY(action), now);
        phase = PHASE_TRAVEL;
        // The reply flag is cleared on every entry, so an answer from an earlier run does not
        // count.
        replySeen = false;
    }

    @Override
    public int step(AutoWorld world, AutoSession session, long now) {
        switch (phase) {
            case PHASE_TRAVEL: {
                int r = travel.step(world, nav, now);
                if (r == TravelStep.FAILED) return fail(world, now, "TRAVEL");
                if (r == TravelStep.ARRIVED) {
                    // Only the admin's answer to this menu is read afterwards.
                    while (AutoInbox.poll(entry)) {
                        // consume and ignore
                    }
                    menu.begin(NavigationRouter.NPC_ADMIN_ID, CAPTION, now);
                    phase = PHASE_MENU;
                }
                return 0;
            }
            case PHASE_MENU: {
                int r = menu.step(world, npc, now);
                if (r == NpcMenuStep.FAILED) {
                    // No caption left to pick: today's attendance may already be counted.
                    return dailyState.isDiemDanhDone() ? done(world) : fail(world, now, "MENU");
                }
                if (r == NpcMenuStep.DONE) {
                    phase = PHASE_REPLY_WAIT;
                    // The timeout is counted from the menu pick, not from entering the job.
                    phaseDeadline = now + REPLY_TIMEOUT_MS;
                }
                return 0;
            }
            case PHASE_REPLY_WAIT:
                while (AutoInbox.poll(entry)) {
                    // Only opcode 38 from the admin NPC counts as the answer; the loop drains
                    // every other message.
                    if (entry.opcode == 38 && entry.npcId == AdminReplyWire.NPC_ADMIN_ID) replySeen = true;
                }
                // The admin's answer and the daily state that counts it both have to arrive.
                if (replySeen && dailyState.isDiemDanhDone()) return done(world);
                // Step results are 0 while running, 2 when done and 3 on failure.
                return now >= phaseDeadline ? fail(world, now, "REPLY TIMEOUT") : 0;
            default:
                return fail(world, now, "BAD PHASE");
        }
    }

    private int done(AutoWorld world) {
        world.trace("AUTO ATTENDANCE DONE");
        world.notifyPlayer("[Điểm danh] Đã điểm danh hôm nay.");
        return 2;
    }

    private int fail(AutoWorld world, long now, String reason) {
        world.trace("AUTO ATTENDANCE FAILED " + reason);
        // Every failure pushes the next attempt at least five minutes past now.
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
        return 3;
    }

    @Override
    public void leave() {
        // Only the phase is reset here; enter clears the reply flag and starts the travel again.
        phase = PHASE_TRAVEL;
    }
}
