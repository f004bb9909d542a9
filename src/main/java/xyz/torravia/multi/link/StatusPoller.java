package xyz.torravia.multi.link;

import java.util.List;

/** Runs refreshes coming from every surface that wants them. */
public final class StatusPoller {

    /**
     * Why a refresh was asked for; only AFTER_LINK gets special treatment, the others are treated
     * alike.
     */
    public enum Reason { START, AFTER_LINK, SCREEN_OPEN, TIMER }

    /**
     * Timer period, 10 min = 600000 ms.
     */
    public static final long PERIOD_MS = 10 * 60 * 1000L;
    /**
     * Minimum spacing between attempts for every reason but AFTER_LINK, 30 s = 30000 ms.
     */
    public static final long MIN_GAP_MS = 30 * 1000L;

    private final DeviceAccountsClient client;
    private final TokenSource tokens;
    private final LinkScheduler scheduler;
    private final Listener listener;
    private final Object lock = new Object();

    public interface Listener {
        void onStatus(DeviceAccountsStatus status);
        void onFailure(LinkException failure);
    }

    private boolean started;
    private boolean inFlight;
    private boolean rerunAfterLink;
    /**
     * MIN_VALUE marks "never attempted" so the first request skips the gap check.
     */
    private long lastAttemptMs = Long.MIN_VALUE;
    /**
     * Zero until a rate-limited failure with a retry delay sets it; compared against scheduler
     * time.
     */
    private long blockedUntilMs;
    private LinkScheduler.Handle timer;
    private DeviceAccountsStatus latest;
    private long version;

    public StatusPoller(DeviceAccountsClient client, TokenSource tokens,
                        LinkScheduler scheduler, Listener listener) {
        this.client = client;
        this.tokens = tokens;
        this.scheduler = scheduler;
        this.listener = listener;
    }

    /** Activates the poller, idempotent. Starts the periodic timer and the initial status read. */
    public void start() {
        synchronized (lock) {
            if (started) return;
            started = true;
            scheduleTimer();
        }
        // Called outside the lock because refresh takes the lock itself and schedules work.
        refresh(Reason.START);
    }

    /** Deactivates the poller, idempotent. Cancels the periodic timer. */
    public void stop() {
        synchronized (lock) {
            started = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /** Last good status, null until the first fetch landed. */
    public DeviceAccountsStatus latest() {
        synchronized (lock) {
            return latest;
        }
    }

    /** Monotonic counter bumped on every received status. Compare two reads to see if data landed. */
    public long version() {
        synchronized (lock) {
            return version;
        }
    }

    /**
     * Requests a refresh. Safe from any thread.
     *
     * @return false when the request was dropped because a refresh is already in flight, or it was
     *         blocked by the rate limit or the short window. An AFTER_LINK request arriving while a
     *         refresh is in flight is not dropped; it runs again once the current one settles.
     */
    public boolean refresh(Reason reason) {
        // AFTER_LINK bypasses the short gap and is queued instead of dropped while a refresh runs.
        boolean absorbing_ok = reason == Reason.AFTER_LINK;
        long now = scheduler.nowMs();
        synchronized (lock) {
            if (inFlight) {
                if (absorbing_ok) {
                    rerunAfterLink = true;
                    return true;
                }
                return false;
            }
            // The server's retry window blocks every reason, AFTER_LINK included.
            if (now < blockedUntilMs) {
                return false;
            }
            if (!absorbing_ok && lastAttemptMs != Long.MIN_VALUE
                    && now - lastAttemptMs < MIN_GAP_MS) {
                return false;
            }
            // Set under the lock so at most one run is ever scheduled at a time; run clears it in
            // its finally block.
            inFlight = true;
            lastAttemptMs = now;
        }
        // Scheduled outside the lock so the fetch never holds it.
        scheduler.schedule(0, this::run);
        return true;
    }

    private void scheduleTimer() {
        // Each tick re-arms the next one before refreshing, so a failing refresh does not end the
        // cycle; stop clears started and the tick then does nothing.
        timer = scheduler.schedule(PERIOD_MS, () -> {
            synchronized (lock) {
                if (!started) return;
                scheduleTimer();
            }
            refresh(Reason.TIMER);
        });
    }

    private void run() {
        boolean again;
        try {
            try {
                List<TokenSource.PlayerToken> held = tokens.tokens();
                DeviceAccountsStatus status = client.fetch(held);
                synchronized (lock) {
                    latest = status;
                    version++;
                }
                listener.onStatus(status);
            } catch (LinkException failure) {
                // Only a positive delay blocks; e.g. 120000 ms blocks every request for two
                // minutes from now.
                if (failure.kind() == LinkException.Kind.RATE_LIMITED && failure.retryAfterMs() > 0) {
                    synchronized (lock) {
                        blockedUntilMs = scheduler.nowMs() + failure.retryAfterMs();
                    }
                }
                // Listener callbacks run without the lock, on the scheduler thread.
                listener.onFailure(failure);
            }
        } finally {
            synchronized (lock) {
                inFlight = false;
                // Read and cleared in the same locked block as inFlight so an AFTER_LINK arriving
                // in between is not lost.
                again = rerunAfterLink;
                rerunAfterLink = false;
            }
        }
        if (again) {
            // The rerun still passes the rate-limit check, so a blocked window can drop it.
            refresh(Reason.AFTER_LINK);
        }
    }
}
