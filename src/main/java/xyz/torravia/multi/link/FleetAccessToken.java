package xyz.torravia.multi.link;

import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

/**
 * The short-lived fleet token for this device. It is held in memory only and
 * never written to disk.
 *
 * <h2>The renewal loop does not become a retry storm</h2>
 * A broken key answers 401 on every presentation. Renewing every loop
 * iteration would hammer the server with requests that can never succeed, so
 * the state is remembered, and while it stands the question is not asked again:
 *
 * <ul>
 *   <li><b>{@link State#KEY_REVOKED}</b>: the server said this key is no
 *       longer valid. Asking again only produces another 401, so it is asked
 *       again only after {@link #REVOKED_RETRY_MS}. Until then no token
 *       request is made.</li>
 *   <li><b>{@link State#UNAVAILABLE}</b>: the server itself is the problem: it
 *       is unreachable, answering 5xx or rate limiting. A rate limit waits the
 *       server's hint, or {@link #DEFAULT_RATE_LIMIT_WAIT_MS} without one. Any
 *       other failure pushes the next attempt {@link #FIRST_BACKOFF_MS}; each
 *       one that follows doubles it, up to {@link #MAX_BACKOFF_MS}.</li>
 * </ul>
 *
 * A success clears the backoff. A later outage starts again from 5 s instead
 * of from wherever the last one left off.
 *
 * <p>While a token already in hand is still inside its lifetime, transient
 * failures hand it out rather than refusing: a brief outage mid-session must
 * not stop the configuration loop reading until it lapses of its own accord. A
 * revocation hands nothing out at all.
 *
 * <h2>Locking</h2>
 * Two locks. {@link #requestLock} serialises this device's own signing
 * requests and is held across the network call, so a burst of readers produces
 * one network call rather than twenty. {@link #stateLock} covers the token
 * fields and the backoff fields alone, for short field reads and writes; it may
 * be taken while {@link #requestLock} is held, never the other way round. A
 * reader whose token is still fresh takes only {@link #stateLock}, so it is not
 * held up by a fetch in flight.
 *
 * <p>Thread-safe. The {@link StateListener} fires outside {@link #stateLock}.
 */
public final class FleetAccessToken {

    /**
     * The fleet's standing for this device:
     * <ul>
     *   <li>{@link #NONE}: no token has been fetched yet.</li>
     *   <li>{@link #VALID}: the last attempt succeeded, or a token still
     *       inside its lifetime survived a transient failure.</li>
     *   <li>{@link #KEY_REVOKED}: the server refused the key; it is asked
     *       again only after {@link #REVOKED_RETRY_MS}.</li>
     *   <li>{@link #UNAVAILABLE}: a transient failure (network, 5xx,
     *       rate-limited, bad server response); asking again is sensible after
     *       a backoff.</li>
     * </ul>
     */
    public enum State { NONE, VALID, KEY_REVOKED, UNAVAILABLE }

    /** Observer for {@link State} transitions. */
    public interface StateListener {
        void onState(State state);
    }

    /** Refresh once this percentage of the lifetime has elapsed. */
    public static final long REFRESH_AT_PERCENT = 80L;

    /**
     * The first retry after a transient failure comes five seconds after it.
     * Short, because a blip should cost little; the doubling below is what
     * keeps a dead server from being asked twice a second forever.
     */
    static final long FIRST_BACKOFF_MS = 5_000L;

    /** The retry interval stops growing here. */
    static final long MAX_BACKOFF_MS = 60_000L;

    /**
     * Cooldown after a rate limit is signalled, when the server did not say how
     * long it wants us to wait, so a missing hint does not turn into an
     * immediate retry.
     */
    static final long DEFAULT_RATE_LIMIT_WAIT_MS = 6_000L;

    /** How long a revoked key waits before it is tried again. */
    public static final long REVOKED_RETRY_MS = 5L * 60_000L;

    /** Lifetime assumed when the server's answer omits it. */
    static final long DEFAULT_LIFETIME_SEC = 15L * 60L;

    /** Fresh random bytes per request make a replayed signature useless. */
    static final int NONCE_BYTES = 24;

    /** The token-signing framing. Must match the server bit for bit. */
    private static final String SIGNATURE_PREFIX = "nso-fleet-token\n";

    /**
     * Where the token request is sent; the token URL is built from this endpoint's API base.
     */
    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    /**
     * Supplies the key id and the signature; a null key id means the device is not linked, and a
     * changed key id resets the cached refresh state.
     */
    private final DeviceKey key;
    /**
     * Every timing decision reads this one clock, so tests can move time without sleeping.
     */
    private final LongSupplier clock; // epoch millis
    private final SecureRandom random;

    /**
     * Serialises signing requests: this device doing its own work one at a time.
     * It is held for the length of a network call; readers with a fresh token
     * never take it.
     */
    private final Object requestLock = new Object();

    /**
     * Guards the token and backoff fields below and nothing else. Acquisitions
     * are short field reads and writes, with no network call inside.
     */
    private final Object stateLock = new Object();

    /** Optional observer for state transitions; fired outside {@link #stateLock}. */
    private volatile StateListener listener;

    /**
     * The current knowledge about this device link's standing with the fleet.
     * Transitions fire the {@link #setStateListener observer}.
     *
     * <p>Guarded by {@link #stateLock}.
     */
    private State state = State.NONE;

    /** Guarded by {@link #stateLock}. */
    private String token;

    /** The scopes the fleet granted on the last successful request; guarded by {@link #stateLock}. */
    private List<String> scopes = Collections.emptyList();

    /** The {@code keyId} the live {@link #token} was minted against; guarded by {@link #stateLock}. */
    private String tokenKeyId;

    /**
     * The {@code keyId} the cached refresh state belongs to; guarded by {@link #stateLock}.
     * Any refresh compares this against the key in use right now. A mismatch
     * means the key changed, so the cooldown and the cached failure belong to a
     * key that is no longer used and are discarded.
     */
    private String attemptedKeyId;

    /**
     * Epoch millis before which no new refresh round is made after a failure;
     * guarded by {@link #stateLock}. Meaningful only while {@link #lastFailure}
     * is non-null.
     */
    private long notBeforeMs;

    /** Guarded by {@link #stateLock}. */
    private long refreshAtMs; // newly minted token is reused until here

    /** Guarded by {@link #stateLock}. */
    private long expiresAtMs; // the hard edge past which a stale token is no longer handed out

    /**
     * Classification of the most recent failed refresh attempt, rethrown by
     * {@link #refresh()} while its cooldown lasts. Cleared on success or when
     * the key changes. Guarded by {@link #stateLock}.
     */
    private LinkException lastFailure;

    /**
     * Grows with consecutive transient failures: seeded with {@link #FIRST_BACKOFF_MS},
     * doubled after each failure up to {@link #MAX_BACKOFF_MS}, and reset to the
     * seed by a success or a key change. Guarded by {@link #stateLock}.
     */
    private long backoffMs = FIRST_BACKOFF_MS;

    /**
     * Production entry point: draws nonces from a fresh SecureRandom.
     */
    public FleetAccessToken(LinkEndpoint endpoint, LinkHttp http, DeviceKey key,
                            LongSupplier clock) {
        this(endpoint, http, key, clock, new SecureRandom());
    }

    /** @param random entropy for the request nonce, injectable so the tests own it */
    FleetAccessToken(LinkEndpoint endpoint, LinkHttp http, DeviceKey key,
                     LongSupplier clock, SecureRandom random) {
        this.endpoint = endpoint;
        this.http = http;
        this.key = key;
        this.clock = clock;
        this.random = random;
    }

    /** Registers (or clears) the transition observer. */
    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /** The current standing; see {@link State}. */
    public State state() {
        // Taken under the state lock so a reader never sees a half-written refresh round.
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * The scopes the fleet granted on the last successful request, or an empty
     * list when none has been fetched. Immutable.
     */
    public List<String> scopes() {
        synchronized (stateLock) {
            // The list is replaced as a whole on success and never changed in place, so returning
            // it as is does not need a copy.
            return scopes;
        }
    }

    /**
     * A fleet access token, minting a new one when the cached token has aged
     * past the refresh mark.
     *
     * <ol>
     *   <li>Cached token still fresh: return it immediately, no network.</li>
     *   <li>Otherwise take the request lock, double-check (someone else
     *       might have refreshed between {@link #fresh()} and now), then call
     *       {@link #refresh()}. While a prior failure's cooldown lasts it
     *       returns the cached token if still within {@link #expiresAtMs},
     *       else throws the cached exception, without network; otherwise it
     *       requests a new token or records a fresh failure.</li>
     * </ol>
     *
     * @throws LinkException classified for the renewal loop / UI
     */
    public String accessToken() throws LinkException {
        // Fast path: only the state lock is taken, for the field reads in fresh().
        String hit = fresh();
        if (hit != null) {
            return hit;
        }
        // Only one signing request runs at a time; callers that queue here usually find a fresh
        // token on the re-check.
        synchronized (requestLock) {
            // Double-checked under the request lock: a concurrent caller may
            // have minted a new token while this one waited its turn to fire
            // one of its own.
            hit = fresh();
            if (hit != null) {
                return hit;
            }
            return refresh();
        }
    }

    /**
     * Discards the cached token after the server rejects it with 401, so the next request mints a
     * replacement instead of reusing the signed credential.
     */
    public void invalidate() {
        // Only the token and its timing marks are cleared. A cached failure and its cooldown stay,
        // so a 401 on a resource call does not skip a revocation wait.
        synchronized (stateLock) {
            token = null;
            expiresAtMs = 0L;
            refreshAtMs = 0L;
            notBeforeMs = 0L;
            // KEY_REVOKED and UNAVAILABLE stay as they are; only a standing that rested on the
            // dropped token goes back to NONE.
            if (state == State.VALID) {
                state = State.NONE;
            }
        }
    }

    /**
     * The cached token, if it is still inside its refresh mark for the key
     * currently in use. A null answer sends {@link #accessToken} to the slow
     * path.
     */
    private String fresh() {
        // The clock is read before the lock so the lock covers field reads alone.
        long now = clock.getAsLong();
        synchronized (stateLock) {
            // A token minted for another key is never handed out, even inside its refresh mark.
            if (token != null && tokenKeyId != null && tokenKeyId.equals(key.keyId())
                    && now < refreshAtMs) {
                return token;
            }
        }
        return null;
    }

    /**
     * Mints a token, or answers from the cached failure while its cooldown
     * lasts.
     */
    private String refresh() throws LinkException {
        long now = clock.getAsLong();
        String keyId = key.keyId();
        // Checked before any state is touched, so an unlinked device leaves the backoff and cached
        // failure as they were.
        if (keyId == null) {
            throw new LinkException(LinkException.Kind.UNAUTHORIZED,
                    "this device is not linked to a web account yet");
        }
        // A cached failure from a previous key must not keep a new key from
        // obtaining its first token.
        synchronized (stateLock) {
            // First round for this key, or the key changed: the old token, failure and backoff
            // belonged to the previous key.
            if (!keyId.equals(attemptedKeyId)) {
                attemptedKeyId = keyId;
                token = null;
                lastFailure = null;
                notBeforeMs = 0L;
                backoffMs = FIRST_BACKOFF_MS;
            }
            // Cooldown check: while it lasts no request is made at all, which keeps a broken key
            // from turning into a retry storm.
            if (lastFailure != null && now < notBeforeMs) {
                // Still cooling down: hand out a token still inside its
                // lifetime, else the cached failure.
                if (token != null && now < expiresAtMs) {
                    return token;
                }
                throw lastFailure;
            }
        }
        // Captured before the request so the listener sees the transition
        // across this round.
        State before = state();
        try {
            // The request is timed with now from the start of the round, so the lifetime counts
            // from before the network delay.
            Granted granted = request(keyId, now);
            synchronized (stateLock) {
                token = granted.token;
                scopes = granted.scopes;
                tokenKeyId = keyId;
                expiresAtMs = now + granted.lifetimeMs;
                // Refresh mark at 80 percent: a 900 s lifetime gives expiresAtMs = now + 900000
                // and refreshAtMs = now + 720000.
                refreshAtMs = now + granted.lifetimeMs * REFRESH_AT_PERCENT / 100L;
                lastFailure = null;
                notBeforeMs = 0L;
                backoffMs = FIRST_BACKOFF_MS;
                state = State.VALID;
            }
            notifyState(before, State.VALID);
            return granted.token;
        } catch (LinkException failure) {
            State next;
            synchronized (stateLock) {
                // Kept for rethrowing while the cooldown lasts; every kind of failure starts a
                // cooldown.
                lastFailure = failure;
                switch (failure.kind()) {
                    case UNAUTHORIZED:
                        // The key was refused: drop the token and ask again
                        // only after REVOKED_RETRY_MS.
                        notBeforeMs = now + REVOKED_RETRY_MS;
                        token = null;
                        next = State.KEY_REVOKED;
                        break;
                    case RATE_LIMITED: {
                        // A zero or missing Retry-After falls back to 6 s, so a missing hint never
                        // becomes an immediate retry.
                        long waitMs = failure.retryAfterMs() > 0L
                                ? failure.retryAfterMs() : DEFAULT_RATE_LIMIT_WAIT_MS;
                        notBeforeMs = now + waitMs;
                        next = State.UNAVAILABLE;
                        break;
                    }
                    default:
                        // The backoff this attempt waited out is the one its
                        // failure extends: recorded, then the next one doubled.
                        notBeforeMs = now + backoffMs;
                        backoffMs = Math.min(MAX_BACKOFF_MS, backoffMs * 2L);
                        next = State.UNAVAILABLE;
                        break;
                }
                // A token still inside its lifetime survives a transient
                // failure, so the standing stays VALID; a revocation always
                // becomes KEY_REVOKED.
                if (token != null && now < expiresAtMs && next != State.KEY_REVOKED) {
                    next = State.VALID;
                }
                state = next;
            }
            // Fired outside the state lock so a listener that calls back into this object cannot
            // deadlock.
            notifyState(before, next);
            // Hand out a previously minted token that is still inside its
            // lifetime rather than throwing, unless the key was refused.
            synchronized (stateLock) {
                // Re-read under the lock because invalidate() may have cleared the token since the
                // state was set.
                if (token != null && now < expiresAtMs
                        && failure.kind() != LinkException.Kind.UNAUTHORIZED) {
                    return token;
                }
            }
            throw failure;
        }
    }

    /**
     * Fires {@link StateListener#onState(State)} when the request round changed
     * the stored state.
     */
    private void notifyState(State before, State after) {
        StateListener target = listener;
        // Nothing is fired without a listener or when the round ended in the state it began in.
        if (target == null) {
            return;
        }
        if (before == after) {
            return;
        }
        target.onState(after);
    }

    /** A token and its lifetime as the fleet granted them. */
    private static final class Granted {
        final String token;
        final List<String> scopes;
        final long lifetimeMs;

        Granted(String token, List<String> scopes, long lifetimeMs) {
            this.token = token;
            this.scopes = scopes;
            this.lifetimeMs = lifetimeMs;
        }
    }

    private Granted request(String keyId, long now) throws LinkException {
        // A new random nonce per request, so no two signed payloads are equal even at the same
        // millisecond.
        byte[] nonceBytes = new byte[NONCE_BYTES];
        random.nextBytes(nonceBytes);
        String nonce = Base64.getUrlEncoder().withoutPadding().encodeToString(nonceBytes);

        // Signed text: prefix, key id, timestamp and nonce, separated by newlines; the body below
        // repeats the same values for the server to check.
        String signed = SIGNATURE_PREFIX + keyId + "\n" + now + "\n" + nonce;
        String signature = key.signBase64Url(signed.getBytes(StandardCharsets.UTF_8));

        String body = "{\"deviceKeyId\":" + LinkJson.quote(keyId)
                + ",\"timestampMs\":" + now
                + ",\"nonce\":" + LinkJson.quote(nonce)
                + ",\"signature\":" + LinkJson.quote(signature) + "}";

        LinkHttp.Response response;
        try {
            // The token request carries no bearer; the signature in the body authenticates it.
            response = http.send("POST", endpoint.apiUrl("/api/fleet/token"), null, body);
        } catch (IOException e) {
            throw LinkException.network(e);
        }
        if (!response.ok()) {
            throw LinkException.forStatus(response);
        }

        JsonValue json = LinkJson.parseObject(response.body());
        String access = LinkJson.text(json, "accessToken");
        // An empty or overlong token counts as a bad answer, so it becomes UNAVAILABLE with
        // backoff rather than being cached.
        if (access == null || access.isEmpty() || access.length() > 1024) {
            throw LinkException.bad("token answer has no access token");
        }
        // Clamp the announced lifetime to between 30 seconds and one hour.
        long seconds = LinkJson.number(json, "expiresInSec", DEFAULT_LIFETIME_SEC);
        // For example, 10 becomes 30 and 86400 becomes 3600; a missing value gives 900.
        seconds = Math.max(30L, Math.min(3600L, seconds));

        // Scopes are announced alongside the token. A missing or non-array value yields an
        // empty list; non-string entries are skipped.
        List<String> granted = new ArrayList<>();
        JsonValue scopeList = json.get("scopes");
        if (scopeList != null && scopeList.isArray()) {
            for (JsonValue child = scopeList.child; child != null; child = child.next) {
                if (child.isString()) {
                    granted.add(child.asString());
                }
            }
        }
        // The scopes list is wrapped unmodifiable here, which lets scopes() share it across
        // threads.
        return new Granted(access, Collections.unmodifiableList(granted), seconds * 1000L);
    }

    @Override
    public String toString() {
        return "FleetAccessToken[" + state() + "]";
    }
}
