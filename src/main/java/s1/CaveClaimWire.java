/*
 * Builds and parses the cave-claim messages exchanged over an ISession, keeping all state in
 * static fields shared by every caller. sendProbe announces the capability once per reset, and
 * acceptAcknowledgement records the server's matching reply. query and sendClaim bind a character
 * id and send requests. onGameplay and onResult validate an incoming result and, only if every
 * check passes, store it for polling through the getters. Any failed check clears the stored
 * result and throws IOException. reset returns to the unprobed, unbound state and advances
 * sessionEpoch.
 */
package s1;

import java.io.IOException;

public final class CaveClaimWire {
    public static final byte CAPS_OUTER = -29;
    public static final byte CAPS_SUB = 3;
    public static final byte RESULT_OUTER = -30;
    public static final byte GAMEPLAY_SUB = 116;
    public static final int KIND_QUERY = 0;
    public static final int KIND_CLAIM = 1;
    public static final int KIND_RESULT = 2;
    public static final int VERSION = 1;
    public static final int CAP_CAVE_CLAIM_V1 = 1;

    public static final int OUTCOME_NONE = 0;
    public static final int OUTCOME_PENDING = 1;
    public static final int OUTCOME_COMMITTED = 2;
    public static final int OUTCOME_ALREADY_COMMITTED = 3;
    public static final int OUTCOME_FULL_BAG = 4;
    public static final int OUTCOME_REJECTED = 5;

    /**
     * Exact byte counts after the outer header: the acknowledgement is version (1) plus flags (2)
     * = 3. The result is kind 1 + version 1 + character 4 + generation 8 + outcome 1 + item 2 +
     * quantity 4 = 21.
     */
    private static final int CAPS_BODY = 3;
    private static final int RESULT_BODY = 21;

    /**
     * Blocks repeat probes until reset clears it.
     */
    private static boolean probeQueued;
    private static boolean acknowledged;
    /**
     * Only ever incremented, so a caller can save it and compare later to see whether reset ran in
     * between.
     */
    private static int sessionEpoch;
    /**
     * Starts at -1; readResult rejects negative character ids, so no result is stored until a
     * non-negative id is bound.
     */
    private static int boundCharacterId = -1;
    private static boolean resultAvailable;
    /**
     * -1 here and in resultItemId means no result is held; clearResult restores these values.
     */
    private static long resultGeneration = -1;
    private static int resultOutcome;
    private static int resultItemId = -1;
    private static int resultQuantity;
    private static boolean protocolError;

    private CaveClaimWire() {
    }

    public static boolean sendProbe(ISession session) {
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
            // Set only after sendMessage returns, so a send that throws IOException leaves a retry
            // possible.
            probeQueued = true;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (message != null) {
                message.close();
            }
        }
    }

    /**
     * Clears the stored result and protocolError and binds the id before validating, so even a
     * rejected call discards the previous result and rebinds, to -1 for a negative id.
     */
    public static boolean query(ISession session, int characterId) {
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
        } catch (IOException e) {
            return false;
        } finally {
            if (message != null) {
                message.close();
            }
        }
    }

    /**
     * Validates first and binds only on valid input; unlike query it leaves any stored result in
     * place.
     */
    public static boolean sendClaim(ISession session, int characterId, long serverGeneration) {
        if (session == null || characterId < 0 || serverGeneration < 0) {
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
            message.writer().writeLong(serverGeneration);
            session.sendMessage(message);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (message != null) {
                message.close();
            }
        }
    }

    /**
     * The body must be exactly 3 bytes with version 1 and flags equal to CAP_CAVE_CLAIM_V1; a
     * failure throws without clearing an earlier acknowledgement.
     */
    public static void acceptAcknowledgement(Message message) throws IOException {
        if (message == null || message.reader() == null || message.reader().available() != CAPS_BODY) {
            throw new IOException("invalid cave claim acknowledgement length");
        }
        int version = message.reader().readUnsignedByte();
        int flags = message.reader().readUnsignedShort();
        if (version != VERSION || flags != CAP_CAVE_CLAIM_V1 || message.reader().available() != 0) {
            throw new IOException("invalid cave claim acknowledgement");
        }
        acknowledged = true;
    }

    /**
     * Accepts any body with at least a kind byte; a result kind is passed to readResult, which
     * then demands exactly 20 more bytes.
     */
    public static void onGameplay(Message message) throws IOException {
        if (message == null || message.reader() == null || message.reader().available() < 1) {
            clearResult();
            noteProtocolError("empty gameplay body", message == null || message.reader() == null
                    ? -1 : message.reader().available());
            throw new IOException("empty cave claim body");
        }
        int kind = message.reader().readUnsignedByte();
        if (kind == KIND_RESULT) {
            readResult(message);
        } else if (kind != KIND_QUERY && kind != KIND_CLAIM) {
            clearResult();
            noteProtocolError("unknown kind", kind);
            throw new IOException("unknown cave claim kind");
        }
    }

    /**
     * Stricter entry than onGameplay: the whole body must be 21 bytes and begin with the result
     * kind.
     */
    public static void onResult(Message message) throws IOException {
        if (message == null || message.reader() == null || message.reader().available() != RESULT_BODY) {
            clearResult();
            noteProtocolError("bad result length", message == null || message.reader() == null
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

    /**
     * Reads all fields before validating, then checks version, trailing bytes, signs, the bound
     * character and the outcome/generation pairing, in that order.
     */
    private static void readResult(Message message) throws IOException {
        if (message.reader().available() != RESULT_BODY - 1) {
            clearResult();
            noteProtocolError("bad result length", message.reader().available());
            throw new IOException("invalid cave claim result length");
        }
        int version = message.reader().readUnsignedByte();
        int characterId = message.reader().readInt();
        long generation = message.reader().readLong();
        int outcome = message.reader().readUnsignedByte();
        // Read as a signed short, so item ids above 32767 arrive negative and fail the sign check
        // below.
        int itemId = message.reader().readShort();
        int quantity = message.reader().readInt();
        if (version != VERSION || message.reader().available() != 0) {
            clearResult();
            noteProtocolError("unsupported version", version);
            throw new IOException("unsupported cave claim result body");
        }
        if (characterId < 0 || generation < 0 || itemId < 0 || quantity < 0) {
            clearResult();
            noteProtocolError("negative field", outcome);
            throw new IOException("negative field in cave claim result");
        }
        // A result for another character is dropped without setting protocolError.
        if (characterId != boundCharacterId) {
            clearResult();
            throw new IOException("cave claim result for another character");
        }
        // Generation 0 is allowed only with NONE or REJECTED, and NONE requires 0: COMMITTED with
        // 0 fails, NONE with 7 fails, and REJECTED passes with either.
        boolean unknown = outcome == OUTCOME_NONE || outcome == OUTCOME_REJECTED;
        if (outcome < OUTCOME_NONE || outcome > OUTCOME_REJECTED
                || (generation == 0 && !unknown) || (outcome == OUTCOME_NONE && generation != 0)) {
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

    private static void noteProtocolError(String what, int value) {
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

    public static void clearResult() {
        resultAvailable = false;
        resultGeneration = -1;
        resultOutcome = OUTCOME_NONE;
        resultItemId = -1;
        resultQuantity = 0;
    }

    /**
     * Clears everything except sessionEpoch, which is advanced.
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

    private static void bindCharacter(int characterId) {
        boundCharacterId = characterId;
    }
}
