package s1;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Sends one diagnostic report per user request and polls for the server's
 * answer, showing one status line. A report whose answer never arrived is
 * kept and resent once, with its original request id, on the next request
 * for the same character within {@link #ATTEMPT_TTL_MS}.
 *
 * <p>Entry points catch {@link Throwable} so the game thread is never broken.
 */
public final class DiagSend {

  public static final int ACTION_ID = 110022;

  /** A pending request without an answer times out after this long. */
  static final int TIMEOUT_MS = 15000;

  /** How long an unanswered report may still be resent. */
  static final long ATTEMPT_TTL_MS = 60L * 60L * 1000L; // 1 hour

  /** Status line sink; null = the game's notice. */
  static DiagUi ui = null;

  /** Identity seam. */
  static DiagIdentity identity = null;

  /** Transport seam; null = the production singleton. */
  static ISession sessionOverride = null;

  /** Clock seam (-1 = wall clock). */
  static long clock = -1;

  /* Request state, guarded by DiagWire.LOCK. */
  private static boolean pending;
  /** The correlation id of the in-flight request. */
  private static int pendingRequestId = -1;
  /**
   * pendingSince is the last tick time and pendingElapsed is the summed non-negative deltas, so a
   * backwards clock jump cannot stretch or cut the timeout.
   */
  private static long pendingSince;
  private static long pendingElapsed;

  /** Set when a request ended without an answer, so the next start()
   * resends the stored attempt. */
  private static boolean unresolved;

  /** The last encoded report, kept for one resend. */
  private static byte[] attempt;
  /** The request id carried inside {@link #attempt}. */
  private static int attemptRequestId = -1;
  /** The character the attempt was built for. */
  private static int attemptCharId = -1;
  /** When the attempt was built, in clock ms. */
  private static long attemptAtMs;

  private static final Random RANDOM = new Random();
  private static int lastRequestId = -1;

  private DiagSend() {}

  /**
   * Builds and sends a report, or resends the unanswered one. Ignored while
   * a request is pending.
   */
  public static void start() {
    try {
      synchronized (DiagWire.LOCK) {
        // Checked before the pending flag, so a user outside the game always gets a message.
        int playedCharId = gameCharId();
        if (playedCharId <= 0) {
          show("Hãy vào game rồi gửi chẩn đoán.");
          return;
        }
        if (!DiagWire.capability()) {
          show("Máy chủ chưa hỗ trợ gửi chẩn đoán.");
          return;
        }
        // A second request while one is in flight is silently ignored.
        if (pending) return;
        /* Fall back to the played character when no bound character is
         * recorded. */
        int boundCharId = DiagWire.charId();
        // A resend is only used when this id matches the stored attempt's character.
        if (boundCharId < 0) boundCharId = playedCharId;

        long now = now();
        long attemptAge = now - attemptAtMs;
        byte[] reportBody;
        int requestId;
        // A resend requires an unanswered attempt for the same character that is younger than an
        // hour; a negative age from a clock rewind forces a fresh report.
        if (unresolved && attempt != null && attemptCharId == boundCharId
            && attemptAge >= 0L && attemptAge < ATTEMPT_TTL_MS) {
          /* Resend the unanswered report with its original request id. */
          reportBody = attempt;
          requestId = attemptRequestId;
        } else {
          requestId = nextRequestId();
          DiagTrace.crumb("ui.diag_send");
          // The client part gets 16384 bytes and the host part up to DiagHost.MAX_BYTES.
          byte[] clientPart = DiagTrace.buildClientPart(16384);
          byte[] hostPart = utf8(DiagHost.host());
          reportBody = DiagWire.encodeReport(
              boundCharId, DiagWire.sessionId(), requestId, now,
              DiagHost.surface, clientPart, hostPart);
          if (reportBody == null) {
            show("Không gửi được chẩn đoán (mã lỗi 2).");
            return;
          }
          /* Remember the report before sending it so a lost answer can
           * still be retried. */
          attempt = reportBody;
          attemptRequestId = requestId;
          attemptCharId = boundCharId;
          attemptAtMs = now;
        }

        // Cleared before sending, so each stored attempt is resent at most once per timeout.
        unresolved = false;
        pending = true;
        pendingRequestId = requestId;
        pendingSince = now;
        pendingElapsed = 0L;
        // Registered before sending so an immediate answer can be matched to requestId.
        DiagWire.beginRequest(requestId, boundCharId);
        show("Đang gửi chẩn đoán…");
        DiagWire.sendReport(transport(), reportBody);
      }
    } catch (Throwable e) {
      /* Never break the caller. */
    }
  }

  /**
   * Polls for the answer to the pending request and applies the timeout.
   *
   * @param now The current time in ms.
   */
  public static void tick(long now) {
    try {
      synchronized (DiagWire.LOCK) {
        if (pending) {
          // Results for other request ids are left in place here and dropped once nothing is
          // pending.
          if (DiagWire.hasResult()
              && DiagWire.resultRequestId() == pendingRequestId) {
          int status = DiagWire.resultStatus();
          String reportId = DiagWire.resultId();
          DiagWire.clearResult();
          pending = false;
          /* An explicit answer ends the attempt, whatever it says. */
          clearAttempt();
          show(statusText(status, reportId));
          return;
          }
          // Elapsed time accumulates per tick, so a backwards jump adds nothing.
          long delta = now - pendingSince;
          if (delta < 0L) delta = 0L; // a clock jump backwards counts as no time
          pendingElapsed += delta;
          pendingSince = now;
          // A timeout keeps the attempt and sets unresolved, so the next start() resends it.
          if (pendingElapsed >= TIMEOUT_MS) {
            pending = false;
            unresolved = true;
            show("Không nhận được phản hồi, hãy thử lại sau.");
          }
        } else if (DiagWire.hasResult()) {
          /* An answer with no pending request is dropped. */
          DiagWire.clearResult();
        }
      }
    } catch (Throwable e) {
      /* The tick must survive a failed status line. */
    }
  }

  public static boolean isPending() {
    synchronized (DiagWire.LOCK) { return pending; }
  }

  /**
   * Drops the pending request; its report stays stored for one resend.
   * The caller holds {@link DiagWire#LOCK}.
   */
  static void resetLocked() {
    try {
      if (pending) {
        /* Treat it like a timeout so the next start() resends the report. */
        pending = false;
        unresolved = true;
      }
      pendingRequestId = -1;
      pendingSince = 0L;
      pendingElapsed = 0L;
    } catch (Throwable e) {
      /* Never break the session's reset. */
    }
  }

  /** Forgets the stored report after an answer. */
  private static void clearAttempt() {
    unresolved = false;
    attempt = null;
    attemptRequestId = -1;
    attemptCharId = -1;
    attemptAtMs = 0L;
    // pending is already false here, so dropping the id cannot orphan a request.
    pendingRequestId = -1;
  }

  private static String statusText(int status, String reportId) {
    if (status == 0) return "Đã gửi chẩn đoán. Mã: " + reportId;
    // Status codes 0, 1, 4 and 5 have their own messages, and any other code is shown as an error
    // number.
    if (status == 1) {
      return "Bạn vừa gửi rồi, thử lại sau 5 phút.";
    }
    if (status == 5) return "Máy chủ đang bận, thử lại sau.";
    if (status == 4) {
      return "Máy chủ đang tắt chẩn đoán.";
    }
    return "Không gửi được chẩn đoán (mã lỗi " + status + ").";
  }

  /** Shows a status line through {@link #ui}, or as a game notice. */
  private static void show(String text) {
    try {
      DiagUi sink = ui;
      if (sink != null) sink.show(text);
      else GameCanvas.showMessage(text);
    } catch (Throwable e) {
      /* A failed status line must not break the flow. */
    }
  }

  /** The played character's id, or -1 when none. */
  private static int gameCharId() {
    try {
      DiagIdentity source = identity;
      if (source != null) return source.charId();
      Char mine = Char.peekMyChar();
      return mine == null ? -1 : mine.charID;
    } catch (Throwable t) {
      return -1;
    }
  }

  /** The session used for sending. */
  private static ISession transport() {
    ISession override = sessionOverride;
    return override != null ? override : Session_ME.getInstance();
  }

  private static long now() {
    // A non-negative pinned value replaces the wall clock.
    long pinned = clock;
    return pinned >= 0L ? pinned : System.currentTimeMillis();
  }

  /** A random request id that is neither -1 nor the previous id. */
  private static int nextRequestId() {
    // -1 is excluded because it marks "no request" in pendingRequestId and attemptRequestId.
    int candidate;
    do {
      candidate = RANDOM.nextInt();
    } while (candidate == -1 || candidate == lastRequestId);
    lastRequestId = candidate;
    return candidate;
  }

  private static byte[] utf8(String text) {
    if (text == null || text.length() == 0) return new byte[0];
    try {
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException error) {
      return new byte[0];
    }
  }
}
