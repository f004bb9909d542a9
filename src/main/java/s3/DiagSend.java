/*
 * Builds, sends and tracks one player-initiated diagnostic report at a time, with all shared
 * static state guarded by DiagWire.LOCK. start() checks the character and server capability, then
 * either reuses the stored unanswered attempt or encodes a fresh report from DiagTrace and
 * DiagHost bytes, marks it pending and sends it. tick(now) must be polled: it shows the status
 * when a result with the pending request id arrives, or after TIMEOUT_MS of accumulated waiting
 * marks the attempt unresolved so the next start() resends the same bytes under the same request
 * id.
 */
package s3;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Sends a player-initiated diagnostic report and shows its status.
 *
 * <p>Assembles trace + host bytes into one report, sends it and shows a status message. A report
 * that got no answer is resent unchanged on the next attempt within {@link #ATTEMPT_TTL_MS}.</p>
 */
public final class DiagSend {

    public static final int ACTION_ID = 110022;

    static final int TIMEOUT_MS = 15000;
    static final long ATTEMPT_TTL_MS = 60L * 60L * 1000L;

    static DiagUi ui = null;
    static DiagIdentity identity = null;
    static ISession sessionOverride = null;
    /**
     * A negative value makes now() use the system clock; any value of zero or more is returned by
     * now() instead.
     */
    static long clock = -1;

    /**
     * In-flight request state; pendingElapsed adds up only forward time between ticks, so the
     * timeout cannot be cut short by a clock that jumps back.
     */
    private static boolean pending = false;
    private static int pendingRequestId = -1;
    private static long pendingSince = 0L;
    private static long pendingElapsed = 0L;

    /**
     * The last encoded report kept for resending; unresolved is true only after a timeout or a
     * reset ended a request without a result.
     */
    private static boolean unresolved = false;
    private static byte[] attempt = null;
    private static int attemptRequestId = -1;
    private static int attemptCharId = -1;
    private static long attemptAtMs = 0L;
    private static int lastRequestId = -1;

    private DiagSend() {}

    public static void start() {
        try {
            synchronized (DiagWire.LOCK) {
                int characterId = gameCharId();
                // A non-positive id from the identity provider, or -1 when no character exists or
                // the lookup throws, blocks sending with a message.
                if (characterId <= 0) {
                    show("H\u00e3y v\u00e0o game r\u1ed3i g\u1eedi ch\u1ea9n \u0111o\u00e1n.");
                    return;
                }
                if (!DiagWire.capability()) {
                    show("M\u00e1y ch\u1ee7 ch\u01b0a h\u1ed7 tr\u1ee3 g\u1eedi ch\u1ea9n \u0111o\u00e1n.");
                    return;
                }
                // A second start() while a request is in flight returns without any message.
                if (pending) return;

                int reportCharId = DiagWire.charId();
                if (reportCharId < 0) reportCharId = characterId;

                long now = now();
                long age = now - attemptAtMs;
                byte[] report;
                int requestId;
                // Reuse needs a timed-out attempt for the same character made less than an hour
                // ago; age >= 0 rejects an attempt stamped in the future. With attemptAtMs 1000,
                // now 3600999 gives age 3599999 and resends, while now 3601000 builds a new
                // report.
                if (unresolved && attempt != null && attemptCharId == reportCharId
                        && age >= 0L && age < ATTEMPT_TTL_MS) {
                    report = attempt;
                    requestId = attemptRequestId;
                } else {
                    requestId = nextRequestId();
                    DiagTrace.crumb("ui.diag_send");
                    // The client part is capped at 16384 bytes; DiagTrace drops old breadcrumbs
                    // and ring entries to fit.
                    byte[] client = DiagTrace.buildClientPart(16384);
                    byte[] host = utf8(DiagHost.host());
                    report = DiagWire.encodeReport(reportCharId, DiagWire.sessionId(), requestId,
                            now, DiagHost.surface, client, host);
                    if (report == null) {
                        show("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c ch\u1ea9n \u0111o\u00e1n (m\u00e3 l\u1ed7i 2).");
                        return;
                    }
                    // Stored before sending so that a later timeout can resend exactly these bytes
                    // under the same request id.
                    attempt = report;
                    attemptRequestId = requestId;
                    attemptCharId = reportCharId;
                    attemptAtMs = now;
                }

                pending = true;
                pendingRequestId = requestId;
                pendingSince = now;
                pendingElapsed = 0L;
                // Cleared for the time the request is in flight; the timeout in tick() or
                // resetLocked() sets it again.
                unresolved = false;
                DiagWire.beginRequest(requestId, reportCharId);
                show("\u0110ang g\u1eedi ch\u1ea9n \u0111o\u00e1n\u2026");
                DiagWire.sendReport(transport(), report);
            }
        } catch (Throwable t) {}
    }

    public static void tick(long now) {
        try {
            synchronized (DiagWire.LOCK) {
                if (pending) {
                    // A result carrying another request id is neither shown nor cleared while a
                    // request is pending; it is only dropped once nothing is pending.
                    if (DiagWire.hasResult() && DiagWire.resultRequestId() == pendingRequestId) {
                        int code = DiagWire.resultStatus();
                        String id = DiagWire.resultId();
                        DiagWire.clearResult();
                        pending = false;
                        clearAttempt();
                        show(statusText(code, id));
                        return;
                    }

                    // Elapsed time is counted from the last tick, and negative steps add zero.
                    // With a start at 0 and ticks at 5000, 4000 and 14000, the sum grows 5000,
                    // 5000 and 15000, so the third tick times out.
                    long elapsed = now - pendingSince;
                    if (elapsed < 0L) elapsed = 0L;
                    pendingElapsed += elapsed;
                    pendingSince = now;
                    // The stored attempt is kept here, unlike on a result, so the next start()
                    // within the hour resends it.
                    if (pendingElapsed >= TIMEOUT_MS) {
                        pending = false;
                        unresolved = true;
                        show("Kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c ph\u1ea3n h\u1ed3i, h\u00e3y th\u1eed l\u1ea1i sau.");
                    }
                } else if (DiagWire.hasResult()) {
                    DiagWire.clearResult();
                }
            }
        } catch (Throwable t) {}
    }

    public static boolean isPending() {
        synchronized (DiagWire.LOCK) {
            return pending;
        }
    }

    /**
     * Turns an in-flight request into an unresolved one and keeps the stored attempt, so a later
     * start() can resend it.
     */
    static void resetLocked() {
        try {
            if (pending) {
                pending = false;
                unresolved = true;
            }
            pendingRequestId = -1;
            pendingSince = 0L;
            pendingElapsed = 0L;
        } catch (Throwable t) {}
    }

    /**
     * Runs only after a matching result, so the next start() always encodes a fresh report with a
     * new request id.
     */
    private static void clearAttempt() {
        unresolved = false;
        attempt = null;
        attemptRequestId = -1;
        attemptCharId = -1;
        attemptAtMs = 0L;
        pendingRequestId = -1;
    }

    /**
     * Code 0 appends the returned id; codes 1, 4 and 5 have fixed messages; any other code is
     * shown with its number.
     */
    private static String statusText(int code, String id) {
        if (code == 0)
            return "\u0110\u00e3 g\u1eedi ch\u1ea9n \u0111o\u00e1n. M\u00e3: " + id;
        if (code == 1)
            return "B\u1ea1n v\u1eeba g\u1eedi r\u1ed3i, th\u1eed l\u1ea1i sau 5 ph\u00fat.";
        if (code == 5)
            return "M\u00e1y ch\u1ee7 \u0111ang b\u1eadn, th\u1eed l\u1ea1i sau.";
        if (code == 4)
            return "M\u00e1y ch\u1ee7 \u0111ang t\u1eaft ch\u1ea9n \u0111o\u00e1n.";
        return "Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c ch\u1ea9n \u0111o\u00e1n (m\u00e3 l\u1ed7i " + code + ").";
    }

    /**
     * The ui sink, when set, replaces the game display; failures in either are ignored.
     */
    private static void show(String text) {
        try {
            DiagUi sink = ui;
            if (sink != null) sink.show(text);
            else GameCanvas.a(text);
        } catch (Throwable t) {}
    }

    /**
     * An identity provider, when set, replaces the lookup of the game's own character.
     */
    private static int gameCharId() {
        try {
            DiagIdentity provider = identity;
            if (provider != null) return provider.charId();
            Char ch = Char.peekMyChar();
            return ch == null ? -1 : ch.charID;
        } catch (Throwable t) {
            return -1;
        }
    }

    private static long now() {
        long forced = clock;
        return forced >= 0L ? forced : System.currentTimeMillis();
    }

    /** Random request id, never -1 and never the previous one. */
    private static int nextRequestId() {
        int id;
        do {
            // -1 is excluded because pendingRequestId and attemptRequestId use it to mean none,
            // and repeating the last id is excluded so an old result cannot match a new request.
            id = RANDOM.nextInt();
        } while (id == -1 || id == lastRequestId);
        lastRequestId = id;
        return id;
    }

    private static final Random RANDOM = new Random();

    /**
     * sessionOverride, when set, replaces the game session as the transport.
     */
    private static ISession transport() {
        ISession override = sessionOverride;
        return override != null ? override : Session_ME.getInstance();
    }

    /**
     * Empty or null text and an encoding failure both give an empty array, which still encodes as
     * a report with no host part.
     */
    private static byte[] utf8(String text) {
        if (text == null || text.length() == 0) return new byte[0];
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
