package s1;

/**
 * Bounded diagnostics trace: a ring of the newest 200 packets (direction,
 * opcode, sub-op, length, time delta) and a ring of the newest 64 UI
 * breadcrumbs, assembled into the client part of a report.
 *
 * <p>All state is guarded by {@link #LOCK}; public entry points swallow
 * {@link Throwable} so they never affect the caller.
 */
public final class DiagTrace {

  /** Number of packet entries kept. */
  public static final int RING_CAPACITY = 200;

  /** Number of breadcrumbs kept. */
  static final int BREADCRUMB_CAPACITY = 64;

  /** Per-breadcrumb byte cap: a longer line is dropped whole. */
  static final int MAX_BREADCRUMB_BYTES = 200;

  /** Cap on the rendered ring string, in characters. */
  static final int MAX_RING_CHARS = 4096;

  /** Sentinel for an entry without a sub-op. */
  private static final int NO_SUB = 256;

  /**
   * Guards both rings and breadcrumbs; buildClientPart holds it across the whole assembly.
   */
  static final Object LOCK = new Object();

  /**
   * Parallel arrays indexed by slot = sequence % RING_CAPACITY, so one entry sits at the same
   * index in each.
   */
  private static final byte[] ringDir = new byte[RING_CAPACITY];

  private static final int[] ringOp = new int[RING_CAPACITY];

  private static final int[] ringSub = new int[RING_CAPACITY];

  private static final int[] ringLen = new int[RING_CAPACITY];

  private static final long[] ringDt = new long[RING_CAPACITY];

  /** Total entries ever recorded; the live window is the newest 200. */
  private static int ringWritten = 0;

  /** Timestamp of the last entry; the next delta measures from here. */
  private static long ringLastAt = 0L;

  private static final String[] breadcrumbs = new String[BREADCRUMB_CAPACITY];

  private static int breadcrumbWritten = 0;

  private DiagTrace() {
  }

  /** Records one inbound packet. @param command The opcode.
   * @param length The payload length in bytes. */
  public static void inbound(byte command, int length) {
    try {
      record(0, command, length);
    } catch (Throwable t) {
      // recording must never touch the caller
    }
  }

  /**
   * Records one outbound packet.
   *
   * @param command The opcode.
   * @param length The payload length in bytes.
   */
  public static void outbound(byte command, int length) {
    try {
      record(1, command, length);
    } catch (Throwable t) {
      // recording must never touch the caller
    }
  }

  /** Attaches the sub-op to the newest inbound entry without one, looking
   * at the last eight entries only. @param sub The sub-op. */
  public static void setLastSub(int sub) {
    try {
      if (sub == NO_SUB) return;
      synchronized (LOCK) {
        int scanned = 0;
        // seq counts down from the newest entry; checking seq >= 0 stops early when fewer than
        // eight entries exist.
        for (int seq = ringWritten - 1; seq >= 0 && scanned < 8;
             seq--, scanned++) {
          int slot = seq % RING_CAPACITY;
          // Only inbound entries (dir 0) that still carry the NO_SUB sentinel are filled.
          if (ringDir[slot] == 0 && ringSub[slot] == NO_SUB) {
            ringSub[slot] = sub;
            return;
          }
        }
      }
    } catch (Throwable t) {
      // annotation must never touch the caller
    }
  }

  /** @return Entries currently held. */
  public static int ringSize() {
    try {
      synchronized (LOCK) {
        return ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
      }
    } catch (Throwable t) {
      return 0;
    }
  }

  /**
   * The newest ring entries within {@link #MAX_RING_CHARS} characters,
   * oldest-to-newest, each entry whole or not at all.
   */
  public static String ringString() {
    try {
      synchronized (LOCK) {
        return ringStringLocked();
      }
    } catch (Throwable t) {
      return "";
    }
  }

  private static void record(int dir, byte command, int length) {
    synchronized (LOCK) {
      long now = System.currentTimeMillis();
      // The first entry after start or reset has delta 0.
      long dt = ringWritten == 0 ? 0L : now - ringLastAt;
      /* A clock rewind records 0; the delta and length are capped in width. */
      if (dt < 0L) dt = 0L;
      // Caps the delta at ten digits and the length at six, which keeps each rendered entry short
      // and bounded.
      if (dt > 9999999999L) dt = 9999999999L;
      int slot = ringWritten % RING_CAPACITY;
      ringDir[slot] = (byte) dir;
      ringOp[slot] = command;
      ringSub[slot] = NO_SUB;
      ringLen[slot] = length < 0 ? 0 : (length > 999999 ? 999999 : length);
      ringDt[slot] = dt;
      ringWritten++;
      ringLastAt = now;
    }
  }

  private static String ringStringLocked() {
    int size = ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
    if (size == 0) return "";
    // Sequence of the oldest held entry; for example, 250 written gives first 50, at slot 50.
    int first = ringWritten - size;
    /* Pick the newest entries that fit, then render them oldest first. */
    int start = size;
    int used = 0;
    // Walks from the newest entry backwards and stops at the first that overflows, so the kept set
    // is a contiguous newest suffix.
    for (int i = size - 1; i >= 0; i--) {
      int slot = (first + i) % RING_CAPACITY;
      int cost = entryLength(slot);
      if (used + cost > MAX_RING_CHARS) break;
      used += cost;
      start = i;
    }
    StringBuffer out = new StringBuffer(used);
    for (int i = start; i < size; i++) {
      appendEntry(out, (first + i) % RING_CAPACITY);
    }
    return out.toString();
  }

  /** Character count of one rendered entry "dir:op:sub:len:dt;". */
  private static int entryLength(int slot) {
    int sub = ringSub[slot];
    int subChars = sub == NO_SUB ? 1 : digits(sub);
    // Six fixed chars: dir, four colons and ';'. For example, "0:12:-:5:30;" costs 6 + 2 + 1 + 1 +
    // 2 = 12.
    return 6 + digits(ringOp[slot]) + subChars
        + digits(ringLen[slot]) + digits(ringDt[slot]);
  }

  private static void appendEntry(StringBuffer out, int slot) {
    out.append(ringDir[slot] == 0 ? '0' : '1').append(':');
    out.append(ringOp[slot]).append(':');
    if (ringSub[slot] == NO_SUB) out.append('-');
    else out.append(ringSub[slot]);
    out.append(':').append(ringLen[slot]).append(':');
    out.append(ringDt[slot]).append(';');
  }

  private static int digits(long value) {
    int n = 1;
    // The minus sign counts as one extra char.
    if (value < 0) { n = 2; value = -value; }
    while (value >= 10) { value /= 10; n++; }
    return n;
  }

  /* === Breadcrumbs ==== */

  public static void crumb(String name) {
    addBreadcrumb(name, null, 0);
  }

  public static void crumbServerNotice() {
    addBreadcrumb("ui.server_notice", null, 0);
  }

  public static void crumbSystemNotice() {
    addBreadcrumb("ui.system_notice", null, 0);
  }

  /** Records an NPC talk, with the NPC id peeked from the message when
   * available. */
  public static void crumbNpcSay(Message msg) {
    try {
      // Peeks rather than reads, so the message's parse position is untouched.
      int npcId = msg == null ? -1 : msg.peekUnsignedShort();
      if (npcId >= 0) addBreadcrumb("ui.npc_say", "npcId", npcId);
      else addBreadcrumb("ui.npc_say", null, 0);
    } catch (Throwable t) {
      // a deposit never touches the parse path
    }
  }

  /** Records an NPC menu, with the NPC id peeked from the message when
   * available. */
  public static void crumbNpcMenu(Message msg) {
    try {
      int npcId = msg == null ? -1 : msg.peekUnsignedShort();
      if (npcId >= 0) addBreadcrumb("ui.npc_menu", "npcId", npcId);
      else addBreadcrumb("ui.npc_menu", null, 0);
    } catch (Throwable t) {
      // a deposit never touches the parse path
    }
  }

  /** Records an NPC menu list, name only. */
  public static void crumbNpcMenuList() {
    addBreadcrumb("ui.npc_menu", null, 0);
  }

  public static void crumbDialog() {
    addBreadcrumb("ui.dialog", null, 0);
  }

  private static void addBreadcrumb(String name, String key, int value) {
    try {
      synchronized (LOCK) {
      String line = line(name, key, value);
      if (line == null) return;
      // Overwrites the oldest slot once 64 crumbs are held; a dropped over-long line does not
      // advance the count.
      breadcrumbs[breadcrumbWritten % BREADCRUMB_CAPACITY] = line;
      breadcrumbWritten++;
      }
    } catch (Throwable t) {
      // a deposit never touches the caller
    }
  }

  /** The breadcrumb's JSON line.
   * @return The line, or {@code null} when over the 200 B cap (dropped). */
  private static String line(String name, String key, int value) {
    StringBuffer out = new StringBuffer(80);
    out.append("{\"atMs\":").append(System.currentTimeMillis());
    out.append(",\"name\":\"").append(name).append('"');
    if (key != null) out.append(",\"").append(key).append("\":").append(value);
    out.append('}');
    String built = out.toString();
    // Over-long lines are discarded whole rather than truncated.
    return utf8Length(built) > MAX_BREADCRUMB_BYTES ? null : built;
  }

  /** @return Breadcrumbs currently held. */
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

  /**
   * @param index 0 = oldest held breadcrumb.
   * @return The breadcrumb JSON line, or {@code ""} when out of range.
   */
  public static String breadcrumbLine(int index) {
    try {
      synchronized (LOCK) {
      int size = breadcrumbWritten < BREADCRUMB_CAPACITY
          ? breadcrumbWritten : BREADCRUMB_CAPACITY;
      if (index < 0 || index >= size) return "";
      int first = breadcrumbWritten - size;
      String found = breadcrumbs[(first + index) % BREADCRUMB_CAPACITY];
      return found == null ? "" : found;
      }
    } catch (Throwable t) {
      return "";
    }
  }

  /* === Client part assembly ==== */

  /**
   * The client part as UTF-8 bytes within {@code maxContentBytes}: the
   * newest breadcrumb lines that fit, oldest first, followed by one
   * net.ring line.
   *
   * @param maxContentBytes The byte budget.
   * @return The assembled bytes, or empty when nothing fits.
   */
  public static byte[] buildClientPart(int maxContentBytes) {
    try {
      synchronized (LOCK) {
      if (maxContentBytes <= 0) return new byte[0];
      String ringLine = fitRingLine(maxContentBytes);
      if (ringLine.length() == 0) return new byte[0];
      return assemble(breadcrumbLines(), ringLine, maxContentBytes);
      }
    } catch (Throwable t) {
      return new byte[0];
    }
  }

  private static String[] breadcrumbLines() {
    int size = breadcrumbWritten < BREADCRUMB_CAPACITY
        ? breadcrumbWritten : BREADCRUMB_CAPACITY;
    int first = breadcrumbWritten - size;
    String[] lines = new String[size];
    for (int i = 0; i < size; i++) {
      lines[i] = breadcrumbs[(first + i) % BREADCRUMB_CAPACITY];
    }
    return lines;
  }

  /** The net.ring line for the longest newest suffix of the ring that fits
   * maxBytes, an empty-ring line, or "" when not even that fits. */
  private static String fitRingLine(int maxBytes) {
    // Starts from the ring already capped at MAX_RING_CHARS; the loop below only runs when the
    // byte budget is tighter still.
    String line = ringLineFor(ringStringLocked());
    if (utf8Length(line) <= maxBytes) return line;
    int size = ringWritten < RING_CAPACITY ? ringWritten : RING_CAPACITY;
    int first = ringWritten - size;
    String fitted = "";
    // Adds one older entry per step and keeps the last candidate that fit, so the newest entries
    // always survive.
    for (int i = size - 1; i >= 0; i--) {
      String candidate = ringLineFor(ringStringFrom(first + i, first + size));
      if (utf8Length(candidate) > maxBytes) break;
      fitted = candidate;
    }
    // When even one entry does not fit, falls back to an empty ring, and to "" when the budget is
    // smaller than that line.
    if (fitted.length() > 0) return fitted;
    String empty = ringLineFor("");
    return utf8Length(empty) <= maxBytes ? empty : "";
  }

  private static String ringLineFor(String ring) {
    StringBuffer out = new StringBuffer(ring.length() + 72);
    out.append("{\"atMs\":").append(System.currentTimeMillis());
    out.append(",\"name\":\"net.ring\",\"attrs\":{\"ring\":\"").append(ring);
    out.append("\"}}");
    return out.toString();
  }

  private static String ringStringFrom(int from, int to) {
    StringBuffer out = new StringBuffer();
    for (int seq = from; seq < to; seq++) {
      appendEntry(out, seq % RING_CAPACITY);
    }
    return out.toString();
  }

  /**
   * Assembles the payload: the newest whole breadcrumb lines that fit the
   * budget left after the ring line, oldest first, then the ring line.
   *
   * @param breadcrumbLines Newest-last JSON lines.
   * @param ringLine One net.ring JSON line.
   * @param maxBytes The byte budget.
   * @return The payload bytes, or empty when maxBytes cannot carry the ring
   *     line.
   */
  static byte[] assemble(String[] breadcrumbLines, String ringLine, int maxBytes) {
    try {
      if (ringLine == null || maxBytes <= 0) return new byte[0];
      int ringBytes = utf8Length(ringLine);
      if (ringBytes > maxBytes) return new byte[0];
      int count = breadcrumbLines == null ? 0 : breadcrumbLines.length;
      int budget = maxBytes - ringBytes;
      int used = 0;
      // When the ring line alone fills the budget, start stays at count and no breadcrumbs are
      // kept.
      int start = count; // first kept line; the suffix [start,count) is whole
      for (int i = count - 1; i >= 0; i--) {
        // A null slot costs nothing and does not stop the scan.
        if (breadcrumbLines[i] == null) { start = i; continue; }
        // Costs are UTF-8 bytes, matching the final encoding, so the total should not exceed
        // maxBytes.
        int cost = utf8Length(breadcrumbLines[i]) + 1; // line + its '\n'
        if (used + cost > budget) break;
        used += cost;
        start = i;
      }
      StringBuffer out = new StringBuffer(maxBytes);
      for (int i = start; i < count; i++) {
        if (breadcrumbLines[i] != null) out.append(breadcrumbLines[i]).append('\n');
      }
      out.append(ringLine);
      byte[] bytes = toUtf8(out.toString());
      // Final check on the encoded size; an overrun yields empty bytes rather than a partial
      // payload.
      return bytes.length <= maxBytes ? bytes : new byte[0];
    } catch (Throwable t) {
      return new byte[0];
    }
  }

  /** @param line A string. @return Its UTF-8 byte length. */
  static int utf8Length(String line) {
    if (line == null) return 0;
    int total = 0;
    int length = line.length();
    for (int i = 0; i < length; i++) {
      char c = line.charAt(i);
      if (c < 0x80) {
        total++;
      } else if (c < 0x800) {
        total += 2;
      } else if (c >= 0xD800 && c <= 0xDBFF && i + 1 < length
          && line.charAt(i + 1) >= 0xDC00 && line.charAt(i + 1) <= 0xDFFF) {
        total += 4;
        i++;
      } else {
        total += 3;
      }
    }
    return total;
  }

  private static byte[] toUtf8(String value) {
    try {
      return value.getBytes("UTF-8");
    } catch (Exception error) {
      return new byte[0];
    }
  }

  /** Clears the packet ring and the breadcrumbs. */
  public static void reset() {
    try {
      synchronized (LOCK) {
        ringWritten = 0;
        ringLastAt = 0L;
        breadcrumbWritten = 0;
        for (int i = 0; i < RING_CAPACITY; i++) {
          // Sub-ops reset to NO_SUB, not 0, so cleared slots read as having no sub-op.
          ringDir[i]=0; ringOp[i]=0; ringSub[i]=NO_SUB; ringLen[i]=0; ringDt[i]=0L;
        }
        for (int i = 0; i < BREADCRUMB_CAPACITY; i++) breadcrumbs[i]=null;
      }
    } catch (Throwable t) {
      // reset must never affect the caller
    }
  }
}
