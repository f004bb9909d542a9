package s1.xyz.torravia.ui.first.link;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.regex.Pattern;

import s1.xyz.torravia.ui.first.LoginPort;

/**
 * The whole device-link flow: create → open browser → poll → deliver the ticket → consume.
 *
 * <p>One worker thread runs per {@link #start()}; {@code epoch} invalidates it when {@link #start()}
 * is called again or {@link #cancel()} runs, so a stale worker can no longer change the view.
 */
public final class DeviceLinkClient implements LinkControl {

    /** Three dot-separated numbers, e.g. {@code 1.2.3}. */
    private static final Pattern CLIENT_VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");
    /** Recreate the session at most this many times, then give up. */
    private static final int MAX_RENEWALS = 2;

    /** Retries of a rate-limited create per session. */
    private static final int MAX_CREATE_RETRIES = 2;

    private final LinkSettings settings;
    private final DeviceLinkHttp http;
    private final LoginPort port;
    private final String platform;
    private final String clientVersion;
    private final UrlOpener opener;
    private final LongSupplier clock;

    /** Guards the view and the current session's id and secret. */
    private final Object lock = new Object();
    /**
     * Written only under lock but read without it; volatile makes each new view visible to the
     * render thread and the worker.
     */
    private volatile DeviceLinkView view = DeviceLinkView.IDLE;
    private Thread worker;
    /**
     * Bumped only under lock, in start() and endCurrentLocked(); a worker keeps running only while
     * this still equals the number it was started with.
     */
    private volatile int epoch;
    private long runs;
    private String sessionId;
    private String secret;
    /**
     * -1 means focused; any other value is the clock reading taken when focus was lost.
     */
    private volatile long unfocusedSinceMs = -1L;
    private volatile String confirmPage = "";
    /** The gap between polls, from the created session. */
    private volatile long pollGapMs;

    public DeviceLinkClient(LinkSettings settings, LoginPort port, String platform, String clientVersion,
            UrlOpener opener, LongSupplier clock) {
        this.settings = settings;
        this.http = new DeviceLinkHttp(settings);
        this.port = port;
        this.platform = platform;
        // A missing or malformed version falls back to 0.0.0.
        this.clientVersion = clientVersion != null && CLIENT_VERSION.matcher(clientVersion).matches()
                ? clientVersion : "0.0.0";
        this.opener = opener;
        this.clock = clock;
    }

    @Override
    public DeviceLinkView view() {
        return view;
    }

    @Override
    public long remainingMs() {
        DeviceLinkView v = view;
        // A view with no expiry (zero or less) reports 0. After expiry the result goes negative,
        // so callers must not assume it is positive.
        return v.expiresAtMs <= 0 ? 0L : v.expiresAtMs - clock.getAsLong();
    }

    public long clockMs() {
        return clock.getAsLong();
    }

    @Override
    public String base() {
        return settings.base;
    }

    @Override
    public String confirmUrl() {
        // Null while no code is shown, so there is no page to open between sessions.
        return view.code.isEmpty() ? null : confirmPage;
    }

    /** Create a fresh session. An active one is cancelled first. */
    @Override
    public void start() {
        synchronized (lock) {
            // This bumps epoch once to stop the old worker, and ++epoch then gives the new worker
            // a number of its own. For example, 4 becomes 5 at the end of the old run, and the new
            // worker gets 6.
            endCurrentLocked(true);
            final int mine = ++epoch;
            // Counts every start; it is carried in view.run so the UI can tell one attempt from
            // the next.
            runs++;
            confirmPage = "";
            view = new DeviceLinkView(runs, DeviceLinkView.Phase.CREATING, "", 0L, null, null, -1,
                    DeviceLinkView.Remark.NONE, false);
            Thread t = new Thread(() -> run(mine), "nso-device-link");
            t.setDaemon(true);
            worker = t;
            t.start();
        }
    }

    /** Cancel and tell the service to forget the current session. */
    @Override
    public void cancel() {
        synchronized (lock) {
            // While a ticket is being delivered, cancel does nothing, so the login ends only
            // through its own result.
            if (view.phase == DeviceLinkView.Phase.SIGNING_IN) return;
            endCurrentLocked(true);
            if (view.live()) view = view.with(DeviceLinkView.Phase.IDLE);
        }
    }

    /** Stop the session without waiting for the cancel request to be sent. */
    @Override
    public void detach() {
        cancel();
    }

    /**
     * Like {@link #cancel()}, but block until the cancel request has been sent (bounded by
     * {@code maxWaitMs}).
     */
    public void cancelAndWait(long maxWaitMs) {
        Thread cancelling;
        synchronized (lock) {
            if (view.phase == DeviceLinkView.Phase.SIGNING_IN) return;
            // Returns the thread that sends the cancel request, or null when there was no session
            // or it is not cancelled at the service.
            cancelling = endCurrentLocked(true);
            if (view.live()) view = view.with(DeviceLinkView.Phase.IDLE);
        }
        if (cancelling != null) {
            try {
                // join(0) would wait forever, so the wait is at least 1 ms.
                cancelling.join(Math.max(1, maxWaitMs));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Open the confirm page again. */
    @Override
    public void reopenBrowser() {
        final String url = confirmUrl();
        if (url == null) return;
        Thread t = new Thread(() -> {
            boolean ok = safeOpen(url);
            synchronized (lock) {
                // The result applies only if the same page is still current; a newer session's
                // browser flag is left alone.
                if (!view.code.isEmpty() && url.equals(confirmUrl())) view = view.withBrowser(!ok);
            }
        }, "nso-device-link-open");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The game window gained or lost focus. Once unfocused for {@code settings.unfocusedCancelMs},
     * the polling session ends.
     */
    public void setFocused(boolean focused) {
        // Reads the injected clock, the same one that poll() compares against.
        unfocusedSinceMs = focused ? -1L : clock.getAsLong();
    }

    private boolean alive(int mine) {
        return epoch == mine;
    }

    private void run(int mine) {
        int renewals = 0;
        try {
            while (alive(mine)) {
                DeviceLinkHttp.Created session = openSession(mine);
                // Null means the worker was cancelled or a failure view is already shown.
                if (session == null) return; // terminal state already set
                begin(mine, session);
                Outcome outcome = poll(mine, session);
                if (outcome != Outcome.RENEW) return;
                // Forget the old session and cancel it before creating the next one.
                synchronized (lock) {
                    // Checks the epoch so a stale worker cannot clear ids that belong to a newer
                    // run.
                    if (epoch == mine) { sessionId = null; secret = null; }
                }
                endQuietly(session.sessionId, session.secret);
                // Two renewals are allowed; the third RENEW fails with code 1.
                if (++renewals > MAX_RENEWALS) {
                    finish(mine, view.failed(1), false);
                    return;
                }
                // This also resets the view to CREATING with no code until the next session
                // arrives.
                setRemark(mine, DeviceLinkView.Remark.RENEWED);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // Any unexpected runtime error ends the run as UNAVAILABLE and cancels the recorded
            // session.
            finish(mine, view.with(DeviceLinkView.Phase.UNAVAILABLE), true);
        }
    }

    public interface UrlOpener {
        /** Ask the desktop to open {@code url}. Returns whether it was believed to have worked. */
        boolean open(String url);
    }

    /** What one session ended as: done, or a reason to renew it. */
    private enum Outcome { ENDED, RENEW }

    // ----- create ----------------------------------------------------------------------------

    private DeviceLinkHttp.Created openSession(int mine) throws InterruptedException {
        // Counts rate-limited creates for this call only, so each renewal starts again at zero.
        int rateLimited = 0;
        while (alive(mine)) {
            try {
                return http.create(platform, clientVersion);
            } catch (LinkApiException e) {
                // A rate-limited create is retried a few times if the wait is short enough;
                // anything else is terminal.
                if (e.kind == LinkApiException.Kind.RATE_LIMITED && rateLimited++ < MAX_CREATE_RETRIES
                        && e.retryAfterMs <= settings.retryAfterCapMs) {
                    // Returns early if the run is cancelled; the loop condition then ends the
                    // attempt.
                    sleep(mine, e.retryAfterMs);
                    continue;
                }
                finish(mine, view.with(DeviceLinkView.Phase.UNAVAILABLE), true);
                return null;
            }
        }
        // Reached only after cancellation; returning null ends run() without a new view.
        return null;
    }

    private void begin(int mine, DeviceLinkHttp.Created session) {
        // A session that arrives after its owner walked away must be cancelled, or we leak a live
        // session we neither show nor cancel.
        String stale = null;
        String staleKey = null;
        // Built outside the lock, so the lock is not held for that work.
        final String url = LinkUrls.confirmPage(settings.base, session.code);
        synchronized (lock) {
            if (epoch != mine) {
                stale = session.sessionId; staleKey = session.secret;
            } else {
                if (sessionId != null && !sessionId.equals(session.sessionId)) {
                    // An old session is still recorded: cancel it now, while the token is known.
                    stale = sessionId; staleKey = secret;
                }
                sessionId = session.sessionId;
                secret = session.secret;
                confirmPage = url;
                DeviceLinkView v = view;
                view = new DeviceLinkView(v.run, DeviceLinkView.Phase.WAITING, session.code,
                        clock.getAsLong() + session.expiresInMs, null, null, -1, v.remark, false);
                // Set only for the current run; finish() and endCurrentLocked() clear it.
                LinkPendingMarker.set();
            }
        }
        if (stale != null) endQuietly(stale, staleKey);
        // Skips opening the browser for a run cancelled while the stale session was being ended.
        if (!alive(mine)) return;

        boolean opened = safeOpen(url);
        synchronized (lock) {
            if (epoch == mine) view = view.withBrowser(!opened);
        }
        // The first poll then waits this long, and rate limits or backoff may override it for a
        // single round.
        pollGapMs = session.pollAfterMs;
    }

    // ----- wait for the sign-in to be confirmed -----------------------------------------------

    private Outcome poll(int mine, DeviceLinkHttp.Created session) throws InterruptedException {
        int failures = 0;
        while (alive(mine)) {
            long now = clock.getAsLong();
            if (now >= view.expiresAtMs) {
                finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), true);
                return Outcome.ENDED;
            }
            long since = unfocusedSinceMs;
            // Polling stops after the window has stayed unfocused for the whole period. Regaining
            // focus resets the count to -1.
            if (since >= 0 && now - since >= settings.unfocusedCancelMs) {
                finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), true);
                return Outcome.ENDED;
            }

            // Defaults to the session's gap; an error below may replace it for this round only.
            long next = pollGapMs;
            try {
                DeviceLinkHttp.Polled answer = http.poll(session.sessionId, session.secret);
                // A successful poll clears the failure streak and moves the view back from
                // RECONNECTING to WAITING.
                failures = 0;
                setPhase(mine, DeviceLinkView.Phase.WAITING);
                switch (answer.status) {
                    case "confirmed":
                        // If the ticket or username failed their checks, they are null here. The
                        // loop keeps polling instead of delivering.
                        if (answer.ticket == null || answer.username == null) break;
                        return deliver(mine, session, answer);
                    case "consumed":
                        // The ticket was already spent, so the sign-in happened.
                        finish(mine, view.with(DeviceLinkView.Phase.DONE), false);
                        return Outcome.ENDED;
                    case "cancelled":
                        finish(mine, view.with(DeviceLinkView.Phase.CANCELLED_ON_WEB), false);
                        return Outcome.ENDED;
                    default:
                        break;
                }
            } catch (LinkApiException e) {
                switch (e.kind) {
                    case NOT_FOUND:
                        finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), false);
                        return Outcome.ENDED;
                    case RATE_LIMITED:
                        next = e.retryAfterMs;
                        break;
                    default:
                        failures++;
                        // The index sticks at the last entry. For example, with 3 backoff values
                        // the 5th failure uses the 3rd.
                        next = settings.backoffMs[Math.min(failures - 1, settings.backoffMs.length - 1)];
                        if (failures >= settings.reconnectingAfterFailures) {
                            setPhase(mine, DeviceLinkView.Phase.RECONNECTING);
                        }
                        break;
                }
            }
            // Never sleep past the expiry.
            sleep(mine, Math.min(next, Math.max(1L, view.expiresAtMs - clock.getAsLong())));
        }
        return Outcome.ENDED;
    }

    // ----- deliver the ticket ----------------------------------------------------------------

    private Outcome deliver(int mine, DeviceLinkHttp.Created session, DeviceLinkHttp.Polled answer)
            throws InterruptedException {
        synchronized (lock) {
            if (epoch != mine) return Outcome.ENDED;
            view = view.withSigningIn(answer.emailMasked, answer.username);
        }
        // Bring the game to the front so the sign-in can be seen.
        port.raiseWindow();

        // A port that never becomes ready fails with -2, the same code as a timeout.
        if (!awaitReady(mine)) {
            finish(mine, view.failed(-2), true);
            return Outcome.ENDED;
        }
        if (!alive(mine)) return Outcome.ENDED;

        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        // Read by the liveness check passed to the port, so the port can drop a send that was
        // given up on.
        AtomicBoolean abandoned = new AtomicBoolean();
        port.startTicketLogin(answer.ticket, answer.username, true,
                () -> alive(mine) && !abandoned.get(), sent::complete);

        boolean accepted;
        try {
            // Waits at most sendWaitMs for the port to say whether it accepted the ticket.
            accepted = sent.get(settings.sendWaitMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // Tell the pending send it no longer belongs to a live run.
            abandoned.set(true);
            port.raiseWindow();
            finish(mine, view.failed(-2), true);
            return Outcome.ENDED;
        } catch (ExecutionException e) {
            finish(mine, view.failed(-1), true);
            return Outcome.ENDED;
        }
        if (!accepted) {
            finish(mine, view.failed(-1), true);
            return Outcome.ENDED;
        }

        // 0 means success and 1 means renew the session; any other value ends in failure with that
        // code.
        int result = awaitResult(mine);
        if (result == 0) {
            reportConsumed(mine, session);
            finish(mine, view.with(DeviceLinkView.Phase.DONE), false);
            return Outcome.ENDED;
        }
        if (result == 1) {
            return Outcome.RENEW;
        }
        finish(mine, view.failed(result), true);
        return Outcome.ENDED;
    }

    /** Wait until the port can take a login, bounded by {@code settings.readyWaitMs}. */
    private boolean awaitReady(int mine) throws InterruptedException {
        long deadline = clock.getAsLong() + settings.readyWaitMs;
        final BooleanSupplier ready = port::canLogin;
        while (alive(mine) && clock.getAsLong() < deadline) {
            if (ready.getAsBoolean()) return true;
            sleep(mine, 100);
        }
        return alive(mine) && ready.getAsBoolean();
    }

    /** @return the login's result, 0 on success, or -2 if it ran past {@code settings.loginWatchMs}. */
    private int awaitResult(int mine) throws InterruptedException {
        long deadline = clock.getAsLong() + settings.loginWatchMs;
        while (alive(mine) && clock.getAsLong() < deadline) {
            int result = port.lastResult();
            int state = port.loginState();
            // Login state 3 counts as success even when lastResult is not 0.
            if (result == 0 || state == 3) {
                return 0;
            }
            if (result == -2) return result;
            if (state == 4) {
                // With login state 4, a negative result is reported as -1.
                return result >= 0 ? result : -1;
            }
            // A result of 6 is not final; the loop keeps waiting.
            if (result > 0 && result != 6) return result;
            sleep(mine, 50);
        }
        return -2;
    }

    /** Tell the service the ticket was spent. A missing or refused session is not retried. */
    private void reportConsumed(int mine, DeviceLinkHttp.Created session) throws InterruptedException {
        // Up to 3 tries, 500 ms apart, and only while the run is still current.
        for (int attempt = 0; attempt < 3 && alive(mine); attempt++) {
            try {
                http.end(session.sessionId, session.secret, true);
                return;
            } catch (LinkApiException e) {
                if (e.kind == LinkApiException.Kind.NOT_FOUND || e.kind == LinkApiException.Kind.REJECTED) return;
                sleep(mine, 500);
            }
        }
    }

    // ----- view mutation ---------------------------------------------------------------------

    private void setPhase(int mine, DeviceLinkView.Phase phase) {
        synchronized (lock) {
            // A terminal phase is never rewritten, and neither is SIGNING_IN: a ticket in flight
            // must end through its own result.
            if (epoch == mine && view.phase != phase && view.live()
                    && view.phase != DeviceLinkView.Phase.SIGNING_IN) {
                view = view.with(phase);
            }
        }
    }

    private void setRemark(int mine, DeviceLinkView.Remark remark) {
        synchronized (lock) {
            if (epoch != mine) return;
            DeviceLinkView v = view;
            view = new DeviceLinkView(v.run, DeviceLinkView.Phase.CREATING, "", 0L, null, null, -1, remark, false);
        }
    }

    /** Show the final view, forgetting and optionally cancelling the session. */
    private void finish(int mine, DeviceLinkView finalView, boolean tell) {
        String id;
        String key;
        synchronized (lock) {
            if (epoch != mine) return;
            // This replaces the view even when it is terminal; the epoch check is the only guard.
            view = finalView;
            id = sessionId;
            key = secret;
            sessionId = null;
            secret = null;
        }
        // Cleared even when no session id was recorded.
        LinkPendingMarker.clear();
        if (tell && id != null) endQuietly(id, key);
    }

    /** Wake the sleeping worker, then cancel the current session. Called with {@code lock} held. */
    private Thread endCurrentLocked(boolean tell) {
        // Invalidates the running worker before it is woken, so its sleep sees the change and
        // returns.
        epoch++;
        notifyAllSleepers();
        // A ticket already being delivered is not cancelled at the service.
        tell = tell && view.phase != DeviceLinkView.Phase.SIGNING_IN;
        String id = sessionId;
        String key = secret;
        sessionId = null;
        secret = null;
        worker = null;
        // With no recorded session there is nothing to cancel, and the pending marker is left as
        // it is.
        if (id == null) return null;
        LinkPendingMarker.clear();
        if (!tell) return null;
        // The cancel request runs on its own thread so it does not delay the caller.
        Thread t = new Thread(() -> endQuietly(id, key), "nso-device-link-cancel");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void endQuietly(String id, String key) {
        try {
            http.end(id, key, false);
        } catch (LinkApiException ignored) {
            // A cancel that did not arrive is ignored.
        }
    }

    private boolean safeOpen(String url) {
        try {
            return url != null && opener.open(url);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ----- interruptible sleep ---------------------------------------------------------------

    /** Every wait on it wakes when {@link #epoch} moves. */
    private final Object sleeper = new Object();

    private void notifyAllSleepers() {
        synchronized (sleeper) {
            sleeper.notifyAll();
        }
    }

    /** Sleep up to {@code ms}, returning early the moment this worker is cancelled. */
    private void sleep(int mine, long ms) throws InterruptedException {
        // Uses nanoTime rather than the injected clock, so waits are real time even when the clock
        // is replaced.
        long end = System.nanoTime() + ms * 1_000_000L;
        synchronized (sleeper) {
            while (alive(mine)) {
                // Rounds down, so under 1 ms left returns at once; wait(0) would never be reached.
                long left = (end - System.nanoTime()) / 1_000_000L;
                if (left <= 0) return;
                // Wakes on timeout, a spurious wakeup or notifyAllSleepers(); the loop checks
                // epoch and time again.
                sleeper.wait(left);
            }
        }
    }

}
