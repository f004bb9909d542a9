package s2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire chẩn đoán: bắt tay capability (0xE3:04) và kênh SESSION/REPORT/RESULT
 * (0xE2:0x76).
 *
 * <p>Mọi trạng thái dưới đây được đọc/ghi dưới khóa {@link #LOCK}.</p>
 */
public final class DiagWire {
    private DiagWire() {}

    // ── bắt tay capability ──
    public static final byte CAPS_OUTER = (byte) 0xE3;
    public static final byte CAPS_SUB   = (byte) 0x04;
    public static final int VERSION = 1, CAP_DIAG_V1 = 1;

    // ── kênh chẩn đoán ──
    public static final byte CHANNEL_OUTER = (byte) 0xE2;
    public static final byte CHANNEL_SUB   = 0x76;
    public static final int KIND_SESSION = 0, KIND_REPORT = 1, KIND_RESULT = 2;
    public static final int SURFACE_J2ME = 0;
    public static final int SURFACE_DESKTOP = 1, SURFACE_ANDROID = 2;
    public static final int STATUS_OK = 0, STATUS_RATE_LIMITED = 1, STATUS_TOO_LARGE = 2,
            STATUS_REJECTED = 3, STATUS_DISABLED = 4, STATUS_BUSY = 5, STATUS_STORE_FAILED = 6;

    // giới hạn phần client, phần host và toàn thân report
    public static final int MAX_CLIENT = 16384;
    public static final int MAX_HOST = 4096;
    /**
     * Worked size: header fields come to 2+4+8+4+8+1+2+2 = 31 bytes, so the largest report body is
     * 31 + 16384 + 4096 = 20511 bytes.
     */
    public static final int MAX_FRAME = 2 + 4 + 8 + 4 + 8 + 1 + 2 + MAX_CLIENT + 2 + MAX_HOST;
    /**
     * Length includes the kind byte, so readSession expects 13 bytes left after kind has been
     * read.
     */
    private static final int SESSION_BODY = 14; // kind+ver+char_id(4B)+session_id(8B)
    /**
     * Minimum RESULT size with an empty id; the id bytes follow and their count must equal idLen
     * exactly.
     */
    private static final int RESULT_HEAD = 12;  // kind+ver+char_id(4B)+request_id(4B)+status+idLen

    private static final byte[] EMPTY = new byte[0];
    static final Object LOCK = new Object();

    private static boolean probeQueued; // lời bắt tay đã gửi trong lượt nối này
    private static boolean capability; // host đã xác nhận đúng version + bit diag
    private static int charId = -1; // đặt bởi SESSION
    private static long sessionId = 0; // đặt bởi SESSION
    private static volatile int epoch = 0; // thế hệ kết nối; tăng trong reset() dưới LOCK
    private static int pendingRequestId = -1; // request đang chờ RESULT
    private static int pendingCharId = -1;
    private static boolean resultAvailable;
    private static int resultStatus = STATUS_OK;
    private static int resultRequestId = -1;
    private static String resultId = "";
    // nếu được đăng ký, chạy trong reset() dưới LOCK
    static Runnable resetBoundary = null;

    // ── gửi probe capability (một lần mỗi lượt nối) ──
    public static boolean sendProbe(ISession s) {
        if (s == null) return false;
        Message m = null;
        try {
            synchronized (LOCK) {
                // Only the first call per connection sends; reset() clears the flag so the next
                // connection probes again.
                if (probeQueued) return false;
                m = new Message(CAPS_OUTER);
                m.writer().writeByte(CAPS_SUB);
                m.writer().writeByte(VERSION);
                m.writer().writeShort(CAP_DIAG_V1);
                s.sendMessage(m);
                // Set only after sendMessage returns, so a failed send leaves the probe eligible
                // to be retried.
                probeQueued = true;
            }
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            // Message is closed on every path, including the early return while a probe is already
            // queued.
            if (m != null) m.close();
        }
    }

    /**
     * Xác nhận bắt tay: chỉ chấp nhận version 1 với đúng bit diag từ kết nối
     * hiện tại; ngược lại ném {@link IOException}.
     */
    public static void acceptAck(Message m) throws IOException {
        if (m == null || m.reader() == null) throw new IOException("missing diagnostics acknowledgement");
        synchronized (LOCK) {
            // Checked under LOCK, so an ack read before reset() cannot set capability for the
            // newer connection.
            if (m.connEpoch != epoch) throw new IOException("diagnostics acknowledgement from an older connection");
            // The ack must be exactly version byte plus 16-bit caps; any trailing or missing byte
            // is rejected before reading.
            if (m.reader().available() != 3) throw new IOException("invalid diagnostics acknowledgement length");
            int version = m.reader().readUnsignedByte();
            int caps = m.reader().readUnsignedShort();
            if (version != VERSION || caps != CAP_DIAG_V1 || m.reader().available() != 0)
                throw new IOException("invalid diagnostics acknowledgement");
            capability = true;
        }
    }

    public static boolean capability() {
        synchronized (LOCK) { return capability; }
    }

    // ── xử lý kênh 0x76; mọi lỗi bị nuốt ──
    public static void onChannel(Message m) {
        try {
            if (m == null || m.reader() == null) return;
            synchronized (LOCK) {
                // gói từ kết nối cũ bị bỏ
                if (m.connEpoch != epoch) return;
                int kind = m.reader().readUnsignedByte();
                if (kind == KIND_SESSION) readSession(m);
                else if (kind == KIND_RESULT) readResult(m);
                // KIND_REPORT gửi về bị bỏ qua
            }
        } catch (Throwable ignore) {}
    }

    private static void readSession(Message m) throws IOException {
        // kind đã đọc; còn ver + char_id(4B) + session_id(8B). char_id âm bị từ chối.
        if (m.reader().available() != SESSION_BODY - 1) throw new IOException("invalid diagnostics SESSION length");
        int version = m.reader().readUnsignedByte();
        int nextCharId = m.reader().readInt();
        long nextSessionId = m.reader().readLong();
        // Fields are validated before assignment, so a bad SESSION never leaves charId and
        // sessionId half updated.
        if (version != VERSION || nextCharId < 0 || m.reader().available() != 0)
            throw new IOException("invalid diagnostics SESSION body");
        charId = nextCharId;
        sessionId = nextSessionId;
        DiagTrace.crumb("diag.session");
    }

    private static void readResult(Message m) throws IOException {
        if (m.reader().available() < RESULT_HEAD - 1) throw new IOException("short diagnostics RESULT");
        int version = m.reader().readUnsignedByte();
        int resultFor = m.reader().readInt();
        int request = m.reader().readInt();
        int status = m.reader().readUnsignedByte();
        int idLength = m.reader().readUnsignedByte();
        // Status above STATUS_STORE_FAILED, or an id length not matching the remaining bytes,
        // rejects the whole RESULT.
        if (version != VERSION || status > STATUS_STORE_FAILED || idLength != m.reader().available())
            throw new IOException("invalid diagnostics RESULT body");
        StringBuffer id = new StringBuffer(idLength);
        // Each byte maps to one char in the range 0 to 255, so the id is read as Latin-1 rather
        // than decoded as UTF-8.
        for (int i = 0; i < idLength; i++) id.append((char) (m.reader().readUnsignedByte() & 0xFF));
        // chỉ nhận kết quả khớp cả request_id lẫn char_id đang chờ
        if (request == pendingRequestId && resultFor == pendingCharId) {
            resultAvailable = true;
            resultStatus = status;
            resultRequestId = request;
            resultId = id.toString();
            pendingRequestId = -1;
            pendingCharId = -1;
        }
    }

    // ── snapshot getter ──
    public static boolean hasResult() { synchronized (LOCK) { return resultAvailable; } }
    public static int resultStatus() { synchronized (LOCK) { return resultStatus; } }
    public static int resultRequestId() { synchronized (LOCK) { return resultRequestId; } }
    public static String resultId() { synchronized (LOCK) { return resultId; } }

    public static void clearResult() { synchronized (LOCK) { clearResultLocked(); } }

    private static void clearResultLocked() {
        resultAvailable = false;
        resultStatus = STATUS_OK;
        resultRequestId = -1;
        resultId = "";
    }

    /** Đăng ký request đang chờ kết quả và xoá kết quả cũ. */
    static void beginRequest(int token, int activeCharId) {
        synchronized (LOCK) {
            pendingRequestId = token;
            pendingCharId = activeCharId;
            // Clearing the old result here keeps a previous request's outcome from being read as
            // the new request's result.
            clearResultLocked();
        }
    }

    static int pendingRequestId() { synchronized (LOCK) { return pendingRequestId; } }

    public static int charId() { synchronized (LOCK) { return charId; } }

    public static long sessionId() { synchronized (LOCK) { return sessionId; } }

    // thế hệ kết nối hiện tại
    public static int epoch() { return epoch; }

    // ── xây và gửi thân report ──
    /** Xây thân report; trả về {@code null} nếu vượt giới hạn kích thước hoặc lỗi ghi. */
    static byte[] encodeReport(int charId, long sessionId, int requestId,
            long clientTsMs, int surface, byte[] client46, byte[] host46) {
        byte[] c = client46 == null ? EMPTY : client46;
        byte[] h = host46 == null ? EMPTY : host46;
        int total = 2 + 4 + 8 + 4 + 8 + 1 + 2 + c.length + 2 + h.length;
        // Every field is checked because writeShort keeps only 16 bits, so the length limits keep
        // each length prefix exact.
        if (c.length > MAX_CLIENT || h.length > MAX_HOST || total > MAX_FRAME) return null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream(total);
            DataOutputStream out = new DataOutputStream(bs);
            out.writeByte(KIND_REPORT);
            out.writeByte(VERSION);
            out.writeInt(charId);
            out.writeLong(sessionId);
            out.writeInt(requestId);
            out.writeLong(clientTsMs);
            out.writeByte(surface);
            out.writeShort(c.length);
            out.write(c, 0, c.length);
            out.writeShort(h.length);
            out.write(h, 0, h.length);
            out.flush();
            return bs.toByteArray();
        } catch (IOException e) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    static boolean sendReport(ISession s, byte[] body) {
        // The outer message adds one CHANNEL_SUB byte in front of the body, so a full frame is
        // MAX_FRAME + 1 bytes.
        if (s == null || body == null || body.length > MAX_FRAME) return false;
        Message m = null;
        try {
            m = new Message(CHANNEL_OUTER);
            m.writer().writeByte(CHANNEL_SUB);
            m.writer().write(body, 0, body.length);
            s.sendMessage(m);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (m != null) m.close();
        }
    }

    // ── đặt lại toàn bộ trạng thái chẩn đoán và tăng epoch ──
    public static void reset() {
        try {
            synchronized (LOCK) {
                probeQueued = false;
                capability = false;
                charId = -1;
                sessionId = 0;
                pendingRequestId = -1;
                pendingCharId = -1;
                clearResultLocked();
                // Bumped before the callbacks run, so anything they start already belongs to the
                // new epoch.
                epoch++;
                Runnable b = resetBoundary;
                if (b != null) b.run();
                // Runs while LOCK is held, so DiagSend must not wait on another thread that needs
                // LOCK.
                DiagSend.resetLocked(); // gọi khi đang giữ LOCK
            }
        } catch (Throwable ignore) {}
    }
}
