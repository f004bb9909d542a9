/*
 * Keeps all protocol state in static fields shared by every caller. sendProbe queues at most one
 * probe per reset, and acceptAcknowledgement marks the capability accepted. query and sendClaim
 * bind the character id that later results must match. Incoming bodies pass through onGameplay or
 * onResult into readResult, which stores a result only after every check passes; failures clear
 * the result, mostly flag protocolError, and throw IOException. reset clears everything and
 * increments sessionEpoch.
 */
package s2;

import java.io.IOException;

/**
 * Client side of the cave claim protocol: capability probe, query and
 * claim requests, and validation of the result body.
 */
public final class CaveClaimWire {
	public static final byte CAPS_OUTER = -29;
	public static final byte CAPS_SUB = 3;
	public static final byte RESULT_OUTER = -30;
	public static final byte GAMEPLAY_SUB = 116;

	/**
	 * Kinds 0 and 1 are sent; onGameplay accepts all three but parses only kind 2.
	 */
	public static final int KIND_QUERY = 0;
	public static final int KIND_CLAIM = 1;
	public static final int KIND_RESULT = 2;
	public static final int VERSION = 1;
	public static final int CAP_CAVE_CLAIM_V1 = 1;

	/**
	 * readResult allows generation 0 only for NONE and REJECTED, and NONE must carry 0.
	 */
	public static final int OUTCOME_NONE = 0;
	public static final int OUTCOME_PENDING = 1;
	public static final int OUTCOME_COMMITTED = 2;
	public static final int OUTCOME_ALREADY_COMMITTED = 3;
	public static final int OUTCOME_FULL_BAG = 4;
	public static final int OUTCOME_REJECTED = 5;

	/**
	 * Probe body: version byte plus a 2-byte capability. Result body: kind, version, 4-byte id,
	 * 8-byte generation, outcome, 2-byte item, 4-byte quantity, totalling 21.
	 */
	private static final int CAPS_BODY = 3;
	private static final int RESULT_BODY = 21;

	/**
	 * Set only after sendMessage returns without throwing, so a failed send can be retried;
	 * cleared only by reset.
	 */
	private static boolean probeQueued;
	private static boolean acknowledged;
	private static int sessionEpoch;
	/**
	 * At -1 every result is refused, since readResult first rejects negative ids.
	 */
	private static int boundCharacterId = -1;

	private static boolean resultAvailable;
	private static long resultGeneration = -1L;
	private static int resultOutcome;
	private static int resultItemId = -1;
	private static int resultQuantity;
	private static boolean protocolError;

	private CaveClaimWire() {}

	public static boolean sendProbe(ISession session) {
		if (session == null || probeQueued) return false;
		Message m = null;
		try {
			m = new Message(CAPS_OUTER);
			m.writer().writeByte(CAPS_SUB);
			m.writer().writeByte(VERSION);
			m.writer().writeShort(CAP_CAVE_CLAIM_V1);
			session.sendMessage(m);
			probeQueued = true;
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (m != null) m.close();
		}
	}

	public static boolean query(ISession session, int characterId) {
		// Clearing and binding happen before validation, so even a call with a null session drops
		// the stored result and rebinds.
		clearResult();
		protocolError = false;
		bindCharacter(characterId);
		if (session == null || characterId < 0) return false;
		Message m = null;
		try {
			m = new Message(RESULT_OUTER);
			m.writer().writeByte(GAMEPLAY_SUB);
			m.writer().writeByte(KIND_QUERY);
			m.writer().writeByte(VERSION);
			m.writer().writeInt(characterId);
			session.sendMessage(m);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (m != null) m.close();
		}
	}

	public static boolean sendClaim(ISession session, int characterId, long generation) {
		// Validation comes first, so bad input changes no state; unlike query, the stored result
		// and protocolError are kept.
		if (session == null || characterId < 0 || generation < 0L) return false;
		bindCharacter(characterId);
		Message m = null;
		try {
			m = new Message(RESULT_OUTER);
			m.writer().writeByte(GAMEPLAY_SUB);
			m.writer().writeByte(KIND_CLAIM);
			m.writer().writeByte(VERSION);
			m.writer().writeInt(characterId);
			m.writer().writeLong(generation);
			session.sendMessage(m);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (m != null) m.close();
		}
	}

	public static void acceptAcknowledgement(Message message)
			throws IOException {
		// The body must be exactly the 3 bytes; a failure here leaves acknowledged and
		// protocolError untouched.
		if (message == null || message.reader() == null
				|| message.reader().available() != CAPS_BODY) {
			throw new IOException("invalid cave claim acknowledgement length");
		}
		int version = message.reader().readUnsignedByte();
		int capabilities = message.reader().readUnsignedShort();
		if (version != VERSION || capabilities != CAP_CAVE_CLAIM_V1
				|| message.reader().available() != 0) {
			throw new IOException("invalid cave claim acknowledgement");
		}
		acknowledged = true;
	}

	public static void onGameplay(Message message) throws IOException {
		if (message == null || message.reader() == null
				|| message.reader().available() < 1) {
			clearResult();
			noteProtocolError("empty gameplay body",
					message == null || message.reader() == null
					? -1 : message.reader().available());
			throw new IOException("empty cave claim body");
		}
		int kind = message.reader().readUnsignedByte();
		if (kind != KIND_RESULT && kind != KIND_QUERY
				&& kind != KIND_CLAIM) {
			clearResult();
			noteProtocolError("unknown kind", kind);
			throw new IOException("unknown cave claim kind");
		}
		// Query and claim kinds return with their remaining bytes unread.
		if (kind != KIND_RESULT) return;
		readResult(message);
	}

	public static void onResult(Message message) throws IOException {
		// Checking all 21 bytes up front guarantees the 20 that readResult demands after the kind
		// byte.
		if (message == null || message.reader() == null
				|| message.reader().available() != RESULT_BODY) {
			clearResult();
			noteProtocolError("bad result length",
					message == null || message.reader() == null
					? -1 : message.reader().available());
			throw new IOException("invalid cave claim result length");
		}
		int kind = message.reader().readUnsignedByte();
		if (kind != KIND_RESULT) {
			clearResult();
			noteProtocolError("wrong result kind", kind);
			throw new IOException("not a cave claim result body");
		}
		readResult(message);
	}

	private static void readResult(Message message) throws IOException {
		if (message.reader().available() != RESULT_BODY - 1) {
			clearResult();
			noteProtocolError("bad result length",
					message.reader().available());
			throw new IOException("invalid cave claim result length");
		}
		int version = message.reader().readUnsignedByte();
		int characterId = message.reader().readInt();
		long generation = message.reader().readLong();
		int outcome = message.reader().readUnsignedByte();
		// The item id is read signed, so values from 32768 up turn negative and fail below.
		int itemId = message.reader().readShort();
		int quantity = message.reader().readInt();
		if (version != VERSION || message.reader().available() != 0) {
			clearResult();
			noteProtocolError("unsupported version", version);
			throw new IOException("unsupported cave claim result body");
		}
		if (characterId < 0 || generation < 0L
				|| itemId < 0 || quantity < 0) {
			clearResult();
			noteProtocolError("negative field", outcome);
			throw new IOException("negative field in cave claim result");
		}
		// A mismatch clears the result but does not set protocolError.
		if (characterId != boundCharacterId) {
			clearResult();
			throw new IOException("cave claim result for another character");
		}
		boolean zeroGenerationAllowed = outcome == OUTCOME_NONE
				|| outcome == OUTCOME_REJECTED;
		// COMMITTED with generation 0 fails, as does NONE with generation 5; REJECTED with 0
		// passes.
		if (outcome < OUTCOME_NONE || outcome > OUTCOME_REJECTED
				|| (generation == 0L && !zeroGenerationAllowed)
				|| (outcome == OUTCOME_NONE && generation != 0L)) {
			clearResult();
			noteProtocolError("bad status/generation pair", outcome);
			throw new IOException("invalid cave claim status/generation pair");
		}
		resultGeneration = generation;
		resultOutcome = outcome;
		resultItemId = itemId;
		resultQuantity = quantity;
		// The flag is set only after every field is stored.
		resultAvailable = true;
	}

	private static void noteProtocolError(String what, int value) {
		protocolError = true;
		SessionTrace.record("AUTO CAVE CLAIM PROTOCOL ERROR "
				+ what + "=" + value);
	}

	public static boolean hasProtocolError() {
		return protocolError;
	}

	public static boolean isAcknowledged() {
		return acknowledged;
	}

	public static boolean hasResult() {
		return resultAvailable;
	}

	public static long resultGeneration() {
		return resultGeneration;
	}

	public static int resultOutcome() {
		return resultOutcome;
	}

	public static int resultItemId() {
		return resultItemId;
	}

	public static int resultQuantity() {
		return resultQuantity;
	}

	/**
	 * Leaves protocolError and the bound character unchanged.
	 */
	public static void clearResult() {
		resultAvailable = false;
		resultGeneration = -1L;
		resultOutcome = OUTCOME_NONE;
		resultItemId = -1;
		resultQuantity = 0;
	}

	public static void reset() {
		probeQueued = false;
		acknowledged = false;
		boundCharacterId = -1;
		protocolError = false;
		clearResult();
		// The int counter wraps on overflow.
		sessionEpoch++;
	}

	public static int sessionEpoch() {
		return sessionEpoch;
	}

	private static void bindCharacter(int characterId) {
		boundCharacterId = characterId;
	}
}
