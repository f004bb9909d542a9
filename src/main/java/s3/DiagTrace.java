/*
 * Keeps two fixed-size rings under LOCK: packet metadata in parallel arrays and short JSON
 * breadcrumb lines, each slot chosen as the total write count modulo the capacity. Because the
 * counters count every write ever made, the oldest retained entry always sits at written minus
 * kept. buildClientPart fits the net.ring line to the byte budget first, then fills what is left
 * with the newest breadcrumbs, oldest-first in the output. Public entry points catch every
 * Throwable and fall back to doing nothing or returning empty values.
 */
package s3;

/**
 * Trace and breadcrumb capture for the player-initiated diagnostic report.
 *
 * <p>Records bounded local metadata only: packet direction, command, subtype, clamped length and
 * time delta in a ring, plus a ring of named UI breadcrumbs. Packet payloads are not kept. The
 * client part of a report is the breadcrumbs followed by a final {@code net.ring} line.</p>
 */
public final class DiagTrace {

    /** Hard capacity of the packet ring. */
    public static final int RING_CAPACITY = 200;

    /** Capacity of the breadcrumb ring. */
    static final int BREADCRUMB_CAPACITY = 64;

    /** Longest breadcrumb line in UTF-8 bytes; longer lines are dropped. */
    static final int MAX_BREADCRUMB_BYTES = 200;

    /** Character budget for the ring string; the oldest entries are left out to fit. */
    static final int MAX_RING_CHARS = 4096;

    /**
     * NO_SUB marks an entry with no subtype and prints as '-'; setLastSub ignores 256, so a real
     * subtype of 256 is never stored.
     */
    private static final int DIR_IN = 0;
    private static final int DIR_OUT = 1;
    private static final int NO_SUB = 256;

    static final Object LOCK = new Object();

    /**
     * One slot per packet entry across the five arrays; entry n lives at slot n % RING_CAPACITY.
     */
    private static final byte[] ringDir = new byte[RING_CAPACITY];
    private static final int[] ringOp = new int[RING_CAPACITY];
    private static final int[] ringSub = new int[RING_CAPACITY];
    private static final int[] ringLen = new int[RING_CAPACITY];
    private static final long[] ringDt = new long[RING_CAPACITY];
    /**
     * ringWritten is never wrapped; ringLastAt is the time of the previous record, used for the
     * next delta.
     */
    private static int ringWritten = 0;
    private static long ringLastAt = 0;

    private static final String[] breadcrumbs = new String[BREADCRUMB_CAPACITY];
    private static int breadcrumbWritten = 0;

    private DiagTrace() {}

    /** Record one received packet. */
    public static void inbound(byte cmd, int bodyLen) {
        try { record(DIR_IN, cmd, bodyLen); } catch (Throwable t) {}
    }

    /** Record one sent packet. */
    public static void outbound(byte cmd, int bodyLen) {
        try { record(DIR_OUT, cmd, bodyLen); } catch (Throwable t) {}
    }

    /**
     * Attach a subtype to the newest of the last 8 entries that is inbound and has no subtype
     * yet. {@link #NO_SUB} is ignored.
     */
    public static void setLastSub(int sub) {
        try {
            if (sub == NO_SUB) return;
            synchronized (LOCK) {
                int scanned = 0;
                // Scans from the newest entry back over at most 8 entries, fewer if fewer were
                // written. With ringWritten 10 it looks at entries 9 down to 2; if none of them is
                // an inbound entry without a subtype, the subtype is dropped.
                for (int age = ringWritten - 1; age >= 0 && scanned < 8; age--, scanned++) {
                    int i = age % RING_CAPACITY;
                    if (ringDir[i] != DIR_IN || ringSub[i] != NO_SUB) continue;
                    ringSub[i] = sub;
                    return;
                }
            }
        } catch (Throwable t) {}
    }

    /** Number of retained entries. */
    public static int ringSize() {
        try {
            synchronized (LOCK) {
                return ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
            }
        } catch (Throwable t) {
            return 0;
        }
    }

    /** The semicolon ring as it would be sent now; an empty string is a valid empty ring. */
    public static String ringString() {
        try {
            synchronized (LOCK) {
                return ringStringLocked();
            }
        } catch (Throwable t) {
            return "";
        }
    }

    private static void record(int dir, byte cmd, int bodyLen) {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            // The first entry after a reset gets delta 0; deltas are clamped to 0..9999999999 so
            // they never exceed ten digits.
            long delta = ringWritten == 0 ? 0 : now - ringLastAt;
            if (delta < 0) delta = 0;
            if (delta > 9999999999L) delta = 9999999999L;
            int i = ringWritten % RING_CAPACITY;
            ringDir[i] = (byte)dir;
            // cmd is a signed byte, so a command value of -16 is stored and printed as -16;
            // digits() counts the sign.
            ringOp[i] = cmd;
            ringSub[i] = NO_SUB;
            // Lengths are clamped to 0..999999.
            ringLen[i] = bodyLen < 0 ? 0 : (bodyLen > 999999 ? 999999 : bodyLen);
            ringDt[i] = delta;
            ringWritten++;
            ringLastAt = now;
        }
    }

    /**
     * Walks newest to oldest, adding entry lengths until one more would exceed MAX_RING_CHARS,
     * then emits from that point oldest-first. The newest entries are therefore kept, and an entry
     * that does not fit stops the walk even if an older one would fit.
     */
    private static String ringStringLocked() {
        int kept = ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
        if (kept == 0) return "";
        int first = ringWritten - kept;
        int used = 0;
        int start = kept;
        for (int k = kept - 1; k >= 0; k--) {
            int i = (first + k) % RING_CAPACITY;
            int entry = entryLength(i);
            if (used + entry > MAX_RING_CHARS) break;
            used += entry;
            start = k;
        }
        StringBuffer out = new StringBuffer(used);
        for (int k = start; k < kept; k++) {
            appendEntry(out, (first + k) % RING_CAPACITY);
        }
        return out.toString();
    }

    private static int entryLength(int i) {
        // Must match appendEntry character for character: inbound op 12, no subtype, length 34 and
        // delta 5 print "0:12:-:34:5;", which is 6 + 2 + 1 + 2 + 1 = 12 characters.
        int subLen = ringSub[i] == NO_SUB ? 1 : digits(ringSub[i]);
        // dir + four colons + trailing semicolon, plus the numeric fields.
        return 6 + digits(ringOp[i]) + subLen + digits(ringLen[i]) + digits(ringDt[i]);
    }

    private static void appendEntry(StringBuffer out, int i) {
        out.append(ringDir[i] == DIR_IN ? '0' : '1').append(':');
        out.append(ringOp[i]).append(':');
        if (ringSub[i] == NO_SUB) out.append('-');
        else out.append(ringSub[i]);
        out.append(':').append(ringLen[i]).append(':').append(ringDt[i]).append(';');
    }

    private static int digits(long value) {
        int n = 1;
        if (value < 0) {
            n++;
            value = -value;
        }
        while (value >= 10) {
            value /= 10;
            n++;
        }
        return n;
    }

    public static void crumb(String name) { addBreadcrumb(name, null, 0); }
    public static void crumbServerNotice() { addBreadcrumb("ui.server_notice", null, 0); }
    public static void crumbSystemNotice() { addBreadcrumb("ui.system_notice", null, 0); }

    public static void crumbNpcSay(Message m) {
        try {
            // A null message gives -1, and the breadcrumb is then written without the npcId
            // attribute.
            int id = m == null ? -1 : m.peekUnsignedShort();
            if (id >= 0) addBreadcrumb("ui.npc_say", "npcId", id);
            else addBreadcrumb("ui.npc_say", null, 0);
        } catch (Throwable t) {}
    }

    public static void crumbNpcMenu(Message m) {
        try {
            int id = m == null ? -1 : m.peekUnsignedShort();
            if (id >= 0) addBreadcrumb("ui.npc_menu", "npcId", id);
            else addBreadcrumb("ui.npc_menu", null, 0);
        } catch (Throwable t) {}
    }

    public static void crumbNpcMenuList() { addBreadcrumb("ui.npc_menu", null, 0); }
    public static void crumbDialog() { addBreadcrumb("ui.dialog", null, 0); }

    /**
     * Add one breadcrumb line. A line that would exceed {@link #MAX_BREADCRUMB_BYTES} is
     * omitted rather than truncated into invalid JSON.
     */
    private static void addBreadcrumb(String name, String attrKey, int attrValue) {
        try {
            synchronized (LOCK) {
                // An oversized line is dropped entirely: the counter does not advance, so no slot
                // is used.
                String line = line(name, attrKey, attrValue);
                if (line == null) return;
                breadcrumbs[breadcrumbWritten % BREADCRUMB_CAPACITY] = line;
                breadcrumbWritten++;
            }
        } catch (Throwable t) {}
    }

    private static String line(String name, String attrKey, int attrValue) {
        StringBuffer line = new StringBuffer(80);
        // Each line has the shape {"atMs":...,"name":"..."} plus an optional numeric attribute,
        // ready to be one JSON line of the client part.
        line.append("{\"atMs\":").append(System.currentTimeMillis()).append(',');
        line.append("\"name\":\"").append(name).append('"');
        if (attrKey != null) {
            line.append(",\"").append(attrKey).append("\":").append(attrValue);
        }
        line.append('}');
        String value = line.toString();
        // A line of 201 or more UTF-8 bytes returns null, which addBreadcrumb treats as nothing to
        // store.
        return utf8Length(value) > MAX_BREADCRUMB_BYTES ? null : value;
    }

    /** Number of retained breadcrumb slots. */
    public static int breadcrumbSize() {
        try {
            synchronized (LOCK) {
                return breadcrumbWritten < BREADCRUMB_CAPACITY
                        ? breadcrumbWritten : BREADCRUMB_CAPACITY;
            }
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Oldest-first breadcrumb line; empty for an out-of-range index or absent slot. */
    public static String breadcrumbLine(int index) {
        try {
            synchronized (LOCK) {
                int kept = breadcrumbWritten < BREADCRUMB_CAPACITY
                        ? breadcrumbWritten : BREADCRUMB_CAPACITY;
                // index counts from the oldest retained breadcrumb, so 0 is the oldest and kept -
                // 1 the newest.
                if (index < 0 || index >= kept) return "";
                int first = breadcrumbWritten - kept;
                String value = breadcrumbs[(first + index) % BREADCRUMB_CAPACITY];
                return value == null ? "" : value;
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Build the client part of a report: breadcrumbs first (oldest-first, one per line), then the
     * final {@code net.ring} line. Returns an empty buffer if the byte budget cannot be met.
     */
    public static byte[] buildClientPart(int maxBytes) {
        try {
            synchronized (LOCK) {
                if (maxBytes <= 0) return new byte[0];
                // The ring line takes priority over breadcrumbs: if not even an empty ring
                // envelope fits, the whole client part is empty rather than breadcrumbs alone.
                String ring = fitRingLine(maxBytes);
                if (ring.length() == 0) return new byte[0];
                return assemble(breadcrumbLines(), ring, maxBytes);
            }
        } catch (Throwable t) {
            return new byte[0];
        }
    }

    private static String[] breadcrumbLines() {
        int kept = breadcrumbWritten < BREADCRUMB_CAPACITY
                ? breadcrumbWritten : BREADCRUMB_CAPACITY;
        int first = breadcrumbWritten - kept;
        String[] out = new String[kept];
        for (int i = 0; i < kept; i++) {
            out[i] = breadcrumbs[(first + i) % BREADCRUMB_CAPACITY];
        }
        return out;
    }

    private static String fitRingLine(int maxBytes) {
        // The whole ring string, already capped at MAX_RING_CHARS, is tried first; the slow search
        // only runs when its line exceeds maxBytes.
        String line = ringLineFor(ringStringLocked());
        if (utf8Length(line) <= maxBytes) return line;

        int kept = ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
        int first = ringWritten - kept;
        String best = "";
        // Grows a suffix of the ring one older entry at a time, stops at the first candidate over
        // budget and keeps the last one that fit, so the newest entries survive.
        for (int start = kept - 1; start >= 0; start--) {
            String entries = ringStringFrom(first + start, first + kept);
            String candidate = ringLineFor(entries);
            if (utf8Length(candidate) > maxBytes) break;
            best = candidate;
        }
        if (best.length() > 0) return best;

        // A ring line with an empty entry string still tells the reader a ring was sent; if even
        // that does not fit, the result is empty.
        String envelopeOnly = ringLineFor("");
        return utf8Length(envelopeOnly) <= maxBytes ? envelopeOnly : "";
    }

    private static String ringLineFor(String entries) {
        // Each call stamps the current time, so atMs reflects when the line was built, not when
        // entries were recorded.
        StringBuffer line = new StringBuffer(entries.length() + 72);
        line.append("{\"atMs\":").append(System.currentTimeMillis());
        line.append(",\"name\":\"net.ring\",\"attrs\":{\"ring\":\"").append(entries);
        line.append("\"}}");
        return line.toString();
    }

    /**
     * Arguments are write counts, not slots; each one is reduced modulo the capacity when read.
     */
    private static String ringStringFrom(int first, int end) {
        StringBuffer out = new StringBuffer();
        for (int age = first; age < end; age++) {
            appendEntry(out, age % RING_CAPACITY);
        }
        return out.toString();
    }

    /**
     * Drops the oldest complete breadcrumb lines needed to fit, appends the ring line, and
     * returns an empty buffer instead of an oversized client part.
     */
    static byte[] assemble(String[] crumbs, String ringLine, int maxBytes) {
        try {
            if (ringLine == null || maxBytes <= 0) return new byte[0];
            int ringBytes = utf8Length(ringLine);
            if (ringBytes > maxBytes) return new byte[0];

            int n = crumbs == null ? 0 : crumbs.length;
            // Breadcrumbs get only what the ring line leaves. With maxBytes 100 and a 60-byte ring
            // line, 40 bytes remain, so two 19-byte breadcrumbs fit at 20 bytes each including
            // their newlines.
            int breadcrumbBudget = maxBytes - ringBytes;
            int used = 0;
            int start = n;
            for (int i = n - 1; i >= 0; i--) {
                // Empty slots cost nothing but still move start, so they never end the scan.
                if (crumbs[i] == null) {
                    start = i;
                    continue;
                }
                int lineBytes = utf8Length(crumbs[i]) + 1;
                // The scan stops at the first line that does not fit, so older, shorter lines are
                // not used after it.
                if (used + lineBytes > breadcrumbBudget) break;
                used += lineBytes;
                start = i;
            }

            StringBuffer out = new StringBuffer(maxBytes);
            for (int i = start; i < n; i++) {
                if (crumbs[i] != null) out.append(crumbs[i]).append('\n');
            }
            out.append(ringLine);

            byte[] bytes = toUtf8(out.toString());
            // The byte length is checked again on the actual encoded output, and anything over
            // budget becomes an empty buffer.
            return bytes.length <= maxBytes ? bytes : new byte[0];
        } catch (Throwable t) {
            return new byte[0];
        }
    }

    /**
     * Counts bytes with the same rules as DiagHost.bound: a valid surrogate pair is 4 bytes, and
     * an unpaired surrogate is counted as 3.
     */
    static int utf8Length(String value) {
        if (value == null) return 0;
        int bytes = 0;
        int n = value.length();
        for (int i = 0; i < n; i++) {
            char c = value.charAt(i);
            if (c < 0x80) bytes++;
            else if (c < 0x800) bytes += 2;
            else if (c >= 0xd800 && c <= 0xdbff && i + 1 < n
                    && value.charAt(i + 1) >= 0xdc00
                    && value.charAt(i + 1) <= 0xdfff) {
                bytes += 4;
                i++;
            } else {
                bytes += 3;
            }
        }
        return bytes;
    }

    private static byte[] toUtf8(String value) {
        try {
            return value.getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** Clears the packet ring and the breadcrumbs. */
    public static void reset() {
        try {
            synchronized (LOCK) {
                // Zeroing the counters is enough to empty both rings; the slot values are cleared
                // too, and subtypes are set back to NO_SUB.
                ringWritten = 0;
                ringLastAt = 0;
                breadcrumbWritten = 0;
                for (int i = 0; i < RING_CAPACITY; i++) {
                    ringDir[i] = 0;
                    ringOp[i] = 0;
                    ringSub[i] = NO_SUB;
                    ringLen[i] = 0;
                    ringDt[i] = 0L;
                }
                for (int i = 0; i < BREADCRUMB_CAPACITY; i++) breadcrumbs[i] = null;
            }
        } catch (Throwable t) {}
    }
}
