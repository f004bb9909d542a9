package s1;

/**
 * Runs the automation jobs: one base job (main-quest farming, anchor hunt, PvP) plus the
 * overlay jobs that preempt it when due, the host hold and stop gate, and the standalone modes
 * (remote revive, lucky flip) that suspend both.
 *
 * <p>A base job that has to make way (an overlay runs, the host holds, a standalone mode runs)
 * is suspended: it {@link AutoJob#leave}s and is {@link AutoJob#enter}ed again afterwards. Before
 * it is taken up again the character travels back to the {@link ResumePoint} recorded when it
 * was suspended. All calls come from the game thread.
 */
public final class AutoScheduler {
    private AutoScheduler() {}

    /** Longest way back to the resume point before the base is taken up wherever it is. */
    private static final long RETURN_TIMEOUT_MS = 90_000L;
    private static final long ZONE_RETRY_MS = 2_000L;

    private static final AutoClock CLOCK = new AutoClock();
    private static final AutoLedger LEDGER = new LiveAutoLedger();

    /** The overlay jobs polled through {@link AutoJob#due}, in registration order. */
    private static final MyVector OVERLAYS = new MyVector();

    static {
        // Registration order decides ties between overlays of equal priority.
        register(DailyQuestJob.getInstance());
        register(TaThuJob.getInstance());
        register(TaThuFollowJob.getInstance());
        register(CaveJob.getInstance());
        register(AttendanceJob.getInstance());
    }

    private static AutoJob base;
    /** The base that made way; taken up again once nothing holds it back. */
    private static AutoJob suspended;
    /** Set while {@link #suspendBase} makes the base leave, so its clearBase keeps it suspended. */
    private static boolean suspending;
    private static AutoJob current;
    private static AutoSession session;
    private static ResumePoint resumePoint;
    private static boolean returning;
    private static long returnStartedAt;
    private static long lastZoneRequestAt;
    private static boolean zoneGaveUp;
    private static final TravelStep travel = new TravelStep();
    /** Run instead of taking the suspended base up again (the host's hunt restart). */
    private static AutoJob restart;
    private static boolean held;
    private static int heldMode;
    private static boolean hostStopped;
    private static boolean standalone;
    private static int lastMapId = -1;

    /** Adds an overlay job to the ones polled each tick. */
    public static void register(AutoJob job) {
        if (!OVERLAYS.contains(job)) OVERLAYS.addElement(job);
    }

    /**
     * One scheduler tick: records map entries in the ledger, suspends the base while something
     * holds it back, steps the running overlay, starts the most urgent due one, and walks the
     * way back to the resume point.
     */
    public static void tick(AutoWorld world, AutoNav nav, AutoZone zone, long now) {
        world.beginTick();
        int mapId = world.mapId();
        // A change of map is recorded once; a negative map id counts as no map, such as while
        // loading.
        if (mapId != lastMapId) {
            lastMapId = mapId;
            // The ledger only accepts a done mark on a day it has seen a map entry.
            if (mapId >= 0) LEDGER.recordMapEntry(CLOCK.dayKey(now));
        }
        // An overlay or a way back still lets the tick go on, but a hold or a standalone mode ends
        // it here.
        if (held || standalone || current != null || returning) {
            // A base that started meanwhile makes way at once.
            if (base != null) suspendBase();
            if (held || standalone) return;
        }
        if (current != null) {
            stepOverlay(world, now);
            return;
        }
        // The host stop gate blocks only new overlays; a return already under way is still walked.
        AutoJob due = hostStopped ? null : mostUrgentDue(now);
        if (due != null) {
            startOverlay(due, world, now);
            return;
        }
        // A due overlay takes precedence over the way back and keeps the resume point recorded
        // earlier.
        if (returning) stepReturn(world, nav, zone, now);
    }

    public static void setBase(AutoJob job) {
        if (base == job) return;
        AutoJob old = base;
        base = job;
        // The replaced base stops; it is not taken up again.
        suspended = null;
        // The replaced base may call clearBase while it leaves.
        if (old != null) {
            old.leave();
            // clearBase may have nulled base during leave(), so the new job is set again.
            base = job;
        }
    }

    public static void clearBase() {
        base = null;
        // A suspended base that leaves on its own was stopped, so it is not taken up again.
        if (!suspending) suspended = null;
    }

    /** The base is leaving because it is being suspended, not stopped. */
    static boolean isSuspendingBase() {
        return suspending;
    }

    public static boolean hasBase() {
        return base != null || suspended != null;
    }

    public static int baseJobId() {
        // 0 also stands for "no base": the legacy hunt is job 0 and is restarted in its place.
        AutoJob b = base != null ? base : suspended;
        return b == null ? 0 : b.id();
    }

    /** An overlay job is running or the character is returning from one. */
    public static boolean isBusy() {
        return current != null || returning;
    }

    public static int currentJobId() {
        return current == null ? -1 : current.id();
    }

    /** Leaves {@code job} now when it is the one running. */
    public static void cancelIfCurrent(AutoJob job) {
        // Only the running overlay is cancelled; a suspended base is left as it is.
        if (current == null || current != job) return;
        current = null;
        leaveQuietly(job);
        // This call carries no tick time, so the return's timeout starts from the wall clock.
        beginReturn(System.currentTimeMillis());
    }

    /** Host STOP_AUTO: stops the jobs and gates automatic starts. */
    public static void stopAll() {
        hostStopped = true;
        AutoJob job = current;
        current = null;
        if (job != null) leaveQuietly(job);
        returning = false;
        restart = null;
        // During a hold the resume point is kept for the release.
        if (!held) resumePoint = null;
        AutoJob b = base;
        base = null;
        suspended = null;
        // The base leaves after the fields are cleared, so its clearBase finds nothing to keep
        // suspended.
        if (b != null) b.leave();
    }

    /** Lifts only the host stop gate. */
    public static void clearHostStop() {
        hostStopped = false;
    }

    /** The host stop gate is down: no job starts by itself. */
    public static boolean isHostStopped() {
        return hostStopped;
    }

    public static boolean isHostHeld() {
        return held;
    }

    /**
     * Freezes base and overlays for the host; false when a standalone mode refuses. A pause
     * ({@code pause}, PAUSE_AUTO) arrives with the mode already held and freezes the same way.
     */
    public static boolean hostHold(int mode, boolean pause, AutoWorld world, long now) {
        // A standalone mode already owns the character; the hold is refused.
        if (standalone) return false;
        // A second hold while held only changes the mode.
        if (!held) {
            // While an overlay runs or returns, the point recorded before it is the one to go back to.
            if (resumePoint == null) resumePoint = pointOf(world);
            // The overlay leaves without a way back; the release decides whether to return.
            AutoJob job = current;
            current = null;
            if (job != null) leaveQuietly(job);
            returning = false;
            suspendBase();
            held = true;
        }
        heldMode = mode;
        return true;
    }

    public static boolean hostRelease(AutoWorld world, long now, boolean atSavedPoint, AutoJob restart) {
        if (!held) return false;
        held = false;
        heldMode = ManualOverrideMode.NONE;
        AutoScheduler.restart = restart;
        // Without a walk back, finishReturn runs at once: either the restart job or the suspended
        // base.
        if (atSavedPoint && resumePoint != null) {
            beginReturn(now);
        } else {
            finishReturn(world, now);
        }
        return true;
    }

    /** The held {@link ManualOverrideMode}. */
    public static int manualOverride() {
        return held ? heldMode : ManualOverrideMode.NONE;
    }

    public static ResumePoint resumePoint() {
        return resumePoint;
    }

    public static boolean isReturning() {
        return returning;
    }

    public static boolean isStandalone() {
        return standalone;
    }

    public static void preemptForStandaloneMode(AutoWorld world, long now) {
        if (standalone) return;
        standalone = true;
        AutoJob job = current;
        current = null;
        if (job != null) leaveQuietly(job);
        // The standalone mode moves the character; the base finds its own way back afterwards.
        returning = false;
        // Under a hold the point is kept, because the release still needs it.
        if (!held) resumePoint = null;
        suspendBase();
    }

    public static void resumeFromStandaloneMode(AutoWorld world, long now) {
        if (!standalone) return;
        standalone = false;
        // While held, the base stays suspended until hostRelease.
        if (!held) resumeBase(world, now);
    }

    /** The current base leaves because a manual owner takes over. */
    public static void preemptBaseForManualOwner() {
        AutoJob b = base;
        base = null;
        suspended = null;
        if (b != null) b.leave();
    }

    /** Clears everything on logout. */
    public static void resetAccountState() {
        AutoJob job = current;
        current = null;
        if (job != null) leaveQuietly(job);
        base = null;
        suspended = null;
        session = null;
        resumePoint = null;
        returning = false;
        restart = null;
        held = false;
        heldMode = ManualOverrideMode.NONE;
        hostStopped = false;
        standalone = false;
        lastMapId = -1;
    }

    private static AutoJob mostUrgentDue(long now) {
        AutoJob best = null;
        for (int i = 0; i < OVERLAYS.size(); i++) {
            // A job whose due() throws is logged and skipped for this tick. For example, with
            // priorities 2, 5, 5 all due, the first job of priority 5 wins; due() is not asked of
            // a job whose priority does not beat the best so far.
            AutoJob job = (AutoJob) OVERLAYS.elementAt(i);
            try {
                // The higher priority wins; on a tie the job registered first.
                if ((best == null || job.priority() > best.priority()) && job.due(CLOCK, LEDGER, now)) {
                    best = job;
                }
            } catch (Throwable t) {
                SessionTrace.record("AUTO JOB DUE CRASH id=" + job.id(), t);
            }
        }
        return best;
    }

    private static void startOverlay(AutoJob job, AutoWorld world, long now) {
        // Chained overlays keep the point recorded before the first one.
        if (resumePoint == null) resumePoint = pointOf(world);
        // A return in progress is dropped; the new overlay will return to the same point.
        returning = false;
        suspendBase();
        current = job;
        session = new AutoSession(world.mapId(), world.zoneId(), 0);
        world.trace("AUTO JOB ENTER id=" + job.id());
        try {
            job.enter(world, now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO JOB ENTER CRASH id=" + job.id(), t);
            // 3 is also the result a crashing step gets, so a failed enter ends like a failed
            // step.
            endOverlay(3, now);
        }
    }

    private static void stepOverlay(AutoWorld world, long now) {
        // A change of map or zone starts a fresh session, so lockouts and focus never carry across
        // maps.
        if (session == null || session.mapId != world.mapId() || session.zoneId != world.zoneId()) {
            session = new AutoSession(world.mapId(), world.zoneId(), 0);
        }
        int result;
        try {
            result = current.step(world, session, now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO JOB STEP CRASH id=" + current.id(), t);
            result = 3;
        }
        // 0 keeps the overlay running; any other result ends it.
        if (result != 0) {
            world.trace("AUTO JOB LEAVE id=" + current.id() + " result=" + result);
            endOverlay(result, now);
        }
    }

    private static void endOverlay(int result, long now) {
        AutoJob job = current;
        current = null;
        leaveQuietly(job);
        // 2: the daily quota is used up, so the job is not due again today.
        if (result == 2) LEDGER.markDoneToday(job.id(), CLOCK.dayKey(now));
        beginReturn(now);
    }

    /** Starts the way back; without a resume point it ends on the next tick. */
    private static void beginReturn(long now) {
        returning = true;
        returnStartedAt = now;
        lastZoneRequestAt = 0L;
        zoneGaveUp = false;
        // Without a resume point no travel is started, and stepReturn ends the return.
        if (resumePoint != null) travel.begin(resumePoint.mapId, resumePoint.x, resumePoint.y, now);
    }

    private static void stepReturn(AutoWorld world, AutoNav nav, AutoZone zone, long now) {
        ResumePoint rp = resumePoint;
        if (rp == null) {
            finishReturn(world, now);
            return;
        }
        // Measured from beginReturn; after 90 s the base is taken up wherever the character
        // stands.
        if (now - returnStartedAt >= RETURN_TIMEOUT_MS) {
            world.trace("AUTO RETURN TIMEOUT");
            finishReturn(world, now);
            return;
        }
        // On the right map the zone comes first, then the walk to the point.
        if (world.mapId() == rp.mapId && rp.zoneId >= 0 && world.zoneId() != rp.zoneId && !zoneGaveUp) {
            // A negative zoneId in the point means any zone. The switch is re-requested at most
            // every 2 s; once requestZone returns false, the walk goes ahead in the current zone.
            if (!nav.isLoading() && now - lastZoneRequestAt >= ZONE_RETRY_MS) {
                lastZoneRequestAt = now;
                zoneGaveUp = !zone.requestZone(rp.zoneId);
            }
            return;
        }
        // Any result other than RUNNING, arrival or failure, ends the return.
        if (travel.step(world, nav, now) != TravelStep.RUNNING) finishReturn(world, now);
    }

    /** The way back is over: runs the restart job if one is waiting, else takes the base up again. */
    private static void finishReturn(AutoWorld world, long now) {
        returning = false;
        resumePoint = null;
        AutoJob r = restart;
        restart = null;
        if (r == null) {
            resumeBase(world, now);
            return;
        }
        // The restart job stands in for the suspended base (the legacy hunt, started anew).
        suspended = null;
        try {
            r.enter(world, now);
            // The restart job gets exactly one enter, one step with a fresh session, and one
            // leave.
            r.step(world, new AutoSession(world.mapId(), world.zoneId(), 0), now);
            r.leave();
        } catch (Throwable t) {
            SessionTrace.record("AUTO RESTART CRASH id=" + r.id(), t);
        }
    }

    private static void resumeBase(AutoWorld world, long now) {
        AutoJob b = suspended;
        suspended = null;
        if (b == null) return;
        try {
            b.enter(world, now);
        } catch (Throwable t) {
            SessionTrace.record("AUTO BASE ENTER CRASH id=" + b.id(), t);
        }
    }

    private static void suspendBase() {
        AutoJob b = base;
        if (b == null) return;
        base = null;
        // The base is moved to suspended before leave(), so hasBase and baseJobId still report it
        // while it leaves.
        suspended = b;
        suspending = true;
        try {
            b.leave();
        } catch (Throwable t) {
            SessionTrace.record("AUTO BASE LEAVE CRASH id=" + b.id(), t);
        } finally {
            // Reset in finally, so a crashing leave cannot leave clearBase keeping later stopped
            // bases.
            suspending = false;
        }
    }

    private static void leaveQuietly(AutoJob job) {
        try {
            job.leave();
        } catch (Throwable t) {
            SessionTrace.record("AUTO JOB LEAVE CRASH id=" + job.id(), t);
        }
    }

    private static ResumePoint pointOf(AutoWorld world) {
        // The base id is taken before suspendBase runs, while base is still set.
        return new ResumePoint(world.mapId(), world.zoneId(), world.myX(), world.myY(), baseJobId());
    }
}
