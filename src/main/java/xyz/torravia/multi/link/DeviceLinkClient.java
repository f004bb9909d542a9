package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.fleet.FleetEventSink;
import xyz.torravia.multi.telemetry.FleetTracer;
import xyz.torravia.multi.telemetry.TraceContext;
import xyz.torravia.multi.telemetry.TraceScope;

/**
 * The device-side half of the batch device link: creates a link session, hands out the code to
 * show, polls until the web account confirms a batch of up to 36 per-account login tickets, and
 * then acks the batch.
 *
 * <p>The client never logs in and never turns a ticket into a session; it only moves the tickets
 * from the server to the caller.
 *
 * <p>The session secret is only sent as the credential of this session's own requests; the
 * caller gets the code and the ticket list, never the secret.
 *
 * <p>Every {@link Listener} callback is invoked from a task run by the {@link LinkScheduler}.
 * Session state is guarded by the per-session lock, so {@link Session#state()} and
 * {@link Session#confirmation()} are safe to call from any thread.
 */
public final class DeviceLinkClient {

    /** A confirmed batch yields at most this many accounts. */
    public static final int MAX_ACCOUNTS = 36;

    /** How long the tickets of a confirmed batch stay valid, counted from the confirm. */
    public static final long TICKET_LIFETIME_MS = 300_000;
    /** How long after a confirm the ack keeps being retried before the session fails. */
    public static final long ACK_WINDOW_MS = 330_000;

    static final long MIN_POLL_MS = 500;
    static final long MAX_POLL_MS = 10_000;
    static final long DEFAULT_POLL_MS = 2_000;
    static final long MAX_RETRY_WAIT_MS = 60_000;

    private static final long[] BACKOFF_MS = {2_000, 4_000, 8_000};
    private static final int MAX_LABEL = 40;

    /**
     * State machine. A session ends in one of DONE, CANCELLED, CANCELLED_ON_WEB, EXPIRED or
     * FAILED.
     */
    public enum State {
        CREATING,
        WAITING,
        /** Ticket set received; waiting for the caller's ack. */
        CONFIRMED,
        /** Ack in flight. */
        ACKING,
        DONE,
        /** Cancelled locally. */
        CANCELLED,
        /** The session was cancelled on the web page. */
        CANCELLED_ON_WEB,
        EXPIRED,
        FAILED
    }

    /** The code to show. The session secret is not part of it. */
    public static final class Code {
        private final String code;
        private final String verificationCode;
        private final String confirmUrl;
        private final long expiresAtMs;

        Code(String code, String verificationCode, String confirmUrl, long expiresAtMs) {
            this.code = code;
            this.verificationCode = verificationCode;
            this.confirmUrl = confirmUrl;
            this.expiresAtMs = expiresAtMs;
        }

        /** 6 chars A-Z/0-9, with any dashes and spaces from the server removed. */
        public String code() { return code; }

        /** Short check value to show beside the code, so the user can match screen and phone. */
        public String verificationCode() { return verificationCode; }

        /** The QR payload and the prefillable entry URL. */
        public String confirmUrl() { return confirmUrl; }

        /** Local deadline of the session; polling ends with EXPIRED once it passes. */
        public long expiresAtMs() { return expiresAtMs; }
    }

    /**
     * One account's entry in a confirmed batch. The ticket is a credential for other code to
     * log in with; this class never spends it.
     */
    public static final class Ticket {
        private final int playerId;
        private final String username;
        private final String ticket;

        Ticket(int playerId, String username, String ticket) {
            this.playerId = playerId;
            this.username = username;
            this.ticket = ticket;
        }

        /** Always >= 1. */
        public int playerId() { return playerId; }

        public String username() { return username; }

        /** Login ticket for this account. Kept out of {@link #toString()} and event attrs. */
        public String ticket() { return ticket; }

        @Override
        public String toString() {
            return "Ticket[playerId=" + playerId + "]";
        }
    }

    /**
     * A confirmed batch. The ticket list may be empty; that is a valid answer and is acked like
     * any other.
     */
    public static final class Confirmation {
        private final int count;
        private final String webEmailMasked;
        private final List<Ticket> tickets;
        private final String deviceKeyId;
        private final long ticketsExpireAtMs;

        Confirmation(int count, String webEmailMasked, List<Ticket> tickets, String deviceKeyId,
                long ticketsExpireAtMs) {
            this.count = count;
            this.webEmailMasked = webEmailMasked;
            this.tickets = tickets;
            this.deviceKeyId = deviceKeyId;
            this.ticketsExpireAtMs = ticketsExpireAtMs;
        }

        /** Equals {@code tickets.size()}. */
        public int count() { return count; }

        /** The linked web account, masked, for display; may be null. */
        public String webEmailMasked() { return webEmailMasked; }

        public List<Ticket> tickets() { return tickets; }

        /** The device key id to bind, or null. Already bound on the {@link DeviceKey} by the time this fires. */
        public String deviceKeyId() { return deviceKeyId; }

        /** Local time at which the tickets stop being valid. */
        public long ticketsExpireAtMs() { return ticketsExpireAtMs; }

        @Override
        public String toString() {
            return "Confirmation[count=" + count + "]";
        }
    }

    /** Outcome callbacks, invoked from scheduler tasks: keep them quick and never block in them. */
    public interface Listener {

        /** WAITING: render {@link Code#code()} (and the URL it prefills). */
        default void onCode(Code code) {
        }

        /**
         * The web account confirmed the batch. Build the accounts, then call
         * {@link Session#ackAll()} or {@link Session#ack(int[])}.
         */
        default void onConfirmed(Confirmation confirmation) {
        }

        /** The server accepted the ack; the session is done. */
        default void onAcked() {
        }

        /** The session ended without an ack. {@code failure} is set only for FAILED. */
        default void onEnded(State state, LinkException failure) {
        }
    }

    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    private final DeviceKey key;
    private final LinkScheduler scheduler;
    private final FleetEventSink events;
    private final DeviceLinkClientInfo clientInfo;

    private final Object activeLock = new Object();
    private Session active;

    public DeviceLinkClient(LinkEndpoint endpoint, LinkHttp http, DeviceKey key,
                            LinkScheduler scheduler, FleetEventSink events,
                            DeviceLinkClientInfo clientInfo) {
        if (endpoint == null || http == null || key == null || scheduler == null || clientInfo == null) {
            throw new IllegalArgumentException("link collaborators and client info are required");
        }
        this.endpoint = endpoint;
        this.http = http;
        this.key = key;
        this.scheduler = scheduler;
        this.events = events;
        this.clientInfo = clientInfo;
    }

    /**
     * Start a link. Returns at once; the code arrives via {@link Listener#onCode}, the ticket
     * set via {@link Listener#onConfirmed}.
     *
     * <p>At most one session is live per client: starting another cancels the previous one.
     *
     * @param deviceLabel human label for the device key
     * @param listener    receives the outcomes; may be null
     * @return the started session, in state CREATING until the create answer lands
     */
    public Session start(String deviceLabel, Listener listener) {
        // The label is trimmed and limited to MAX_LABEL printable chars. A null or blank label, or
        // one LinkJson.printable turns into null, is rejected at once instead of failing later in
        // create().
        String label = LinkJson.printable(deviceLabel == null ? null : deviceLabel.trim(), MAX_LABEL);
        if (label == null) {
            throw new IllegalArgumentException("deviceLabel must not be empty");
        }
        Session session = new Session(label, listener);
        Session previous;
        synchronized (activeLock) {
            // The swap happens under the lock, but the old session is cancelled outside it so that
            // its own lock is never taken while activeLock is held.
            previous = active;
            active = session;
        }
        if (previous != null) {
            previous.cancel();
        }
        scheduler.schedule(0, session::create);
        return session;
    }

    // ---- observability ----

    /**
     * Records one link event on the fleet sink; a no-op without a sink. Attrs must never carry
     * a {@link Ticket} or the session secret.
     */
    private void record(CommandOrigin origin, String summary) {
        record(origin, "link.device_link", "OK", "INFO", summary, Collections.<String, Object>emptyMap());
    }

    private void record(CommandOrigin origin, String name, String outcome, String level,
                        String summary, Map<String, Object> attrs) {
        if (events == null) {
            return;
        }
        TraceContext ctx = TraceContext.current();
        Map<String, Object> enriched = new LinkedHashMap<String, Object>(attrs == null
                ? Collections.<String, Object>emptyMap() : attrs);
        // An attr the caller already supplied for thread is left as it is.
        if (!enriched.containsKey("thread")) {
            enriched.put("thread", Thread.currentThread().getName());
        }
        FleetEvent.Builder builder = FleetEvent.builder()
                .eventId("link-" + UUID.randomUUID())
                .atMs(scheduler.nowMs())
                .slot(-1)
                .kind(FleetEvent.Kind.LINK)
                .name(name)
                .origin(origin)
                .outcome(outcome)
                .level(level)
                .summary(summary)
                .attrs(enriched);
        if (ctx != null) {
            builder.traceId(ctx.traceId())
                    .spanId(ctx.spanId())
                    .parentSpanId(ctx.parentSpanId())
                    .poolId(ctx.poolId())
                    .groupId(ctx.groupId());
        }
        events.record(builder.build());
    }

    /**
     * Adds the response's status and server/edge trace fields to the attrs. A null response or
     * a null field adds nothing.
     */
    private static void putEdgeAttrs(Map<String, Object> attrs, LinkHttp.Response response) {
        if (attrs == null || response == null) {
            return;
        }
        attrs.put("httpStatus", response.status());
        if (response.cfRay() != null) {
            attrs.put("cfRay", response.cfRay());
        }
        if (response.cfColo() != null) {
            attrs.put("cfColo", response.cfColo());
        }
        if (response.remoteTraceId() != null) {
            attrs.put("remoteTraceId", response.remoteTraceId());
            TraceContext ctx = TraceContext.current();
            if (ctx != null) {
                // TraceMatched records whether the server echoed this device's trace id; the
                // comparison ignores case.
                attrs.put("traceMatched", ctx.traceId().equalsIgnoreCase(response.remoteTraceId()));
            }
        }
        if (response.serverEnv() != null) {
            attrs.put("serverEnv", response.serverEnv());
        }
    }

    /**
     * Mirrors {@link #putEdgeAttrs} for a failed exchange, plus the exception's class, message
     * and formatted stack trace.
     */
    private static void putEdgeAttrs(Map<String, Object> attrs, LinkException failure) {
        if (attrs == null || failure == null) {
            return;
        }
        if (failure.httpStatus() > 0) {
            attrs.put("httpStatus", failure.httpStatus());
        }
        if (failure.cfRay() != null) {
            attrs.put("cfRay", failure.cfRay());
        }
        if (failure.cfColo() != null) {
            attrs.put("cfColo", failure.cfColo());
        }
        if (failure.remoteTraceId() != null) {
            attrs.put("remoteTraceId", failure.remoteTraceId());
            TraceContext ctx = TraceContext.current();
            if (ctx != null) {
                attrs.put("traceMatched", ctx.traceId().equalsIgnoreCase(failure.remoteTraceId()));
            }
        }
        if (failure.serverEnv() != null) {
            attrs.put("serverEnv", failure.serverEnv());
        }
        attrs.put("exceptionClass", failure.getClass().getName());
        if (failure.getMessage() != null) {
            attrs.put("exceptionMessage", failure.getMessage());
        }
        String st = FleetTracer.formatStackTrace(failure);
        if (st != null && !st.isEmpty()) {
            attrs.put("stackTrace", st);
        }
    }

    /**
     * One link attempt: create, then poll at the server's cadence with backoff on failures and
     * 429 honored via its retry-after, until the confirm lands, the session ends, or the local
     * deadline passes.
     *
     * <p>There is at most one pending scheduled task per session, held in {@link #pending} and
     * only re-assigned inside {@link #lock}, so a terminal transition cancels whatever poll, ack
     * or retry is queued.
     */
    public final class Session {

        private final String deviceLabel;
        private final Listener listener;
        /** Per-session trace: a child of whatever trace scope starts the link, else a fresh root. */
        private final TraceContext sessionTrace;

        private final Object lock = new Object();
        private State state = State.CREATING;
        /**
         * Set when a cancel arrives while the create request is still out and no session id
         * exists yet; honored as soon as the create answer lands.
         */
        private boolean cancelRequested;

        // poll / ack target (guarded by lock)
        private String sessionId;
        private String secret;
        private long deadlineMs;
        private long pollGapMs = DEFAULT_POLL_MS;
        private int failures;

        private Confirmation confirmation;
        private Set<Integer> batchIds;
        private long ackDeadlineMs;
        private int ackFailures;

        private LinkScheduler.Handle pending;

        Session(String deviceLabel, Listener listener) {
            this.deviceLabel = deviceLabel;
            this.listener = listener == null ? new Listener() {
            } : listener;
            TraceContext activeTrace = TraceContext.current();
            sessionTrace = activeTrace != null
                    ? activeTrace.child()
                    : TraceContext.startRoot(CommandOrigin.USER, -1, null, null);
        }

        public State state() {
            synchronized (lock) {
                return state;
            }
        }

        /** Null until the batch is confirmed. */
        public Confirmation confirmation() {
            synchronized (lock) {
                return confirmation;
            }
        }

        /**
         * User cancel: stop polling and tell the server to drop the session. The server call is
         * best effort; the local state is final either way.
         *
         * @return false when the session is already past waiting
         */
        public boolean cancel() {
            String id;
            String secretCopy;
            synchronized (lock) {
                if (state == State.CREATING) {
                    // No session id yet: record the intent, create() cancels once the answer lands.
                    cancelRequested = true;
                    return true;
                }
                if (state != State.WAITING) {
                    return false;
                }
                state = State.CANCELLED;
                // Poll and sendAck re-check the state under the lock before acting, so a task that
                // has already started will see CANCELLED and stop on its own; this cancel only
                // covers one that has not started yet.
                if (pending != null) {
                    // Queued but not yet running: nothing polls after this.
                    pending.cancel();
                    pending = null;
                }
                id = sessionId;
                secretCopy = secret;
            }
            // The server cancel, event and listener callback run off the caller's thread, so
            // cancel() never blocks on network I/O and onEnded always arrives from a scheduler
            // task.
            scheduler.schedule(0, () -> {
                try (TraceScope ignored = TraceContext.open(sessionTrace.child())) {
                    postCancel(id, secretCopy);
                    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                    attrs.put("linkState", State.CANCELLED.name());
                    record(CommandOrigin.USER, "link.device_link.cancel", "CANCELLED", "INFO",
                            "\u0110\u00e3 hu\u1ef7 phi\u00ean li\u00ean k\u1ebft thi\u1ebft b\u1ecb.", attrs);
                    listener.onEnded(State.CANCELLED, null);
                }
            });
            return true;
        }

        /** Acks every account of the confirmed batch. */
        public void ackAll() {
            int[] ids;
            synchronized (lock) {
                requireConfirmed();
                ids = new int[confirmation.tickets.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = confirmation.tickets.get(i).playerId;
                }
            }
            ack(ids);
        }

        /**
         * Acks the batch. Sent asynchronously; success arrives via {@code onAcked}.
         *
         * @throws IllegalStateException when the batch is not waiting for its ack
         * @throws IllegalArgumentException when {@code playerIds} carry an id more than once or
         *         do not name exactly the accounts of the confirmed batch
         */
        public void ack(int[] playerIds) {
            synchronized (lock) {
                requireConfirmed();
                Set<Integer> given = new HashSet<Integer>();
                for (int id : playerIds) {
                    if (!given.add(id)) {
                        throw new IllegalArgumentException("duplicate player id in ack");
                    }
                }
                if (!given.equals(batchIds)) {
                    throw new IllegalArgumentException("ack must carry exactly the accounts of the batch");
                }
                // The failure streak restarts for each ack. The CONFIRMED check together with this
                // state change happens under the lock, so two ack calls cannot both send.
                state = State.ACKING;
                ackFailures = 0;
            }
            scheduler.schedule(0, this::sendAck);
        }

        private void requireConfirmed() {
            if (state != State.CONFIRMED) {
                throw new IllegalStateException("the batch is not waiting for its ack");
            }
        }

        void create() {
            try (TraceScope ignored = TraceContext.open(sessionTrace.child())) {
                String body = "{\"platform\":" + LinkJson.quote(clientInfo.platform())
                        + ",\"clientVersion\":" + LinkJson.quote(clientInfo.clientVersion())
                        + ",\"devicePublicKey\":" + LinkJson.quote(key.publicKey())
                        + ",\"deviceLabel\":" + LinkJson.quote(deviceLabel) + "}";
                long now = scheduler.nowMs();
                try {
                    LinkHttp.Response response = http.send("POST",
                            endpoint.apiUrl("/api/game-link/batch-sessions"), null, body);
                    if (!response.ok()) {
                        throw LinkException.forStatus(response);
                    }
                    JsonValue json = LinkJson.parseObject(response.body());
                    // A session id needs 1-100 chars and the secret 16-200 chars, both limited to
                    // [A-Za-z0-9_-]. Either one goes into a URL path or a credential, so any
                    // answer outside these rules is rejected as a whole.
                    String id = token(LinkJson.text(json, "sessionId"), 1, 100);
                    String code = normalizeCode(LinkJson.text(json, "code"));
                    String secretValue = token(LinkJson.text(json, "secret"), 16, 200);
                    String check = LinkJson.printable(LinkJson.text(json, "verificationCode"), 16);
                    if (id == null || code == null || secretValue == null || check == null) {
                        throw LinkException.bad("session answer is malformed");
                    }
                    // Server values are clamped: a poll gap of 0 would be a hot loop against the server.
                    long poll = clamp(LinkJson.number(json, "pollAfterMs", DEFAULT_POLL_MS),
                            MIN_POLL_MS, MAX_POLL_MS);
                    // The lifetime defaults to 330 s and is held within 30-1,800 s. Example: a
                    // server value of 5 becomes 30 s, which is 30,000 ms.
                    long expiresMs = clamp(LinkJson.number(json, "expiresInSec", 330),
                            30, 1_800) * 1_000;

                    boolean cancelled;
                    Code shown;
                    synchronized (lock) {
                        sessionId = id;
                        secret = secretValue;
                        pollGapMs = poll;
                        // The deadline is counted from before the create request was sent, so time
                        // spent on the request shortens the session rather than extending it.
                        deadlineMs = now + expiresMs;
                        cancelled = cancelRequested;
                        if (cancelled) {
                            state = State.CANCELLED;
                        } else {
                            state = State.WAITING;
                        }
                        shown = new Code(code, check, endpoint.confirmPage(code), deadlineMs);
                    }
                    if (cancelled) {
                        // The user cancelled while the create was out: drop the session the
                        // server just created.
                        postCancel(id, secretValue);
                        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                        attrs.put("linkState", State.CANCELLED.name());
                        putEdgeAttrs(attrs, response);
                        record(CommandOrigin.USER, "link.device_link.cancel", "CANCELLED", "INFO",
                                "\u0110\u00e3 hu\u1ef7 phi\u00ean li\u00ean k\u1ebft thi\u1ebft b\u1ecb.", attrs);
                        listener.onEnded(State.CANCELLED, null);
                        return;
                    }
                    // The code itself stays out of the attrs.
                    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                    attrs.put("linkState", State.WAITING.name());
                    putEdgeAttrs(attrs, response);
                    record(CommandOrigin.USER, "link.device_link.create", "OK", "INFO",
                            "B\u1eaft \u0111\u1ea7u li\u00ean k\u1ebft thi\u1ebft b\u1ecb v\u1edbi t\u00e0i kho\u1ea3n web.", attrs);
                    listener.onCode(shown);
                    // ScheduleNext does nothing if the session has left WAITING in the meantime.
                    scheduleNext(poll, this::poll);
                } catch (LinkException failure) {
                    fail(failure);
                } catch (IOException e) {
                    fail(LinkException.network(e));
                }
            }
        }

        /** Schedules the next poll/ack; a no-op unless the session is WAITING or ACKING. */
        private void scheduleNext(long delayMs, Runnable task) {
            synchronized (lock) {
                if (state != State.WAITING && state != State.ACKING) {
                    return;
                }
                pending = scheduler.schedule(delayMs, task);
            }
        }

        void poll() {
            try (TraceScope ignored = TraceContext.open(sessionTrace.child())) {
                long now = scheduler.nowMs();
                String id;
                String secretCopy;
                synchronized (lock) {
                    // A poll that wakes after a cancel, confirm or failure does nothing, which
                    // covers a task that was already running when its handle was cancelled.
                    if (state != State.WAITING) {
                        return;
                    }
                    pending = null;
                    if (now >= deadlineMs) {
                        state = State.EXPIRED;
                        id = null;
                        secretCopy = null;
                    } else {
                        id = sessionId;
                        secretCopy = secret;
                    }
                }
                if (id == null) {
                    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                    attrs.put("linkState", State.EXPIRED.name());
                    record(CommandOrigin.SYSTEM, "link.device_link.expired", "EXPIRED", "WARN",
                            "Phi\u00ean li\u00ean k\u1ebft thi\u1ebft b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n.", attrs);
                    listener.onEnded(State.EXPIRED, null);
                    return;
                }
                long next;
                try {
                    LinkHttp.Response response = http.send("GET",
                            endpoint.apiUrl("/api/game-link/batch-sessions/" + id), secretCopy, null);
                    if (!response.ok()) {
                        throw LinkException.forStatus(response);
                    }
                    next = onPolled(LinkJson.parseObject(response.body()), now, response);
                    if (next < 0) {
                        return; // no further poll
                    }
                } catch (LinkException failure) {
                    switch (failure.kind()) {
                        case NOT_FOUND:
                            // The server has forgotten the session -- nothing left to wait for.
                            endExpired();
                            return;
                        case UNAUTHORIZED:
                        case FORBIDDEN:
                        case BAD_RESPONSE:
                            fail(failure);
                            return;
                        case RATE_LIMITED:
                            // Honor the server's retry-after, within bounds.
                            next = clamp(failure.retryAfterMs(), 1_000, MAX_RETRY_WAIT_MS);
                            break;
                        default:
                            // Anything else is treated as transient: back off and retry.
                            next = backoff(false);
                            break;
                    }
                } catch (IOException e) {
                    next = backoff(false);
                }
                // Example: with 1,500 ms left before the deadline and an 8,000 ms backoff, the
                // wait becomes 1,500 ms. The next poll then sees now >= deadlineMs and ends the
                // session as EXPIRED.
                synchronized (lock) {
                    // Waiting past the deadline only to discover it is waste: trim the retry to
                    // land on the deadline and the next tick turns it into an expiry.
                    if (state == State.WAITING) {
                        // The floor of 1 ms keeps the delay positive when the deadline has already
                        // passed, so the very next tick handles the expiry.
                        next = Math.max(1, Math.min(next, deadlineMs - scheduler.nowMs()));
                    }
                }
                scheduleNext(next, this::poll);
            }
        }

        /** @return the next poll gap in millis, or -1 when no further poll should run */
        private long onPolled(JsonValue json, long now, LinkHttp.Response response) throws LinkException {
            String status = LinkJson.text(json, "status");
            if (status == null) {
                throw LinkException.bad("poll answer has no status");
            }
            switch (status) {
                case "confirmed": {
                    Confirmation parsed = parseConfirmation(json, now);
                    boolean accepted;
                    synchronized (lock) {
                        accepted = state == State.WAITING;
                        if (accepted) {
                            state = State.CONFIRMED;
                            confirmation = parsed;
                            Set<Integer> ids = new HashSet<Integer>();
                            for (Ticket ticket : parsed.tickets) {
                                ids.add(ticket.playerId);
                            }
                            batchIds = ids;
                            ackDeadlineMs = now + ACK_WINDOW_MS;
                        }
                    }
                    // Only the poll that moved the state from WAITING to CONFIRMED reports the
                    // batch. A late poll that also returns confirmed binds nothing and does not
                    // call onConfirmed a second time.
                    if (accepted) {
                        // Bind the key id before the listener sees the batch.
                        if (parsed.deviceKeyId != null) {
                            key.bindKeyId(parsed.deviceKeyId);
                        }
                        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                        attrs.put("linkState", State.CONFIRMED.name());
                        attrs.put("ticketCount", parsed.count);
                        putEdgeAttrs(attrs, response);
                        record(CommandOrigin.SYSTEM, "link.device_link.confirmed", "OK", "INFO",
                                parsed.count == 0
                                        ? "Thi\u1ebft b\u1ecb \u0111\u00e3 k\u1ebft n\u1ed1i v\u1edbi t\u00e0i kho\u1ea3n web (kh\u00f4ng k\u00e8m t\u00e0i kho\u1ea3n game)."
                                        : "T\u00e0i kho\u1ea3n web \u0111\u00e3 x\u00e1c nh\u1eadn li\u00ean k\u1ebft "
                                        + parsed.count + " t\u00e0i kho\u1ea3n game.", attrs);
                        listener.onConfirmed(parsed);
                    }
                    // -1 is returned even when the batch was not accepted, so a confirmed answer
                    // never leads to another poll.
                    return -1;
                }
                case "cancelled":
                    if (finish(State.CANCELLED_ON_WEB)) {
                        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                        attrs.put("linkState", State.CANCELLED_ON_WEB.name());
                        putEdgeAttrs(attrs, response);
                        record(CommandOrigin.SYSTEM, "link.device_link.cancelled_on_web", "CANCELLED", "INFO",
                                "Phi\u00ean li\u00ean k\u1ebft thi\u1ebft b\u1ecb \u0111\u00e3 b\u1ecb hu\u1ef7 tr\u00ean web.", attrs);
                        listener.onEnded(State.CANCELLED_ON_WEB, null);
                    }
                    return -1;
                case "expired":
                    endExpired();
                    return -1;
                default:
                    // Any other status means still waiting; a healthy answer clears the backoff.
                    failures = 0;
                    synchronized (lock) {
                        return pollGapMs;
                    }
            }
        }

        private Confirmation parseConfirmation(JsonValue json, long now) throws LinkException {
            List<Ticket> tickets = new ArrayList<Ticket>();
            Set<Integer> seen = new HashSet<Integer>();
            JsonValue list = json.get("tickets");
            if (list != null && !list.isNull()) {
                if (!list.isArray()) {
                    // An absent or null tickets field is read as an empty batch; any other
                    // non-array value rejects the whole answer.
                    throw LinkException.bad("tickets is not a list");
                }
                for (JsonValue item = list.child; item != null; item = item.next) {
                    if (!item.isObject() || !LinkJson.hasNumber(item, "playerId")) {
                        throw LinkException.bad("ticket entry is malformed");
                    }
                    long playerId = LinkJson.number(item, "playerId", -1);
                    String username = LinkJson.printable(LinkJson.text(item, "username"), 64);
                    String ticket = token(LinkJson.text(item, "ticket"), 1, 512);
                    // A playerId must fit a positive int so it can be stored in Ticket. Duplicate
                    // ids fail here, because ack() matches the batch as a set and two tickets for
                    // one account could not both be acked.
                    if (playerId <= 0
                            || playerId > Integer.MAX_VALUE || username == null || ticket == null
                            || !seen.add((int) playerId)) {
                        throw LinkException.bad("ticket entry is malformed");
                    }
                    tickets.add(new Ticket((int) playerId, username, ticket));
                }
            }
            // An empty batch is a valid answer; only the size cap is enforced.
            if (tickets.size() > MAX_ACCOUNTS) {
                throw LinkException.bad("too many accounts in the batch");
            }
            // Count is optional; without it, it defaults to the parsed size. When present it must
            // agree, so an answer whose list and count disagree is rejected rather than trusted.
            long count = LinkJson.number(json, "count", tickets.size());
            if (count != tickets.size()) {
                throw LinkException.bad("count does not match the tickets");
            }
            String keyId = null;
            String rawKeyId = LinkJson.text(json, "deviceKeyId");
            if (rawKeyId != null) {
                // Validated before it is bound to the device key.
                keyId = DeviceKey.validId(rawKeyId);
                if (keyId == null) {
                    throw LinkException.bad("device key id is malformed");
                }
            }
            return new Confirmation(tickets.size(),
                    LinkJson.printable(LinkJson.text(json, "webEmailMasked"), 100),
                    Collections.unmodifiableList(tickets), keyId, now + TICKET_LIFETIME_MS);
        }

        void sendAck() {
            try (TraceScope ignored = TraceContext.open(sessionTrace.child())) {
                long now = scheduler.nowMs();
                String id;
                String secretCopy;
                int ticketCount;
                String body;
                synchronized (lock) {
                    if (state != State.ACKING) {
                        return;
                    }
                    pending = null;
                    id = sessionId;
                    secretCopy = secret;
                    // The ack always sends every ticket of the batch in its original order. ack()
                    // has already checked that the caller's ids are exactly this set, so the
                    // caller's order is not kept.
                    ticketCount = confirmation.tickets.size();
                    StringBuilder ids = new StringBuilder("{\"playerIds\":[");
                    boolean first = true;
                    for (Ticket ticket : confirmation.tickets) {
                        if (!first) {
                            ids.append(',');
                        }
                        first = false;
                        ids.append(ticket.playerId);
                    }
                    body = ids.append("]}").toString();
                }
                long next;
                try {
                    LinkHttp.Response response = http.send("POST",
                            endpoint.apiUrl("/api/game-link/batch-sessions/" + id + "/ack"), secretCopy, body);
                    if (!response.ok()) {
                        throw LinkException.forStatus(response);
                    }
                    if (finish(State.DONE)) {
                        Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                        attrs.put("linkState", State.DONE.name());
                        attrs.put("ticketCount", ticketCount);
                        putEdgeAttrs(attrs, response);
                        record(CommandOrigin.SYSTEM, "link.device_link.ack", "OK", "INFO",
                                "\u0110\u00e3 x\u00e1c nh\u1eadn xong l\u00f4 li\u00ean k\u1ebft thi\u1ebft b\u1ecb.", attrs);
                        listener.onAcked();
                    }
                    return;
                } catch (LinkException failure) {
                    if (failure.kind() == LinkException.Kind.RATE_LIMITED) {
                        next = clamp(failure.retryAfterMs(), 1_000, MAX_RETRY_WAIT_MS);
                    } else if (failure.kind() == LinkException.Kind.REJECTED && failure.httpStatus() >= 500
                            || failure.kind() == LinkException.Kind.DISABLED) {
                        // Server-side trouble is retried; any other rejection cannot be helped by retrying.
                        next = backoff(true);
                    } else {
                        fail(failure);
                        return;
                    }
                } catch (IOException e) {
                    next = backoff(true);
                }
                // Example: confirmed at t, ack window 330,000 ms, so the last retry must be
                // scheduled to start before t + 330,000. A retry that would land on or past that
                // point fails the session instead.
                if (now + next >= ackDeadlineMs) {
                    // The next attempt would fall outside the ack window: give up.
                    fail(new LinkException(LinkException.Kind.NETWORK,
                            "the ack could not be delivered in time"));
                    return;
                }
                scheduleNext(next, this::sendAck);
            }
        }

        /** Doubling backoff for the named failure streak (poll or ack), capped at the last step. */
        private long backoff(boolean ack) {
            int count;
            synchronized (lock) {
                // The poll and ack streaks are counted separately, so poll failures never shorten
                // the ack backoff.
                count = ack ? ++ackFailures : ++failures;
            }
            // Example: the 1st failure waits 2,000 ms, the 2nd 4,000 ms, and the 3rd and every
            // later one 8,000 ms.
            return BACKOFF_MS[Math.min(count - 1, BACKOFF_MS.length - 1)];
        }

        /** Moves to a terminal state exactly once, cancelling whatever was queued. */
        private boolean finish(State terminal) {
            synchronized (lock) {
                // CONFIRMED and ACKING are deliberately left out: the session can still fail or
                // expire from those states, but it can never leave a terminal state.
                if (state == State.DONE || state == State.CANCELLED || state == State.CANCELLED_ON_WEB
                        || state == State.EXPIRED || state == State.FAILED) {
                    return false;
                }
                state = terminal;
                if (pending != null) {
                    pending.cancel();
                    pending = null;
                }
                return true;
            }
        }

        private void endExpired() {
            if (finish(State.EXPIRED)) {
                Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                attrs.put("linkState", State.EXPIRED.name());
                record(CommandOrigin.SYSTEM, "link.device_link.expired", "EXPIRED", "WARN",
                        "Phi\u00ean li\u00ean k\u1ebft thi\u1ebft b\u1ecb \u0111\u00e3 h\u1ebft h\u1ea1n.", attrs);
                listener.onEnded(State.EXPIRED, null);
            }
        }

        private void fail(LinkException failure) {
            if (finish(State.FAILED)) {
                Map<String, Object> attrs = new LinkedHashMap<String, Object>();
                attrs.put("linkState", State.FAILED.name());
                if (failure != null && failure.kind() != null) {
                    attrs.put("errorReason", failure.kind().name());
                }
                putEdgeAttrs(attrs, failure);
                record(CommandOrigin.SYSTEM, "link.device_link.failed", "FAILED", "WARN",
                        "Li\u00ean k\u1ebft thi\u1ebft b\u1ecb kh\u00f4ng th\u00e0nh c\u00f4ng.", attrs);
                listener.onEnded(State.FAILED, failure);
            }
        }
    }

    /** Best-effort invalidation; a failure here changes nothing about the local outcome. */
    private void postCancel(String id, String secret) {
        try {
            // The result is ignored, so a non-2xx answer is dropped the same way as an I/O error.
            http.send("POST", endpoint.apiUrl("/api/game-link/batch-sessions/" + id + "/cancel"), secret, "");
        } catch (IOException ignored) {
            // Best effort only.
        }
    }

    private static String token(String value, int min, int max) {
        if (value == null || value.length() < min || value.length() > max) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_';
            if (!ok) {
                return null;
            }
        }
        return value;
    }

    /** Strips dashes and spaces and upper-cases; null unless exactly 6 chars of A-Z/0-9 remain. */
    private static String normalizeCode(String raw) {
        if (raw == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(6);
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '-' || c == ' ') {
                continue;
            }
            // The case is folded before the check, so lower-case input is accepted; any other char
            // makes the code invalid. Example: "ab-c 12d" becomes "ABC12D".
            out.append(Character.toUpperCase(c));
        }
        String code = out.toString();
        if (code.length() != 6) {
            return null;
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                return null;
            }
        }
        return code;
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
