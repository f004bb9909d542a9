/*
 * Keeps the diagnostics channel state for one connection and encodes and decodes its messages. A
 * capability probe is sent once per reset, and a matching acknowledgement turns the capability on.
 * After that, inbound channel messages bind a character and session id (SESSION) or deliver the
 * outcome of the request registered by beginRequest (RESULT). Outbound reports are built by
 * encodeReport and sent by sendReport. All mutable state is guarded by LOCK. Every reset clears it
 * and bumps epoch, so messages stamped with an earlier connection epoch are dropped.
 */
package s1;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** DIAG wire codecs and channel state. */
public final class DiagWire {
    public static final int VERSION = 1;
    public static final int CAP_DIAG_V1 = 1;
    public static final byte CAPS_OUTER = -29;
    public static final byte CAPS_SUB = 4;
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

    public static final int MAX_CLIENT = 16 * 1024;
    public static final int MAX_HOST = 4 * 1024;
    /**
     * Equals the largest report encodeReport accepts: a 31-byte fixed header (1+1+4+8+4+8+1+2+2)
     * plus MAX_CLIENT 16384 plus MAX_HOST 4096 gives 20511.
     */
    public static final int MAX_FRAME = 20511;
    /**
     * Kind byte, version byte, int char id and long session id give 14 bytes; the kind is consumed
     * before readSession, so 13 remain.
     */
    private static final int SESSION_BODY = 14;
    /**
     * Kind, version, two ints, status and id length give 12 bytes; 11 remain after the kind byte.
     */
    private static final int RESULT_HEAD = 12;
    private static final byte[] EMPTY = new byte[0];

    static final Object LOCK = new Object();
    private static boolean probeQueued;
    private static boolean capability;
    private static int charId = -1;
    private static long sessionId;
    /**
     * Volatile so epoch() can read it without taking LOCK; only reset changes it, always under
     * LOCK.
     */
    private static volatile int epoch;
    private static int pendingRequestId = -1;
    private static int pendingCharId = -1;
    private static boolean resultAvailable;
    private static int resultStatus;
    private static int resultRequestId = -1;
    private static String resultId = "";
    /**
     * Runs inside reset while LOCK is held, after the state is cleared and the epoch bumped.
     */
    static Runnable resetBoundary;

    private DiagWire() {
    }

    public static boolean sendProbe(ISession host) {
        if (host == null)
            return false;
        Message probe = null;
        try {
            synchronized (LOCK) {
                // Allows only one probe between resets; a second call returns false without
                // sending.
                if (probeQueued)
                    return false;
                probe = new Message(CAPS_OUTER);
                probe.writer().writeByte(CAPS_SUB);
                probe.writer().writeByte(1);
                probe.writer().writeShort(CAP_DIAG_V1);
                host.sendMessage(probe);
                // Set only after sendMessage returns, so a send that throws leaves the flag clear
                // and a later call can retry.
                probeQueued = true;
                return true;
            }
        } catch (Throwable t) {
            return false;
        } finally {
            // Runs on every path, including the early false return, once a Message has been
            // created.
            if (probe != null)
                probe.close();
        }
    }

    public static void acceptAck(Message message) throws IOException {
        if (message == null || message.reader() == null)
            throw new IOException("missing diagnostics acknowledgement");
        synchronized (LOCK) {
            // Acknowledgements stamped before the last reset are refused, so a late reply cannot
            // enable the capability on a new connection.
            if (message.connEpoch != epoch)
                throw new IOException("diagnostics acknowledgement from an older connection");
            // Body must be exactly one version byte plus a two-byte capability mask.
            if (message.reader().available() != 3)
                throw new IOException("invalid diagnostics acknowledgement length");
            int version = message.reader().readUnsignedByte();
            int bits = message.reader().readUnsignedShort();
            if (version != 1 || bits != CAP_DIAG_V1 || message.reader().available() != 0)
                throw new IOException("invalid diagnostics acknowledgement");
            capability = true;
        }
    }

    public static boolean capability() {
        synchronized (LOCK) {
            return capability;
        }
    }

    public static void onChannel(Message message) {
        try {
            if (message == null || message.reader() == null)
                return;
            synchronized (LOCK) {
                // Messages from an earlier epoch are dropped silently; any malformed body throws
                // and is swallowed by the catch below, so bad input never reaches the caller.
                if (message.connEpoch != epoch)
                    return;
                int kind = message.reader().readUnsignedByte();
                // Only SESSION and RESULT are handled inbound; other kinds, including REPORT, are
                // ignored.
                if (kind == KIND_SESSION)
                    readSession(message);
                else if (kind == KIND_RESULT)
                    readResult(message);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void readSession(Message message) throws IOException {
        if (message.reader().available() != SESSION_BODY - 1)
            throw new IOException("invalid diagnostics SESSION length");
        int version = message.reader().readUnsignedByte();
        int boundCharId = message.reader().readInt();
        long boundSessionId = message.reader().readLong();
        // A negative char id is rejected, so charId stays at -1 ("unbound") or holds a real id.
        if (version != 1 || boundCharId < 0 || message.reader().available() != 0)
            throw new IOException("invalid diagnostics SESSION body");
        charId = boundCharId;
        sessionId = boundSessionId;
        DiagTrace.crumb("diag.session");
    }

    private static void readResult(Message message) throws IOException {
        if (message.reader().available() < RESULT_HEAD - 1)
            throw new IOException("short diagnostics RESULT");
        int version = message.reader().readUnsignedByte();
        int resultFor = message.reader().readInt();
        int request = message.reader().readInt();
        int status = message.reader().readUnsignedByte();
        int idLength = message.reader().readUnsignedByte();
        // The id length byte must equal exactly the bytes left, so trailing or missing bytes
        // reject the message.
        if (version != 1 || status < STATUS_OK || status > STATUS_STORE_FAILED
                || idLength != message.reader().available())
            throw new IOException("invalid diagnostics RESULT body");
        StringBuffer id = new StringBuffer(idLength);
        // Each byte becomes one char in the range 0–255. The id is read before the match check so
        // that the whole body is validated either way.
        for (int i = 0; i < idLength; i++)
            id.append((char) (message.reader().readUnsignedByte() & 0xff));
        // Results for any other request or character are discarded. Example: after beginRequest(7,
        // 42), a RESULT for char 42 with request 7 is stored and clears the pending pair, so a
        // repeated copy of it no longer matches.
        if (request != pendingRequestId || resultFor != pendingCharId)
            return;
        resultAvailable = true;
        resultStatus = status;
        resultRequestId = request;
        resultId = id.toString();
        pendingRequestId = -1;
        pendingCharId = -1;
    }

    public static boolean hasResult() {
        synchronized (LOCK) {
            return resultAvailable;
        }
    }

    public static int resultStatus() {
        synchronized (LOCK) {
            return resultStatus;
        }
    }

    public static int resultRequestId() {
        synchronized (LOCK) {
            return resultRequestId;
        }
    }

    public static String resultId() {
        synchronized (LOCK) {
            return resultId;
        }
    }

    public static void clearResult() {
        synchronized (LOCK) {
            clearResultLocked();
        }
    }

    private static void clearResultLocked() {
        resultAvailable = false;
        resultStatus = STATUS_OK;
        resultRequestId = -1;
        resultId = "";
    }

    static void beginRequest(int requestId, int forCharId) {
        synchronized (LOCK) {
            pendingRequestId = requestId;
            pendingCharId = forCharId;
            // Drops any earlier result, so hasResult stays false until a RESULT matching this
            // request arrives.
            clearResultLocked();
        }
    }

    static int pendingRequestId() {
        synchronized (LOCK) {
            return pendingRequestId;
        }
    }

    public static int charId() {
        synchronized (LOCK) {
            return charId;
        }
    }

    public static long sessionId() {
        synchronized (LOCK) {
            return sessionId;
        }
    }

    public static int epoch() {
        return epoch;
    }

    static byte[] encodeReport(int reportCharId, long reportSessionId, int requestId, long clientNowMs, int surface,
            byte[] client, byte[] host) {
        // A null payload is encoded as a zero-length section.
        byte[] clientPart = client == null ? EMPTY : client;
        byte[] hostPart = host == null ? EMPTY : host;
        int total = 1 + 1 + 4 + 8 + 4 + 8 + 1 + 2 + clientPart.length + 2 + hostPart.length;
        // The totals are checked before allocating. Each section length fits in the unsigned short
        // written below, since MAX_CLIENT is 16384.
        if (clientPart.length > MAX_CLIENT || hostPart.length > MAX_HOST || total > MAX_FRAME)
            return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(total);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(KIND_REPORT);
            out.writeByte(VERSION);
            out.writeInt(reportCharId);
            out.writeLong(reportSessionId);
            out.writeInt(requestId);
            out.writeLong(clientNowMs);
            out.writeByte(surface);
            out.writeShort(clientPart.length);
            out.write(clientPart, 0, clientPart.length);
            out.writeShort(hostPart.length);
            out.write(hostPart, 0, hostPart.length);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException impossible) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    static boolean sendReport(ISession host, byte[] body) {
        // body is expected to be a frame from encodeReport, whose first byte is the kind; it is
        // appended unchanged after the channel sub-code.
        if (host == null || body == null || body.length > MAX_FRAME)
            return false;
        Message message = null;
        try {
            message = new Message(CHANNEL_OUTER);
            message.writer().writeByte(CHANNEL_SUB);
            message.writer().write(body, 0, body.length);
            host.sendMessage(message);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (message != null)
                message.close();
        }
    }

    public static void reset() {
        try {
            synchronized (LOCK) {
                probeQueued = false;
                capability = false;
                charId = -1;
                sessionId = 0L;
                pendingRequestId = -1;
                pendingCharId = -1;
                clearResultLocked();
                // Bumping the epoch makes acceptAck and onChannel drop every message stamped
                // before this reset.
                epoch++;
                Runnable boundary = resetBoundary;
                // Called while LOCK is held. If the boundary throws, the catch below swallows it
                // and DiagSend.resetLocked is not reached.
                if (boundary != null)
                    boundary.run();
                DiagSend.resetLocked();
            }
        } catch (Throwable ignored) {
        }
    }
}
