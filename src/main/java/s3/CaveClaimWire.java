/*
 * Builds outgoing cave-claim frames and validates incoming ones, keeping connection and result
 * state in static fields. sendProbe writes a version and capability mask, and
 * acceptAcknowledgement checks the three-byte reply. query and sendClaim write kind 0 or 1 frames
 * and bind a character id. onGameplay and onResult pass kind 2 bodies to readResult, which stores
 * a result only when it parses fully and names that bound id. Each rejected result or gameplay
 * frame clears the stored result before throwing, and reset wipes all state and advances
 * sessionEpoch.
 */
package s3;

import java.io.IOException;

public final class CaveClaimWire {

	public static final byte CAPS_OUTER = -29;
	public static final byte CAPS_SUB = 3;
	public static final byte RESULT_OUTER = -30;

	// Sub-route for cave claim frames; the kind byte tells query, claim and result apart.
	public static final byte GAMEPLAY_SUB = 116;

	public static final int KIND_QUERY = 0;
	public static final int KIND_CLAIM = 1;
	public static final int KIND_RESULT = 2;

	public static final int VERSION = 1;
	public static final int CAP_CAVE_CLAIM_V1 = 1 << 0;

	public static final int OUTCOME_NONE = 0;
	public static final int OUTCOME_PENDING = 1;
	public static final int OUTCOME_COMMITTED = 2;
	public static final int OUTCOME_ALREADY_COMMITTED = 3;
	public static final int OUTCOME_FULL_BAG = 4;
	public static final int OUTCOME_REJECTED = 5;

	/**
	 * CAPS_BODY is a version byte plus a two-byte mask; RESULT_BODY is the kind byte plus 20
	 * bytes: version 1, character id 4, generation 8, outcome 1, item id 2, quantity 4.
	 */
	private static final int CAPS_BODY = 3;
	private static final int RESULT_BODY = 21;

	/**
	 * Stays true after a successful send, so later probes return false until reset.
	 */
	private static boolean probeQueued;
	private static boolean acknowledged;
	/**
	 * Only grows, once per reset, so a holder of an older value can tell state was wiped.
	 */
	private static int sessionEpoch;
	/**
	 * -1 matches no stored result, because readResult rejects negative character ids before
	 * comparing.
	 */
	private static int boundCharacterId = -1;

	private static boolean resultAvailable;
	/**
	 * Last validated result; clearResult restores -1, OUTCOME_NONE, -1 and 0.
	 */
	private static long resultGeneration = -1L;
	private static int resultOutcome;
	private static int resultItemId = -1;
	private static int resultQuantity;
	private static boolean protocolError;

	private CaveClaimWire() {
	}

	/**
	 * probeQueued is set only after sendMessage returns, so an IOException leaves a retry
	 * possible; finally closes any created message on every path.
	 */
	public static boolean sendProbe(final ISession session) {
		if (session == null || probeQueued) {
			return false;
		}
		Message message = null;
		try {
			message = new Message(CAPS_OUTER);
			message.writer().writeByte(CAPS_SUB);
			message.writer().writeByte(VERSION);
			message.writer().writeShort(CAP_CAVE_CLAIM_V1);
			session.sendMessage(message);
			probeQueued = true;
			return true;
		} catch (final IOException error) {
			return false;
		} finally {
			if (message != null) {
				message.close();
			}
		}
	}

	/**
	 * Clearing and binding happen before the argument check, so even a failed query drops any
	 * earlier result and binds its id. Body: sub, kind 0, version, int character id.
	 */
	public static boolean query(final ISession session, final int characterId) {
		clearResult();
		protocolError = false;
		bindCharacter(characterId);
		if (session == null || characterId < 0) {
			return false;
		}
		Message message = null;
		try {
			message = new Message(RESULT_OUTER);
			message.writer().writeByte(GAMEPLAY_SUB);
			message.writer().writeByte(KIND_QUERY);
			message.writer().writeByte(VERSION);
			message.writer().writeInt(characterId);
			session.sendMessage(message);
			return true;
		} catch (final IOException error) {
			return false;
		} finally {
			if (message != null) {
				message.close();
			}
		}
	}

	/**
	 * Unlike query, arguments are checked before binding and an earlier result is kept; the
	 * generation follows the query fields as a long.
	 */
	public static boolean sendClaim(final ISession session, final int characterId, final long generation) {
		if (session == null || characterId < 0 || generation < 0L) {
			return false;
		}
		bindCharacter(characterId);
		Message message = null;
		try {
			message = new Message(RESULT_OUTER);
			message.writer().writeByte(GAMEPLAY_SUB);
			message.writer().writeByte(KIND_CLAIM);
			message.writer().writeByte(VERSION);
			message.writer().writeInt(characterId);
			message.writer().writeLong(generation);
			session.sendMessage(message);
			return true;
		} catch (final IOException error) {
			return false;
		} finally {
			if (message != null) {
				message.close();
			}
		}
	}

	/**
	 * Needs exactly three bytes, version 1 and a mask equal to CAP_CAVE_CLAIM_V1, so any extra bit
	 * is refused; only reset clears acknowledged.
	 */
	public static void acceptAcknowledgement(final Message message) throws IOException {
		if (message == null || message.reader() == null || message.reader().available() != CAPS_BODY) {
			throw new IOException("invalid cave claim acknowledgement length");
		}
		final int version = message.reader().readUnsignedByte();
		final int capabilities = message.reader().readUnsignedShort();
		if (version != VERSION || capabilities != CAP_CAVE_CLAIM_V1 || message.reader().available() != 0) {
			throw new IOException("invalid cave claim acknowledgement");
		}
		acknowledged = true;
	}

	/**
	 * Kinds 0 and 1 return without touching state; kind 2 goes to readResult, which then needs
	 * exactly 20 more bytes. An empty body or other kind clears the result, flags an error and
	 * throws.
	 */
	public static void onGameplay(final Message message) throws IOException {
		if (message == null || message.reader() == null || message.reader().available() < 1) {
			clearResult();
			noteProtocolError("empty gameplay body", message == null || message.reader() == null ? -1 : message.reader().available());
			throw new IOException("empty cave claim body");
		}
		final int kind = message.reader().readUnsignedByte();
		if (kind != KIND_RESULT) {
			if (kind == KIND_QUERY || kind == KIND_CLAIM) {
				return;
			}
			clearResult();
			noteProtocolError("unknown kind", kind);
			throw new IOException("unknown cave claim kind");
		}
		readResult(message);
	}

	/**
	 * Stricter than onGameplay: the whole body must be 21 bytes with kind 2.
	 */
	public static void onResult(final Message message) throws IOException {
		if (message == null || message.reader() == null || message.reader().available() != RESULT_BODY) {
			clearResult();
			noteProtocolError("bad result length", message == null || message.reader() == null ? -1 : message.reader().available());
			throw new IOException("invalid cave claim result length");
		}
		final int kind = message.reader().readUnsignedByte();
		if (kind != KIND_RESULT) {
			clearResult();
			noteProtocolError("wrong result kind", kind);
			throw new IOException("not a cave claim result body");
		}
		readResult(message);
	}

	/**
	 * Fields are read in wire order and nothing is stored until every check passes;
	 * resultAvailable is set last.
	 */
	private static void readResult(final Message message) throws IOException {
		if (message.reader().available() != 20) {
			clearResult();
			noteProtocolError("bad result length", message.reader().available());
			throw new IOException("invalid cave claim result length");
		}
		final int version = message.reader().readUnsignedByte();
		final int characterId = message.reader().readInt();
		final long generation = message.reader().readLong();
		final int outcome = message.reader().readUnsignedByte();
		// readShort is signed, so item ids above 32767 arrive negative and fail the check below.
		final int itemId = message.reader().readShort();
		final int quantity = message.reader().readInt();
		if (version != VERSION || message.reader().available() != 0) {
			clearResult();
			noteProtocolError("unsupported version", version);
			throw new IOException("unsupported cave claim result body");
		}
		if (characterId < 0 || generation < 0L || itemId < 0 || quantity < 0) {
			clearResult();
			noteProtocolError("negative field", outcome);
			throw new IOException("negative field in cave claim result");
		}
		// A result for another character clears the result and throws but leaves protocolError
		// unset.
		if (characterId != boundCharacterId) {
			clearResult();
			throw new IOException("cave claim result for another character");
		}
		// Generation 0 is accepted only with OUTCOME_NONE or OUTCOME_REJECTED, and NONE requires
		// it: REJECTED with 0 passes, COMMITTED with 0 fails, NONE with 7 fails, as does any
		// outcome above 5.
		final boolean zeroGenerationAllowed = outcome == OUTCOME_NONE || outcome == OUTCOME_REJECTED;
		if (outcome < OUTCOME_NONE
				|| outcome > OUTCOME_REJECTED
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
		resultAvailable = true;
	}

	/**
	 * Sets the flag hasProtocolError reports and records a trace line such as unknown kind=9;
	 * query and reset clear the flag.
	 */
	private static void noteProtocolError(final String what, final int value) {
		protocolError = true;
		SessionTrace.record("AUTO CAVE CLAIM PROTOCOL ERROR " + what + "=" + value);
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
	 * Leaves protocolError and the bound character untouched.
	 */
	public static void clearResult() {
		resultAvailable = false;
		resultGeneration = -1L;
		resultOutcome = OUTCOME_NONE;
		resultItemId = -1;
		resultQuantity = 0;
	}

	/**
	 * Returns every flag to its starting value so a new probe can be sent, and bumps sessionEpoch.
	 */
	public static void reset() {
		probeQueued = false;
		acknowledged = false;
		boundCharacterId = -1;
		protocolError = false;
		clearResult();
		sessionEpoch++;
	}

	public static int sessionEpoch() {
		return sessionEpoch;
	}

	private static void bindCharacter(final int characterId) {
		boundCharacterId = characterId;
	}
}
