package s3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client wire state for the diagnostics extension: capability probe and
 * acknowledgement, session binding, report framing and result correlation.
 */
public final class DiagWire {

	public static final byte CAPS_OUTER = -29;
	public static final byte CAPS_SUB = 4;
	public static final int VERSION = 1;
	public static final int CAP_DIAG_V1 = 1 << 0;
	public static final byte CHANNEL_OUTER = -30;
	public static final byte CHANNEL_SUB = 118;
	public static final int KIND_SESSION = 0;
	public static final int KIND_REPORT = 1;
	public static final int KIND_RESULT = 2;
	public static final int SURFACE_J2ME = 0;
	public static final int SURFACE_DESKTOP = 1;
	public static final int SURFACE_ANDROID = 2;
	public static final int STATUS_OK = 0;
	public static final int STATUS_RATE_LIMITED = 1;
	public static final int STATUS_TOO_LARGE = 2;
	public static final int STATUS_REJECTED = 3;
	public static final int STATUS_DISABLED = 4;
	public static final int STATUS_BUSY = 5;
	public static final int STATUS_STORE_FAILED = 6;
	public static final int MAX_CLIENT = 16384;
	public static final int MAX_HOST = 4096;
	/**
	 * Equals the 31-byte header plus MAX_CLIENT plus MAX_HOST, so any body within both part limits
	 * fits one frame.
	 */
	public static final int MAX_FRAME = 20511;
	// SESSION decode reads kind(1)+version(1)+charId(4)+sessionId(8).
	private static final int SESSION_BODY = 14;
	/**
	 * A RESULT body holds kind(1)+version(1)+charId(4)+requestId(4)+status(1)+idLength(1) before
	 * the id bytes.
	 */
	private static final int RESULT_HEAD = 12;

	private static boolean probeQueued;
	private static boolean capability;
	// charId < 0 means that no identity has been bound by the server.
	private static int charId = -1;
	private static long sessionId;
	private static volatile int epoch;
	private static int pendingRequestId = -1;
	private static int pendingCharId = -1;
	private static boolean resultAvailable;
	private static int resultStatus;
	private static int resultRequestId = -1;
	private static String resultId = "";

	private DiagWire() {}

	/**
	 * Queues a version-1 probe at most once until a connection reset.
	 */
	public static boolean sendProbe(ISession session) {
		if (session == null) return false;
		Message message = null;
		try {
			// Claim the one probe under the lock so a concurrent reset cannot interleave.
			synchronized (LOCK) {
				if (probeQueued) return false;
				message = new Message(CAPS_OUTER);
				message.writer().writeByte(CAPS_SUB);
				message.writer().writeByte(VERSION);
				message.writer().writeShort(CAP_DIAG_V1);
				// probeQueued is set only after sendMessage returns, so a throwing send allows a
				// later retry.
				session.sendMessage(message);
				probeQueued = true;
				return true;
			}
		} catch (Throwable ignored) {
		} finally {
			if (message != null) message.close();
		}
		return false;
	}

	/**
	 * Accepts only an exact acknowledgement from the current connection.
	 * Acceptance updates the capability flag and nothing else.
	 */
	public static void acceptAck(Message message) throws IOException {
		if (message == null || message.reader() == null) {
			throw new IOException("missing diagnostics acknowledgement");
		}
		synchronized (LOCK) {
			// Checked under the lock so a reset between the check and the assignment cannot revive
			// capability.
			if (message.connEpoch != epoch) {
				throw new IOException("diagnostics acknowledgement from an older connection");
			}
			// Exactly version(1) plus capability(2) must remain.
			if (message.reader().available() != 3) {
				throw new IOException("invalid diagnostics acknowledgement length");
			}
			int affirmedVersion = message.reader().readUnsignedByte();
			int affirmedCapability = message.reader().readUnsignedShort();
			if (affirmedVersion != VERSION || affirmedCapability != CAP_DIAG_V1
					|| message.reader().available() != 0) {
				throw new IOException("invalid diagnostics acknowledgement");
			}
			// A malformed duplicate does not reach this assignment.
			capability = true;
		}
	}

	public static boolean capability() {
		synchronized (LOCK) { return capability; }
	}

	/**
	 * Subordinate-0x76 dispatch. Invalid or stale bodies are ignored.
	 */
	public static void onChannel(Message message) {
		try {
			if (message == null || message.reader() == null) return;
			synchronized (LOCK) {
				// A message stamped before the last reset carries an older epoch and is ignored.
				if (message.connEpoch != epoch) return;
				int operation = message.reader().readUnsignedByte();
				if (operation == KIND_SESSION) readSession(message);
				else if (operation == KIND_RESULT) readResult(message);
			}
		} catch (Throwable ignored) {
		}
	}

	private static void readSession(Message message) throws IOException {
		// The kind byte has already been consumed by onChannel, so exactly 13 bytes must remain.
		if (message.reader().available() != SESSION_BODY - 1) {
			throw new IOException("invalid diagnostics SESSION length");
		}
		int affirmedVersion = message.reader().readUnsignedByte();
		int newCharId = message.reader().readInt();
		long newSessionId = message.reader().readLong();
		if (affirmedVersion != VERSION || newCharId < 0 || message.reader().available() != 0) {
			throw new IOException("invalid diagnostics SESSION body");
		}
		// Assign only after the complete body has been accepted.
		charId = newCharId;
		sessionId = newSessionId;
		DiagTrace.crumb("diag.session");
	}

	private static void readResult(Message message) throws IOException {
		// The kind byte was read by onChannel, so at least 11 header bytes must remain before the
		// id.
		if (message.reader().available() < RESULT_HEAD - 1) {
			throw new IOException("short diagnostics RESULT");
		}
		int affirmedVersion = message.reader().readUnsignedByte();
		int boundCharId = message.reader().readInt();
		int requestId = message.reader().readInt();
		int status = message.reader().readUnsignedByte();
		int idLength = message.reader().readUnsignedByte();
		if (affirmedVersion != VERSION || status < STATUS_OK || status > STATUS_STORE_FAILED
				|| idLength != message.reader().available()) {
			throw new IOException("invalid diagnostics RESULT body");
		}
		StringBuffer id = new StringBuffer(idLength);
		for (int i = 0; i < idLength; i++) {
			// Each id byte becomes one char in the range 0..255; no multibyte decoding is done.
			id.append((char) (message.reader().readUnsignedByte() & 0xFF));
		}
		// Correlate only a complete body that names the identity and request pending now.
		if (requestId != pendingRequestId || boundCharId != pendingCharId) return;
		resultAvailable = true;
		resultStatus = status;
		resultRequestId = requestId;
		resultId = id.toString();
		// Clearing the pending pair makes a second RESULT for the same request be ignored.
		pendingRequestId = -1;
		pendingCharId = -1;
	}

	public static boolean hasResult() {
		synchronized (LOCK) { return resultAvailable; }
	}

	public static int resultStatus() {
		synchronized (LOCK) { return resultStatus; }
	}

	public static int resultRequestId() {
		synchronized (LOCK) { return resultRequestId; }
	}

	public static String resultId() {
		synchronized (LOCK) { return resultId; }
	}

	public static void clearResult() {
		synchronized (LOCK) { clearResultLocked(); }
	}

	private static void clearResultLocked() {
		resultAvailable = false;
		resultStatus = STATUS_OK;
		resultRequestId = -1;
		resultId = "";
	}

	/**
	 * Records the pending request and clears any earlier result.
	 */
	static void beginRequest(int requestId, int forCharId) {
		synchronized (LOCK) {
			pendingRequestId = requestId;
			pendingCharId = forCharId;
			// Clearing here means hasResult reports only an answer to this request.
			clearResultLocked();
		}
	}

	static int pendingRequestId() {
		synchronized (LOCK) { return pendingRequestId; }
	}

	public static int charId() { synchronized (LOCK) { return charId; } }
	public static long sessionId() { synchronized (LOCK) { return sessionId; } }

	/** Monotonic, unsynchronised connection generation for message invalidation. */
	public static int epoch() { return epoch; }

	/**
	 * Pure pre-send serialization. Returns the unframed body, or null when any
	 * limit is exceeded or writing fails.
	 */
	static byte[] encodeReport(int charId, long sessionId, int requestId,
			long clientNowMs, int surface, byte[] client, byte[] host) {
		byte[] clientPart = client == null ? EMPTY : client;
		byte[] hostPart = host == null ? EMPTY : host;
		// 31 is the fixed header: kind, version, charId, sessionId, requestId, clientNowMs,
		// surface and two length shorts (1+1+4+8+4+8+1+2+2). With 100 client and 20 host bytes the
		// body is 151.
		int bodyLength = 31 + clientPart.length + hostPart.length;
		if (clientPart.length > MAX_CLIENT || hostPart.length > MAX_HOST
				|| bodyLength > MAX_FRAME) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(bodyLength);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(KIND_REPORT);
			out.writeByte(VERSION);
			out.writeInt(charId);
			out.writeLong(sessionId);
			out.writeInt(requestId);
			out.writeLong(clientNowMs);
			out.writeByte(surface);
			// Lengths are written as shorts; the part limits keep them below 65536.
			out.writeShort(clientPart.length);
			out.write(clientPart, 0, clientPart.length);
			out.writeShort(hostPart.length);
			out.write(hostPart, 0, hostPart.length);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException recoverable) {
			return null;
		} catch (Throwable contained) {
			return null;
		}
	}

	/**
	 * Frames one already-bounded body on the diagnostics channel.
	 */
	static boolean sendReport(ISession session, byte[] reportBody) {
		// Rechecks the frame limit because the body may come from somewhere other than
		// encodeReport.
		if (session == null || reportBody == null || reportBody.length > MAX_FRAME) return false;
		Message message = null;
		try {
			message = new Message(CHANNEL_OUTER);
			message.writer().writeByte(CHANNEL_SUB);
			message.writer().write(reportBody, 0, reportBody.length);
			session.sendMessage(message);
			return true;
		} catch (Throwable contained) {
			return false;
		} finally {
			if (message != null) message.close();
		}
	}

	/**
	 * Drops every result and bound identity and advances the epoch.
	 */
	public static void reset() {
		try {
			synchronized (LOCK) {
				probeQueued = false;
				capability = false;
				charId = -1;
				sessionId = 0;
				pendingRequestId = -1;
				pendingCharId = -1;
				// If reset wins the race, no old RESULT can remain correlatable.
				clearResultLocked();
				// Advancing the epoch last, after all state is cleared, lets any message with the
				// earlier epoch be discarded.
				epoch++;
				Runnable boundary = resetBoundary;
				if (boundary != null) boundary.run();
				// Runs while still holding LOCK, so the boundary and DiagSend see the cleared
				// state atomically with the epoch change.
				DiagSend.resetLocked();
			}
		} catch (Throwable ignored) {
		}
	}

	static Runnable resetBoundary;
	private static final byte[] EMPTY = new byte[0];

	static final Object LOCK = new Object();
}
