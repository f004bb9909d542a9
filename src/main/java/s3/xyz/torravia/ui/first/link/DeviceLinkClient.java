package s3.xyz.torravia.ui.first.link;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.regex.Pattern;

import s3.xyz.torravia.ui.first.LoginPort;

/**
 * The "finish login on the web" flow, run on its own thread rather than a libGDX one.
 *
 * A new thread is spawned per run and the UI reads {@link #view()}, so a stuck link
 * never blocks the caller.
 *
 * One run is a small state machine:
 * {@code CREATING → WAITING → (SIGNING_IN) → DONE}, with {@code EXPIRED},
 * {@code CANCELLED_ON_WEB}, {@code UNAVAILABLE} as the other ways out.
 *
 * Two properties are required of every transition:
 * <ul>
 *   <li><b>nothing later overwrites something earlier</b> - a replaced or cancelled run
 *       cannot publish over the current one</li>
 *   <li><b>a dead session never lingers on the server</b> - whenever this run ends
 *       without success while it still holds a session, that session is cancelled (not
 *       merely abandoned)</li>
 * </ul>
 */
public final class DeviceLinkClient implements LinkControl {

    /** Only a plain x.y.z version is sent; anything else becomes 0.0.0. */
    private static final Pattern CLIENT_VERSION =
            Pattern.compile("\\d+\\.\\d+\\.\\d+");

    /** Consecutive 429 re-creates before a run gives up. */
    private static final int MAX_CREATE_RETRIES = 2;

    /** Code renewals before a run gives up. */
    private static final int MAX_RENEWALS = 2;

    /** Opens a URL in the browser; true on success. */
    public interface UrlOpener {
        boolean open(String url);
    }

    private final LinkSettings settings;
    private final DeviceLinkHttp http;
    private final LoginPort port;
    private final String platform;
    private final String clientVersion;
    private final UrlOpener opener;
    private final LongSupplier clock;

    /** Guards every session-owning transition and the current worker's epoch. */
    private final Object lock = new Object();

    /** volatile: written under {@link #lock}, read lock-free by the renderer. */
    private volatile DeviceLinkView view = DeviceLinkView.IDLE;

    private Thread worker;
    /** Incremented whenever the current run is replaced or cancelled; a stale run sees it and dies. */
    private volatile int epoch;
    /** Monotonic run numbers. */
    private long runs;

    // all reads and writes of these happen under `lock`
    private String sessionId;
    private String secret;

    private volatile long unfocusedSinceMs = -1;
    /** The URL the current run opened, so Reopen can open the same page again. */
    private volatile String confirmPage = "";

    /** Poll gap the server last asked for. */
    private volatile long pollGapMs;

    public DeviceLinkClient(LinkSettings settings, LoginPort port,
                            String platform, String clientVersion,
                            UrlOpener opener, LongSupplier clock) {
        this.settings = settings;
        this.http = new DeviceLinkHttp(settings);
        this.port = port;
        this.platform = platform;
        // A version that is null or not exactly three dot-separated numbers is sent as 0.0.0, so
        // the create body never carries free text from here.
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
        // A view with no expiry (0 or below) reports 0 remaining; otherwise the value goes
        // negative once the local clock passes expiry, so callers should treat anything at or
        // under 0 as expired.
        return v.expiresAtMs <= 0 ? 0 : v.expiresAtMs - clock.getAsLong();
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
        // hidden exactly when there is no code to confirm
        return view.code.isEmpty() ? null : confirmPage;
    }

    /**
     * Begins a run, replacing any run already in progress (the old session is cancelled).
     */
    @Override
    public void start() {
        synchronized (lock) {
            endCurrentLocked(true);
            // The epoch is bumped twice here: once in endCurrentLocked to kill the old run, and
            // again to give the new run its own number. The new thread captures that number and
            // checks it before every publish.
            final int mine = ++epoch;
            runs++;
            confirmPage = "";
            view = new DeviceLinkView(runs, DeviceLinkView.Phase.CREATING,
                    "", 0, null, null, -1, DeviceLinkView.Remark.NONE, false);
            // The thread starts while the lock is held, so its first publish cannot happen before
            // this CREATING view is in place.
            Thread t = new Thread(() -> run(mine), "nso-device-link");
            t.setDaemon(true);
            worker = t;
            t.start();
        }
    }

    /**
     * Cancels the web session.
     *
     * Ignored while {@code SIGNING_IN}: cancelling then would abort our own ticket login.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            // Returning here keeps the epoch unchanged, so a ticket login already handed to the
            // unit keeps its run and can still publish DONE or a failure.
            if (view.phase == DeviceLinkView.Phase.SIGNING_IN) {
                return;
            }
            endCurrentLocked(true);
            if (view.live()) {
                view = view.with(DeviceLinkView.Phase.IDLE);
            }
        }
    }

    /**
     * Lifecycle cancel: same as {@link #cancel()}.
     */
    @Override
    public void detach() {
        cancel();
    }

    /**
     * Cancels the web session and waits, bounded, for its cancel request to finish before
     * returning.
     */
    public void cancelAndWait(long maxWaitMs) {
        Thread cancelling;
        synchronized (lock) {
            if (view.phase == DeviceLinkView.Phase.SIGNING_IN) {
                return;
            }
            // The cancel request runs on its own thread; only the join below waits for it, and the
            // lock is released before that so the worker can still finish.
            cancelling = endCurrentLocked(true);
            if (view.live()) {
                view = view.with(DeviceLinkView.Phase.IDLE);
            }
        }
        if (cancelling != null) {
            try {
                // The wait is at least 1 ms, because join(0) would wait forever.
                cancelling.join(Math.max(1, maxWaitMs));
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void reopenBrowser() {
        String url = confirmUrl();
        if (url == null) {
            return;
        }
        // never open inline: opening a browser can block
        Thread t = new Thread(() -> {
            boolean ok = safeOpen(url);
            synchronized (lock) {
                // The page is only marked as failed to open if the same code is still showing; a
                // renewed or ended run keeps its own browser flag.
                if (!view.code.isEmpty() && url.equals(confirmUrl())) {
                    view = view.withBrowser(!ok);
                }
            }
        }, "nso-device-link-open");
        t.setDaemon(true);
        t.start();
    }

    public void setFocused(boolean focused) {
        // A timestamp of -1 means focused. Polling ends the run once the window has been unfocused
        // for unfocusedCancelMs.
        unfocusedSinceMs = focused ? -1 : clock.getAsLong();
    }

    // ------------------------------------------------------------------ the run

    private enum Outcome {
        /** The run is over; {@link #finish} has already published the final phase. */
        ENDED,
        /** No usable ticket login came of the code - create a fresh code. */
        RENEW
    }

    private boolean alive(int mine) {
        return epoch == mine;
    }

    private void run(int mine) {
        int renewals = 0;
        try {
            while (alive(mine)) {
                // --- CREATE (with bounded rate-limit retries) ------------------
                DeviceLinkHttp.Created session = openSession(mine);
                if (session == null) {
                    return; // finish() or endCurrentLocked() has published the outcome
                }
                begin(mine, session);

                // --- POLL (+ SEND) ---------------------------------------------
                Outcome outcome = poll(mine, session);
                if (outcome != Outcome.RENEW) {
                    return;
                }
                // a fresh code, until the renewal allowance runs out. The old session is
                // still live - cancel it or it lingers.
                synchronized (lock) {
                    // The ids are cleared only if this run still owns them; a replacing run may
                    // already have stored its own session.
                    if (epoch == mine) {
                        sessionId = null;
                        secret = null;
                    }
                }
                endQuietly(session.sessionId, session.secret);
                // With MAX_RENEWALS = 2 the run creates at most three codes: the first plus two
                // renewals. The third RENEW ends the run with failed(1).
                if (++renewals > MAX_RENEWALS) {
                    finish(mine, view.failed(1), false);
                    return;
                }
                setRemark(mine, DeviceLinkView.Remark.RENEWED);
            }
        } catch (InterruptedException woken) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException surprise) {
            // anything unforeseen still ends the run instead of leaving
            // WAITING on screen forever
            finish(mine, view.with(DeviceLinkView.Phase.UNAVAILABLE), true);
        }
    }

    /**
     * Creates a session, waiting out at most {@link #MAX_CREATE_RETRIES} rate-limits that
     * the server scheduled within {@link LinkSettings#retryAfterCapMs}. {@code null} means
     * the run has already ended itself.
     */
    private DeviceLinkHttp.Created openSession(int mine) throws InterruptedException {
        int rateLimited = 0;
        while (alive(mine)) {
            try {
                return http.create(platform, clientVersion);
            } catch (LinkApiException e) {
                // A rate limit is waited out only while it is one of the first two in a row and
                // its delay fits within retryAfterCapMs. Any other error, or a third rate limit,
                // ends the run as UNAVAILABLE.
                if (e.kind == LinkApiException.Kind.RATE_LIMITED
                        && rateLimited++ < MAX_CREATE_RETRIES
                        && e.retryAfterMs <= settings.retryAfterCapMs) {
                    sleep(mine, e.retryAfterMs);
                    continue;
                }
                finish(mine, view.with(DeviceLinkView.Phase.UNAVAILABLE), true);
                return null;
            }
        }
        return null;
    }

    /**
     * Publishes a created session's code and opens its page.
     *
     * If the run was cancelled (or replaced) while the create was in flight, the brand
     * new session is cancelled instead of shown.
     */
    private void begin(int mine, DeviceLinkHttp.Created session) {
        // a superseded session must not be left live
        String stale = null;
        String staleKey = null;
        String url = LinkUrls.confirmPage(settings.base, session.code);
        synchronized (lock) {
            if (epoch != mine) {
                stale = session.sessionId;
                staleKey = session.secret;
            } else {
                // Normally this holds no earlier session, because a renewal clears the ids first.
                // The check is there so that a session replaced without being cleared still gets
                // cancelled instead of overwritten.
                if (sessionId != null && !sessionId.equals(session.sessionId)) {
                    stale = sessionId;
                    staleKey = secret;
                }
                sessionId = session.sessionId;
                secret = session.secret;
                confirmPage = url;
                DeviceLinkView v = view;
                // The expiry is taken on the local clock at publish time, so time the create spent
                // in flight is not counted against the code.
                view = new DeviceLinkView(v.run, DeviceLinkView.Phase.WAITING,
                        session.code, clock.getAsLong() + session.expiresInMs,
                        null, null, -1, v.remark, false);
                LinkPendingMarker.set();
            }
        }
        if (stale != null) {
            endQuietly(stale, staleKey);
        }
        // Opening a browser can take a long time. If the run was replaced while the lock was not
        // held, no page is opened for a code nobody shows.
        if (!alive(mine)) {
            return;
        }
        boolean opened = safeOpen(url);
        synchronized (lock) {
            if (epoch == mine) {
                view = view.withBrowser(!opened);
            }
        }
        // The server's poll gap is stored only after the session is published, so the first poll
        // uses it.
        pollGapMs = session.pollAfterMs;
    }

    /**
     * Polls until the ticket arrives, the session dies, or the view expires. Returns
     * {@link Outcome#ENDED} for anything that finished the run, {@link Outcome#RENEW}
     * when the delivered ticket did not lead to a ticket login.
     */
    private Outcome poll(int mine, DeviceLinkHttp.Created session) throws InterruptedException {
        int failures = 0;
        while (alive(mine)) {
            long now = clock.getAsLong();
            if (now >= view.expiresAtMs) {
                // expiry is judged on the local clock
                finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), true);
                return Outcome.ENDED;
            }
            // This is a snapshot of a volatile value; setFocused may change it between reads.
            long since = unfocusedSinceMs;
            if (since >= 0 && now - since >= settings.unfocusedCancelMs) {
                finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), true);
                return Outcome.ENDED;
            }
            // The gap is read before the request, so a rate limit or backoff in this same
            // iteration replaces it for this sleep only.
            long next = pollGapMs;
            try {
                DeviceLinkHttp.Polled answer = http.poll(session.sessionId, session.secret);
                failures = 0;
                // A successful poll clears any RECONNECTING state. setPhase leaves the view alone
                // during SIGNING_IN.
                setPhase(mine, DeviceLinkView.Phase.WAITING);
                switch (answer.status) {
                    case "confirmed":
                        if (answer.ticket != null && answer.username != null) {
                            return deliver(mine, session, answer);
                        }
                        // confirmed without a usable ticket - keep polling
                        break;
                    case "consumed":
                        finish(mine, view.with(DeviceLinkView.Phase.DONE), false);
                        return Outcome.ENDED;
                    case "cancelled":
                        finish(mine, view.with(DeviceLinkView.Phase.CANCELLED_ON_WEB), false);
                        return Outcome.ENDED;
                    default:
                        // "pending", or any status this build does not know - keep waiting
                        break;
                }
            } catch (LinkApiException e) {
                switch (e.kind) {
                    case NOT_FOUND:
                        // The session is already gone on the server, so there is nothing to cancel
                        // (false).
                        finish(mine, view.with(DeviceLinkView.Phase.EXPIRED), false);
                        return Outcome.ENDED;
                    case RATE_LIMITED:
                        // pause the loop by the asked-for time
                        next = e.retryAfterMs;
                        break;
                    default:
                        failures++;
                        // Failures index into the backoff table, and the last entry repeats. For
                        // example, with a table of {1000, 2000, 5000}, the 4th failure still waits
                        // 5000 ms.
                        next = settings.backoffMs[Math.min(failures - 1,
                                settings.backoffMs.length - 1)];
                        if (failures >= settings.reconnectingAfterFailures) {
                            setPhase(mine, DeviceLinkView.Phase.RECONNECTING);
                        }
                        break;
                }
            }
            // A sleep never runs past expiry and lasts at least 1 ms, so the expiry check at the
            // top of the loop fires promptly.
            sleep(mine, Math.min(next, Math.max(1, view.expiresAtMs - clock.getAsLong())));
        }
        // superseded - the replacing run owns publication, not us
        return Outcome.ENDED;
    }

    /**
     * Posts the confirmed ticket on the unit, then waits for the login to end.
     * Raises the window first.
     *
     * <ul>
     *   <li>the hand-off waits up to {@link LinkSettings#readyWaitMs} for the unit to be
     *       ready before sending</li>
     *   <li>the send's acceptance is bounded by {@link LinkSettings#sendWaitMs}; after
     *       that the send is abandoned</li>
     * </ul>
     */
    private Outcome deliver(int mine, DeviceLinkHttp.Created session,
                            DeviceLinkHttp.Polled answer) throws InterruptedException {
        synchronized (lock) {
            if (epoch != mine) {
                return Outcome.ENDED;
            }
            // From here on cancel() is ignored, so the user cannot abort the ticket login midway.
            view = view.withSigningIn(answer.emailMasked, answer.username);
        }
        port.raiseWindow();
        if (!awaitReady(mine)) {
            finish(mine, view.failed(-2), true);
            return Outcome.ENDED;
        }
        if (!alive(mine)) {
            return Outcome.ENDED;
        }
        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        AtomicBoolean abandoned = new AtomicBoolean();
        port.startTicketLogin(answer.ticket, answer.username, true,
                // still wanted only while this run is current and not abandoned
                () -> alive(mine) && !abandoned.get(), sent::complete);
        boolean accepted;
        try {
            accepted = sent.get(settings.sendWaitMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException late) {
            // The flag is set before finishing, so a send that the port accepts later is dropped
            // by the supplier above.
            abandoned.set(true);
            port.raiseWindow();
            finish(mine, view.failed(-2), true);
            return Outcome.ENDED;
        } catch (ExecutionException notSent) {
            finish(mine, view.failed(-1), true);
            return Outcome.ENDED;
        }
        if (!accepted) {
            finish(mine, view.failed(-1), true);
            return Outcome.ENDED;
        }
        int result = awaitResult(mine);
        if (result == 0) {
            // The consumed report is sent before finish. finish then passes false because the
            // session must not also be cancelled.
            reportConsumed(mine, session);
            finish(mine, view.with(DeviceLinkView.Phase.DONE), false);
            return Outcome.ENDED;
        }
        if (result == 1) {
            // not a ticket login: renew the code
            return Outcome.RENEW;
        }
        finish(mine, view.failed(result), true);
        return Outcome.ENDED;
    }

    /**
     * Waits for the unit to be able to start a login before sending. Checked every
     * 100 ms until {@link LinkSettings#readyWaitMs} runs out.
     */
    private boolean awaitReady(int mine) throws InterruptedException {
        long deadline = clock.getAsLong() + settings.readyWaitMs;
        BooleanSupplier ready = port::canLogin;
        while (alive(mine) && clock.getAsLong() < deadline) {
            if (ready.getAsBoolean()) {
                return true;
            }
            sleep(mine, 100);
        }
        // one final look: a readiness that arrived on the deadline itself still counts
        return alive(mine) && ready.getAsBoolean();
    }

    /**
     * Watches the unit's login state after a send. Returns 0 for success, -2 when the
     * watch expires or the unit reports -2, otherwise the unit's result code (-1 when an
     * ended login left no usable result).
     */
    private int awaitResult(int mine) throws InterruptedException {
        long deadline = clock.getAsLong() + settings.loginWatchMs;
        while (alive(mine) && clock.getAsLong() < deadline) {
            int result = port.lastResult();
            int state = port.loginState();
            // Login state 3 counts as success even when no result code has been set yet.
            if (result == 0 || state == 3) {
                return 0;
            }
            if (result == -2) {
                return -2;
            }
            if (state == 4) {
                // For state 4, a non-negative result is returned as the outcome. A result of 0 is
                // already handled above, so 1 here leads to RENEW.
                return result >= 0 ? result : -1;
            }
            // result 6 is not final - keep watching
            if (result > 0 && result != 6) {
                return result;
            }
            sleep(mine, 50);
        }
        return -2;
    }

    /**
     * Tells the server the session was used. Only after a successful login. Best-effort:
     * a failure here does not undo a login that already happened. Retried a few times on
     * failures other than a missing or refused session.
     */
    private void reportConsumed(int mine, DeviceLinkHttp.Created session) throws InterruptedException {
        // At most 3 attempts, 500 ms apart. The loop stops early if the run is replaced.
        for (int attempt = 0; attempt < 3 && alive(mine); attempt++) {
            try {
                http.end(session.sessionId, session.secret, true);
                return;
            } catch (LinkApiException e) {
                if (e.kind == LinkApiException.Kind.NOT_FOUND
                        || e.kind == LinkApiException.Kind.REJECTED) {
                    return; // the session is gone or refused - nothing more to report
                }
                sleep(mine, 500);
            }
        }
    }

    private void setPhase(int mine, DeviceLinkView.Phase phase) {
        synchronized (lock) {
            if (epoch == mine && view.phase != phase && view.live()
                    && view.phase != DeviceLinkView.Phase.SIGNING_IN) {
                view = view.with(phase);
            }
        }
    }

    /** Republishes the run as a fresh CREATING carrying the given remark. */
    private void setRemark(int mine, DeviceLinkView.Remark remark) {
        synchronized (lock) {
            if (epoch != mine) {
                return;
            }
            DeviceLinkView v = view;
            view = new DeviceLinkView(v.run, DeviceLinkView.Phase.CREATING, "", 0,
                    null, null, -1, remark, false);
        }
    }

    /**
     * Publishes a run's ending and, when asked and the run still owned a session,
     * cancels that session. Does nothing if the run was already replaced.
     */
    private void finish(int mine, DeviceLinkView finalView, boolean alsoCancelSession) {
        String id;
        String key;
        synchronized (lock) {
            if (epoch != mine) {
                return;
            }
            view = finalView;
            id = sessionId;
            key = secret;
            // The ids are taken and cleared under the lock, so the session is cancelled exactly
            // once even if endCurrentLocked races with this.
            sessionId = null;
            secret = null;
        }
        // The network cancel happens outside the lock, so view() readers and cancel() callers
        // never wait on HTTP.
        LinkPendingMarker.clear();
        if (alsoCancelSession && id != null) {
            endQuietly(id, key);
        }
    }

    /**
     * Ends the current run (called under {@link #lock}) and, when that run still owned a
     * session and was not signing in, cancels it on a side thread so the caller never
     * waits on the network. Returns the cancelling thread so a caller
     * ({@link #cancelAndWait}) can join it; {@code null} when there was nothing to cancel.
     */
    private Thread endCurrentLocked(boolean alsoCancelSession) {
        epoch++;
        // This wakes any run blocked in sleep() so it sees the new epoch right away instead of
        // sitting out its backoff.
        notifyAllSleepers();
        // A session that is signing in is handed to the unit rather than cancelled, because
        // cancelling it would abort the ticket login.
        alsoCancelSession = alsoCancelSession && view.phase != DeviceLinkView.Phase.SIGNING_IN;
        final String id = sessionId;
        final String key = secret;
        sessionId = null;
        secret = null;
        worker = null;
        if (id == null) {
            return null;
        }
        LinkPendingMarker.clear();
        if (!alsoCancelSession) {
            return null;
        }
        Thread t = new Thread(() -> endQuietly(id, key), "nso-device-link-cancel");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void endQuietly(String id, String key) {
        try {
            http.end(id, key, false);
        } catch (LinkApiException ignored) {
            // best effort
        }
    }

    private boolean safeOpen(String url) {
        try {
            return url != null && opener.open(url);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // --------------------------------------------------------------- waiting

    private final Object sleeper = new Object();

    private void notifyAllSleepers() {
        synchronized (sleeper) {
            sleeper.notifyAll();
        }
    }

    /**
     * A sleep on monotonic time that an epoch change cuts short, so a replaced run never
     * sits out its backoff.
     */
    private void sleep(int mine, long ms) throws InterruptedException {
        // nanoTime is used instead of the injected clock, so the sleep is immune to wall-clock
        // jumps but ignores a fake clock.
        long end = System.nanoTime() + ms * 1_000_000L;
        synchronized (sleeper) {
            while (true) {
                if (!alive(mine)) {
                    return;
                }
                // The remaining time is rounded down to whole milliseconds. A result of 0 ends the
                // sleep instead of calling wait(0), which would block with no timeout.
                long left = (end - System.nanoTime()) / 1_000_000L;
                if (left <= 0) {
                    return;
                }
                sleeper.wait(left);
            }
        }
    }
}
