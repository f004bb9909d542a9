package xyz.torravia.multi.kernel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventSink;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.telemetry.TraceScope;

/**
 * Drives the login of submitted slots one at a time. A {@link #submit} that names a slot which
 * is already pending is rejected rather than interleaved.
 *
 * <p>Each slot first waits for its session to become boot-ready, then the queue admits slots
 * in order through one {@code 500ms + 0–150ms jitter} clock measured from the previous start.
 * Reconnect admissions share that clock once no login is queued or in flight.
 *
 * <p>Threading: {@link #submit}, {@link #close(int)} and {@link #close()} may arrive from any
 * thread; every state transition and pacing decision is serialized by this object's monitor.
 * Applet commands are posted through {@link SessionLoginPort}.
 */
public final class StaggeredLoginCoordinator {

    /** One global interval between consecutive login starts. */
    public static final long MIN_SPACING_MS = 500;
    /** Upper bound of the random delay added to the interval; never negative. */
    public static final int MAX_JITTER_MS = 150;
    /** Default per-slot login timeout, in ms. */
    public static final long DEFAULT_TIMEOUT_MS = 60_000;
    /** Default time a granted reconnect admission keeps its slot reserved, in ms. */
    public static final long DEFAULT_RECONNECT_HOLD_MS = 90_000;
    static final long POLL_INTERVAL_MS = 100;
    static final long ENTER_GAME_RETRY_MS = 500;
    /**
     * With the 500 ms retry, 20 attempts cover about 9.5 s.
     */
    static final int ENTER_GAME_ATTEMPTS = 20;

    /** How a slot's login ended. */
    public enum Outcome {
        SUCCESS, FAILED, NEEDS_RELINK, TIMED_OUT, CANCELLED
    }

    /** Terminal report for one slot. */
    public static final class LoginResult {
        private final int slot;
        private final Outcome outcome;
        private final int serverResultCode;

        LoginResult(int slot, Outcome outcome, int serverResultCode) {
            this.slot = slot;
            this.outcome = outcome;
            this.serverResultCode = serverResultCode;
        }

        public int slot() {
            return slot;
        }

        public Outcome outcome() {
            return outcome;
        }

        /** The applet's result code, or -1 when not available (timeout, cancel). */
        public int serverResultCode() {
            return serverResultCode;
        }

        @Override
        public String toString() {
            return "LoginResult[slot=" + slot + ", outcome=" + outcome + "]";
        }
    }

    /**
     * Settlement callbacks. The per-slot callback fires for every settled slot; the batch
     * callbacks fire at most once per batch, after every member slot has settled.
     */
    public interface Listener {
        default void onLoginResult(LoginResult result) {}

        /** At least one batch member did not succeed. The supplied array is the coordinator's owned snapshot. */
        default void onBatchFailed(int[] playerIds, int[] failedSlots) {}

        /** The batch's acknowledgement itself threw. */
        default void onBatchAckFailed(int[] playerIds) {}
    }

    /** Reconnect entry point handed to route recovery. */
    public interface ReconnectPort {
        void reconnect(int slot);
    }

    private enum Kind { TICKET, SAVED_TOKEN }

    /** Completion accounting shared by all members of one plan. */
    private static final class Batch {
        final int[] playerIds;
        final LoginPlan.BatchAcknowledgement acknowledgement;
        final TraceContext traceContext;
        final List<Integer> failedSlots = new ArrayList<>();
        int remaining;
        boolean finished;

        Batch(int[] playerIds, LoginPlan.BatchAcknowledgement acknowledgement, int remaining,
                TraceContext traceContext) {
            this.playerIds = playerIds;
            this.acknowledgement = acknowledgement;
            this.remaining = remaining;
            this.traceContext = traceContext;
        }
    }

    private static final class Pending {
        final int slot;
        final boolean leader;
        final Kind kind;
        final String username;
        final String ticket;
        final Batch batch;
        final TraceContext traceContext;

        boolean cancelled;
        /**
         * The value stays -1 until beginNext starts the slot.
         */
        long startedAtMs = -1;
        LoginScheduler.Handle poll;
        LoginScheduler.Handle timeout;

        Pending(LoginPlan.Request request, Batch batch, TraceContext planContext) {
            this.slot = request.slot;
            this.leader = request.leader;
            this.kind = request.savedToken ? Kind.SAVED_TOKEN : Kind.TICKET;
            this.username = request.username;
            this.ticket = request.ticket;
            this.batch = batch;
            // Each slot gets its own child context, under the plan's context if there is one,
            // otherwise under a new system-origin root.
            this.traceContext = (planContext != null ? planContext
                    : TraceContext.childOrRoot(
                            CommandOrigin.SYSTEM, request.slot, null, null)).childForSlot(request.slot);
        }
    }

    private static final class ReconnectWaiter {
        final int slot;
        boolean granted;
        boolean cancelled;

        ReconnectWaiter(int slot) {
            this.slot = slot;
        }
    }

    private final IntFunction<SessionLoginPort> ports;
    private final LoginScheduler scheduler;
    private final IntSupplier jitter;
    /** Fires if a slot starts but never reaches a terminal outcome. */
    private final long timeoutMs;
    /** How long a granted reconnect admission keeps its slot reserved. */
    private final long reconnectHoldMs;
    private final FleetEventSink events;
    private final Listener listener;

    private final ArrayDeque<Pending> queue = new ArrayDeque<>();
    /** Reconnect admissions waiting for the shared stagger clock. */
    private final ArrayDeque<ReconnectWaiter> reconnectWaiters = new ArrayDeque<>();
    private final Map<Integer, Pending> bySlot = new HashMap<>();
    /** Slots not yet settled — the duplicate-submit guard reads this. */
    private final Set<Integer> occupiedSlots = new HashSet<>();
    /** Slots granted a reconnect admission whose hold has not elapsed yet. */
    private final Set<Integer> reconnectInFlight = new HashSet<>();

    private Pending inFlight;
    private LoginScheduler.Handle nextStart;
    private LoginScheduler.Handle nextReconnect;
    /** Shared micro-stagger timestamp, including reconnect admissions; -1 forces the first launch. */
    private long lastStartedAtMs = -1;
    private boolean closed;

    /**
     * @param ports     slot -> port; a null return marks that slot failed on the spot
     * @param scheduler runs the delayed pacing, polling and timeout work
     * @param events    the fleet radar, or null to record nothing
     */
    public StaggeredLoginCoordinator(IntFunction<SessionLoginPort> ports, LoginScheduler scheduler,
            IntSupplier jitter, FleetEventSink events, Listener listener) {
        this(ports, scheduler, jitter, DEFAULT_TIMEOUT_MS, DEFAULT_RECONNECT_HOLD_MS, events, listener);
    }

    public StaggeredLoginCoordinator(IntFunction<SessionLoginPort> ports, LoginScheduler scheduler,
            IntSupplier jitter, long timeoutMs, FleetEventSink events, Listener listener) {
        this(ports, scheduler, jitter, timeoutMs, DEFAULT_RECONNECT_HOLD_MS, events, listener);
    }

    StaggeredLoginCoordinator(IntFunction<SessionLoginPort> ports, LoginScheduler scheduler,
            IntSupplier jitter, long timeoutMs, long reconnectHoldMs, FleetEventSink events, Listener listener) {
        // Both timeouts must be at least 1 ms. Events may be null, in which case recordStart
        // records nothing.
        if (ports == null || scheduler == null || jitter == null || timeoutMs < 1 || reconnectHoldMs < 1) {
            throw new IllegalArgumentException("ports, scheduler, jitter and timeouts are required");
        }
        this.ports = ports;
        this.scheduler = scheduler;
        this.jitter = jitter;
        this.timeoutMs = timeoutMs;
        this.reconnectHoldMs = reconnectHoldMs;
        this.events = events;
        // A no-op listener lets every callback site skip null checks.
        this.listener = listener == null ? new Listener() { } : listener;
    }

    /**
     * Queue a batch. Leaders first, then by slot. Throws when any slot is already pending
     * or holds a reconnect admission.
     */
    public void submit(LoginPlan plan) {
        if (plan == null) {
            throw new IllegalArgumentException("plan is required");
        }
        synchronized (this) {
            requireOpen();
            // The requests are copied so that sorting does not reorder the plan's list. Since
            // false sorts before true, leaders come first, then ascending slot.
            List<LoginPlan.Request> requests = new ArrayList<>(plan.requests());
            requests.sort(Comparator.<LoginPlan.Request, Boolean>comparing(r -> !r.leader)
                    .thenComparingInt(r -> r.slot));
            // Every slot is checked before any is marked, so a rejected plan leaves no slot
            // occupied.
            for (LoginPlan.Request request : requests) {
                if (occupiedSlots.contains(request.slot) || reconnectInFlight.contains(request.slot)) {
                    throw new IllegalStateException(
                            "a login is already pending for slot " + request.slot);
                }
            }
            for (LoginPlan.Request request : requests) {
                occupiedSlots.add(request.slot);
            }
            // Without player ids there is no batch, and no batch callback ever fires for these
            // slots.
            Batch batch = plan.playerIds() == null
                    ? null : new Batch(plan.playerIds(), plan.acknowledgement(), requests.size(),
                            plan.traceContext());
            for (LoginPlan.Request request : requests) {
                queue.addLast(new Pending(request, batch, plan.traceContext()));
            }
            scheduleNextLocked();
        }
    }

    /** Queue a single non-leader saved-token login for the slot. */
    public void loginWithSavedToken(int slot) {
        // A reconnect is an ordinary saved-token submit, so it throws while the slot is pending or
        // holds a reconnect admission.
        submit(LoginPlan.savedTokens(new int[] { slot }, new boolean[] { false }));
    }

    /** Same as {@link #loginWithSavedToken(int)}. */
    public void reconnect(int slot) {
        loginWithSavedToken(slot);
    }

    /** Exposes {@link #reconnect(int)} as a {@link ReconnectPort}. */
    public ReconnectPort reconnectPort() {
        return this::reconnect;
    }

    /** Settle a slot as cancelled. */
    public void close(int slot) {
        // Results are gathered under the monitor, but listeners are called outside it, so
        // callbacks may call back into this coordinator.
        List<LoginResult> cancelled = new ArrayList<>();
        BatchCompletion completion;
        synchronized (this) {
            completion = cancelSlotLocked(slot, cancelled);
            scheduleNextLocked();
        }
        notifyResults(cancelled);
        notifyBatch(completion);
    }

    /** Settle everything as cancelled and refuse further work. */
    public void close() {
        List<LoginResult> cancelled = new ArrayList<>();
        List<BatchCompletion> completions = new ArrayList<>();
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            if (nextStart != null) {
                nextStart.cancel();
                nextStart = null;
            }
            // The set is copied because cancelSlotLocked removes from occupiedSlots while it is
            // being iterated.
            for (Integer slot : new ArrayList<>(occupiedSlots)) {
                BatchCompletion completion = cancelSlotLocked(slot, cancelled);
                if (completion != null) {
                    completions.add(completion);
                }
            }
            if (nextReconnect != null) {
                nextReconnect.cancel();
                nextReconnect = null;
            }
            // Cancelled waiters wake on the notifyAll below and throw InterruptedException from
            // admitReconnect.
            for (ReconnectWaiter waiter : reconnectWaiters) {
                waiter.cancelled = true;
            }
            reconnectWaiters.clear();
            notifyAll();
        }
        notifyResults(cancelled);
        for (BatchCompletion completion : completions) {
            notifyBatch(completion);
        }
    }

    /**
     * Block until the slot is granted a reconnect admission on the shared stagger clock. Waiters
     * are served in arrival order once no login is queued or in flight. Throws
     * {@link InterruptedException} when the coordinator is closed or the wait is cancelled.
     */
    public void admitReconnect(int slot) throws InterruptedException {
        // Slot 0 is reserved as the no-grant marker in grantReconnect.
        if (slot < 1) {
            throw new IllegalArgumentException("slot must be positive");
        }
        synchronized (this) {
            if (closed) {
                throw new InterruptedException("login coordinator is closed");
            }
            ReconnectWaiter waiter = new ReconnectWaiter(slot);
            reconnectWaiters.addLast(waiter);
            scheduleReconnectLocked();
            while (!waiter.granted && !waiter.cancelled) {
                // The timed wait re-checks the flags every 250 ms even without a notify. Only a
                // grant or a cancel ends the loop.
                wait(250L);
            }
            if (waiter.cancelled) {
                throw new InterruptedException("reconnect cancelled");
            }
        }
    }

    /**
     * This is true while the slot is queued or in flight. A reconnect admission alone does not
     * count.
     */
    public synchronized boolean pending(int slot) {
        return occupiedSlots.contains(slot);
    }

    private void scheduleNextLocked() {
        // At most one login is in flight and at most one start is armed. A later finish or cancel
        // calls this again.
        if (closed || inFlight != null || nextStart != null) {
            return;
        }
        if (queue.isEmpty()) {
            scheduleReconnectLocked();
            return;
        }
        long delay = 0;
        if (lastStartedAtMs >= 0) {
            // The jitter is drawn fresh on every scheduling. For example, with the last start at
            // 1000, jitter 200 clamped to 150 and now at 1300, due is 1650 and the delay is 350.
            // If due is already past, the delay is 0.
            long due = lastStartedAtMs + MIN_SPACING_MS + boundedJitter();
            delay = Math.max(0, due - scheduler.nowMs());
        }
        nextStart = scheduler.schedule(delay, this::beginNext);
    }

    private void scheduleReconnectLocked() {
        // Reconnect admissions yield to logins. One is scheduled only when nothing is queued, in
        // flight or about to start, and at most one admission timer exists at a time.
        if (closed || inFlight != null || !queue.isEmpty() || nextStart != null
                || nextReconnect != null || reconnectWaiters.isEmpty()) {
            return;
        }
        long delay = 0;
        if (lastStartedAtMs >= 0) {
            long due = lastStartedAtMs + MIN_SPACING_MS + boundedJitter();
            delay = Math.max(0, due - scheduler.nowMs());
        }
        nextReconnect = scheduler.schedule(delay, this::grantReconnect);
    }

    private int boundedJitter() {
        // This clamps the supplied jitter into 0..150, so a negative or oversized supplier value
        // cannot shrink or stretch the spacing beyond those bounds.
        return Math.max(0, Math.min(MAX_JITTER_MS, jitter.getAsInt()));
    }

    private void grantReconnect() {
        // 0 means no waiter was granted. admitReconnect rejects slots below 1, so 0 never names a
        // real slot.
        int slot = 0;
        synchronized (this) {
            nextReconnect = null;
            // State may have changed since this task was scheduled. If admission is no longer
            // allowed, scheduling is retried; it returns at once while a login is queued or in
            // flight.
            if (closed || inFlight != null || !queue.isEmpty() || reconnectWaiters.isEmpty()) {
                scheduleReconnectLocked();
                return;
            }
            java.util.Iterator<ReconnectWaiter> it = reconnectWaiters.iterator();
            while (it.hasNext()) {
                ReconnectWaiter waiter = it.next();
                // A waiter whose slot still holds an admission is skipped but keeps its place. The
                // first eligible waiter in arrival order is granted.
                if (reconnectInFlight.contains(waiter.slot)) {
                    continue;
                }
                it.remove();
                waiter.granted = true;
                slot = waiter.slot;
                reconnectInFlight.add(slot);
                // An admission moves the shared clock, so the next login start or admission also
                // waits at least MIN_SPACING_MS after it.
                lastStartedAtMs = scheduler.nowMs();
                notifyAll();
                break;
            }
            scheduleReconnectLocked();
        }
        if (slot != 0) {
            int admittedSlot = slot;
            // The hold timer is scheduled outside the monitor. Until it fires, submit rejects the
            // slot and later waiters for it are skipped.
            scheduler.schedule(reconnectHoldMs, () -> releaseReconnect(admittedSlot));
        }
    }

    private void releaseReconnect(int slot) {
        synchronized (this) {
            // remove returns false when the slot was already released, so rescheduling and
            // wake-ups happen only once per admission. Rescheduling lets waiters skipped for this
            // slot be served.
            if (reconnectInFlight.remove(slot)) {
                scheduleNextLocked();
                notifyAll();
            }
        }
    }

    private void beginNext() {
        Pending pending;
        SessionLoginPort port;
        synchronized (this) {
            // The handle is cleared first so that any scheduleNextLocked call below can arm a new
            // start.
            nextStart = null;
            if (closed || inFlight != null) {
                return;
            }
            pending = queue.pollFirst();
            if (pending == null) {
                return;
            }
            // A cancelled entry is dropped without touching the clock, and the next one is
            // scheduled straight away.
            if (pending.cancelled) {
                scheduleNextLocked();
                return;
            }
            inFlight = pending;
            bySlot.put(pending.slot, pending);
            pending.startedAtMs = scheduler.nowMs();
            // The timeout is armed before the port lookup, so boot-ready polling counts against
            // the same budget. The port is passed as null, so the timed-out result code is always
            // -1: the NullPointerException from safeLastResult is caught.
            pending.timeout = scheduler.schedule(timeoutMs, () -> timeout(pending, null));
            try {
                // The port lookup runs under the monitor. A thrown exception counts the same as a
                // null port: the slot fails immediately.
                port = ports.apply(pending.slot);
            } catch (RuntimeException ignored) {
                port = null;
            }
        }
        // inFlight already points at this entry, so complete passes its guard and releases the
        // queue for the next slot.
        if (port == null) {
            complete(pending, Outcome.FAILED, -1);
            return;
        }
        SessionLoginPort target = port;
        try {
            // Login work runs on the applet thread via post. If posting throws, the slot fails at
            // once, so the queue cannot stall on it.
            target.post(() -> startAtSafePoint(pending, target));
        } catch (RuntimeException ignored) {
            complete(pending, Outcome.FAILED, -1);
        }
    }

    private void startAtSafePoint(Pending pending, SessionLoginPort port) {
        try (TraceScope ignored = TraceContext.open(pending.traceContext)) {
            synchronized (this) {
                // This is re-checked after the hop to the applet thread, because the slot may have
                // been cancelled, timed out or closed meanwhile.
                if (closed || pending.cancelled || inFlight != pending) {
                    return;
                }
            }
            boolean ready;
            try {
                ready = port.isBootReady();
            } catch (RuntimeException err) {
                complete(pending, failedOutcome(pending, -1), -1);
                return;
            }
            if (!ready) {
                synchronized (this) {
                    if (closed || pending.cancelled || inFlight != pending) {
                        return;
                    }
                    // While the session is not boot-ready, the check is re-posted to the applet
                    // thread every POLL_INTERVAL_MS until it becomes ready or the timeout settles
                    // the slot.
                    pending.poll = scheduler.schedule(POLL_INTERVAL_MS, () -> {
                        try {
                            port.post(() -> startAtSafePoint(pending, port));
                        } catch (RuntimeException err) {
                            complete(pending, failedOutcome(pending, -1), -1);
                        }
                    });
                    return;
                }
            }
            // The session is boot-ready: start the login from the applet thread, then watch
            // its state transitions.
            boolean started;
            try {
                started = pending.kind == Kind.TICKET
                        ? port.startTicketLogin(pending.ticket, pending.username, true)
                        : port.startTokenLogin();
            } catch (RuntimeException e) {
                complete(pending, failedOutcome(pending, -1), -1);
                return;
            }
            if (!started) {
                int code = safeLastResult(port);
                complete(pending, failedOutcome(pending, code), code);
                return;
            }
            boolean record;
            synchronized (this) {
                if (closed || pending.cancelled || inFlight != pending) {
                    return;
                }
                // Spacing is measured from the previous start, not the previous finish.
                lastStartedAtMs = scheduler.nowMs();
                pending.poll = scheduler.schedule(POLL_INTERVAL_MS, () -> poll(pending, port));
                record = true;
            }
            if (record) {
                recordStart(pending);
            }
        }
    }

    private void poll(Pending pending, SessionLoginPort port) {
        try (TraceScope ignored = TraceContext.open(pending.traceContext)) {
            int state;
            try {
                state = port.state();
            } catch (RuntimeException e) {
                complete(pending, failedOutcome(pending, -1), -1);
                return;
            }
            // State 3: logged in and ready to enter the game.
            if (state == 3) {
                // The enter-game attempts run asynchronously. The slot settles as SUCCESS right
                // away, whether or not entering the game later succeeds.
                enterGame(port, ENTER_GAME_ATTEMPTS);
                complete(pending, Outcome.SUCCESS, safeLastResult(port));
                return;
            }
            // State 4: the login ended without success.
            if (state == 4) {
                int code = safeLastResult(port);
                complete(pending, failedOutcome(pending, code), code);
                return;
            }
            synchronized (this) {
                if (closed || pending.cancelled || inFlight != pending) {
                    return;
                }
                pending.poll = scheduler.schedule(POLL_INTERVAL_MS, () -> poll(pending, port));
            }
        }
    }

    private void enterGame(SessionLoginPort port, int attemptsLeft) {
        try {
            port.post(() -> {
                boolean done;
                try {
                    done = port.enterGame();
                } catch (RuntimeException ignored) {
                    return;
                }
                // Up to ENTER_GAME_ATTEMPTS calls run 500 ms apart, so retries span about 9.5 s at
                // most. An exception or a closed coordinator stops them, but cancelling the slot
                // does not.
                if (!done && attemptsLeft > 1) {
                    synchronized (this) {
                        if (closed) {
                            return;
                        }
                    }
                    scheduler.schedule(ENTER_GAME_RETRY_MS, () -> enterGame(port, attemptsLeft - 1));
                }
            });
        } catch (RuntimeException ignored) {
            // Best effort: the slot is settled as successful regardless.
        }
    }

    private void timeout(Pending pending, SessionLoginPort port) {
        complete(pending, Outcome.TIMED_OUT, safeLastResult(port));
    }

    private Outcome failedOutcome(Pending pending, int resultCode) {
        // Only saved-token logins can yield NEEDS_RELINK, and only for result code 2. Ticket
        // logins always fail as FAILED.
        return pending.kind == Kind.SAVED_TOKEN && resultCode == 2
                ? Outcome.NEEDS_RELINK : Outcome.FAILED;
    }

    private int safeLastResult(SessionLoginPort port) {
        try {
            return port.lastResult();
        } catch (RuntimeException ignored) {
            return -1;
        }
    }

    private void complete(Pending pending, Outcome outcome, int resultCode) {
        try (TraceScope ignored = TraceContext.open(pending.traceContext)) {
            BatchCompletion completion;
            LoginResult result;
            synchronized (this) {
                // This guard makes settlement happen at most once per entry. Timeout, poll,
                // failure and cancel paths can race, and only the first one that still finds the
                // entry in flight and not cancelled settles it.
                if (closed || pending.cancelled || inFlight != pending) {
                    return;
                }
                completion = settleLocked(pending, outcome);
                finishLocked(pending);
                result = new LoginResult(pending.slot, outcome, resultCode);
                scheduleNextLocked();
            }
            listener.onLoginResult(result);
            notifyBatch(completion);
        }
    }

    /**
     * This removes every queued entry for the slot, settles the in-flight one and cancels the
     * slot's reconnect waiters and admission. Only the last batch completion produced is returned.
     */
    private BatchCompletion cancelSlotLocked(int slot, List<LoginResult> cancelled) {
        BatchCompletion completion = null;
        java.util.Iterator<Pending> it = queue.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            if (pending.slot == slot) {
                it.remove();
                pending.cancelled = true;
                occupiedSlots.remove(slot);
                BatchCompletion next = settleLocked(pending, Outcome.CANCELLED);
                if (next != null) {
                    completion = next;
                }
                cancelled.add(new LoginResult(slot, Outcome.CANCELLED, -1));
            }
        }
        // bySlot holds only the entry currently in flight.
        Pending pending = bySlot.get(slot);
        if (pending != null) {
            pending.cancelled = true;
            // A cancelled in-flight contributor can be the last thing the batch waited for.
            BatchCompletion next = settleLocked(pending, Outcome.CANCELLED);
            if (next != null) {
                completion = next;
            }
            finishLocked(pending);
            cancelled.add(new LoginResult(slot, Outcome.CANCELLED, -1));
        }
        java.util.Iterator<ReconnectWaiter> waitIt = reconnectWaiters.iterator();
        while (waitIt.hasNext()) {
            ReconnectWaiter waiter = waitIt.next();
            if (waiter.slot == slot) {
                waitIt.remove();
                waiter.cancelled = true;
            }
        }
        reconnectInFlight.remove(slot);
        notifyAll();
        return completion;
    }

    /**
     * A batch closes only after its final member settles, so one partial failure can never
     * release an acknowledgement callback early.
     */
    private BatchCompletion settleLocked(Pending pending, Outcome outcome) {
        Batch batch = pending.batch;
        // The finished flag makes sure a batch yields at most one completion, even if a member
        // settles again.
        if (batch == null || batch.finished) {
            return null;
        }
        batch.remaining--;
        // Every non-success outcome, including CANCELLED and TIMED_OUT, counts as a failed slot.
        // So a batch acknowledges only when all members succeed.
        if (outcome != Outcome.SUCCESS) {
            batch.failedSlots.add(pending.slot);
        }
        if (batch.remaining != 0) {
            return null;
        }
        batch.finished = true;
        // The listener receives this copy. notifyBatch clones it again for the acknowledgement, so
        // neither callback can alter the batch's stored ids.
        int[] ids = batch.playerIds.clone();
        if (batch.failedSlots.isEmpty()) {
            return BatchCompletion.ack(batch.acknowledgement, ids);
        }
        int[] failed = new int[batch.failedSlots.size()];
        for (int i = 0; i < failed.length; i++) {
            failed[i] = batch.failedSlots.get(i);
        }
        return BatchCompletion.failed(ids, failed);
    }

    /** Caller holds the monitor. */
    private void finishLocked(Pending pending) {
        if (pending.poll != null) {
            pending.poll.cancel();
            pending.poll = null;
        }
        if (pending.timeout != null) {
            pending.timeout.cancel();
            pending.timeout = null;
        }
        bySlot.remove(pending.slot);
        occupiedSlots.remove(pending.slot);
        if (inFlight == pending) {
            inFlight = null;
        }
        // Finishing frees the in-flight position, so a waiting reconnect may now be admitted if
        // the queue is empty.
        scheduleReconnectLocked();
    }

    private void recordStart(Pending pending) {
        if (events != null) {
            events.record(FleetEvent.builder().fromTrace(pending.traceContext)
                    .atMs(scheduler.nowMs()).slot(pending.slot)
                    .kind(FleetEvent.Kind.LOGIN).name("login.slot.start").level("INFO").outcome("OK")
                    .origin(pending.traceContext.origin())
                    .summary("Đăng nhập slot " + pending.slot)
                    .attr("loginKind", pending.kind.name())
                    .attr("leader", pending.leader)
                    .build());
        }
    }

    private void notifyResults(List<LoginResult> results) {
        for (LoginResult result : results) {
            listener.onLoginResult(result);
        }
    }

    private void notifyBatch(BatchCompletion completion) {
        if (completion == null) {
            return;
        }
        // A null acknowledgement marks a failed batch. In that case onBatchFailed receives the
        // failed slots.
        if (completion.acknowledgement == null) {
            listener.onBatchFailed(completion.playerIds, completion.failedSlots);
            return;
        }
        try {
            // An exception thrown by the acknowledgement is reported through onBatchAckFailed
            // instead of reaching the thread that settled the last slot.
            completion.acknowledgement.acknowledge(completion.playerIds.clone());
        } catch (RuntimeException ignored) {
            listener.onBatchAckFailed(completion.playerIds);
        }
    }

    private void requireOpen() {
        if (closed) {
            throw new IllegalStateException("login coordinator is closed");
        }
    }

    private static final class BatchCompletion {
        final LoginPlan.BatchAcknowledgement acknowledgement;
        final int[] playerIds;
        final int[] failedSlots;

        private BatchCompletion(LoginPlan.BatchAcknowledgement acknowledgement, int[] playerIds,
                int[] failedSlots) {
            this.acknowledgement = acknowledgement;
            this.playerIds = playerIds;
            this.failedSlots = failedSlots;
        }

        static BatchCompletion ack(LoginPlan.BatchAcknowledgement acknowledgement, int[] playerIds) {
            return new BatchCompletion(acknowledgement, playerIds, null);
        }

        static BatchCompletion failed(int[] playerIds, int[] failedSlots) {
            return new BatchCompletion(null, playerIds, failedSlots);
        }
    }
}
