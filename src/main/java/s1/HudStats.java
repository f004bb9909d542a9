package s1;

/**
 * HUD overlay showing real-time gold and EXP rates per hour.
 * Tracks deltas from an activation snapshot and calculates rates.
 */
public final class HudStats {

    /**
     * Created lazily by getInstance(); every caller shares this one instance.
     */
    private static HudStats instance;

    // Formatted lines, volatile so readers on other threads see the latest value
    private volatile String yenLine = "";
    private volatile String expLine = "";

    // Start snapshot
    private long startYen = 0;
    private long startExp = 0;
    /** EXP thresholds per level; falls back to {@link GameScr#exps} when unset. */
    public static long[] expsTable;

    /**
     * expsTable takes precedence whenever it is set, even over a non-null GameScr.exps.
     */
    private static long[] getEffectiveExps() {
        if (expsTable != null) return expsTable;
        return GameScr.exps;
    }

    /** System.currentTimeMillis() when started */
    private long startTime = 0;
    /** Last tick time */
    private long lastTickTime = 0;
    /** Level at the start snapshot. */
    private int startLevel = 0;

    private boolean active = false;
    private boolean enabled = true;

    /** Reusable StringBuffer to limit allocations */
    private static StringBuffer sbuf = new StringBuffer(64);

    private HudStats() {}

    public static synchronized HudStats getInstance() {
        if (instance == null) instance = new HudStats();
        return instance;
    }

    // ===== Lifecycle =====

    /** Start a new session snapshot from current character state. */
    public synchronized void start(long curYen, long curExp, int curLevel) {
        startYen = curYen;
        startExp = curExp;
        startLevel = curLevel;
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
        active = true;
        rebuildStrings(curYen, curExp, curLevel, startTime);
    }

    /**
     * Leaves enabled as it is, so the next tick starts a new session unless the HUD was turned
     * off.
     */
    public synchronized void stop() {
        active = false;
        yenLine = "";
        expLine = "";
    }

    /**
     * When re-enabled with no character present, no snapshot is taken here and tick() starts one
     * later.
     */
    public synchronized void toggle() {
        enabled = !enabled;
        if (!enabled) {
            stop();
        } else {
            Char c = Char.getMyChar();
            if (c != null && NSOT_MOB.instance != null)
                start(c.inv.yen, c.cExp, c.clevel);
        }
    }

    /**
     * Passing true while already running still calls start(), which resets the gained totals to
     * zero.
     */
    public synchronized void setActive(boolean val) {
        enabled = val;
        if (!enabled) {
            stop();
        } else {
            Char c = Char.getMyChar();
            if (c != null && NSOT_MOB.instance != null)
                start(c.inv.yen, c.cExp, c.clevel);
        }
    }

    /**
     * Reports the user switch, not whether a snapshot is running; isTrackingActive() reports that.
     */
    public boolean isActive() {
        return enabled;
    }

    /**
     * Periodic update: starts tracking when a character is present, stops when it is gone,
     * and rebuilds the strings at most once per second.
     */
    public void tick() {
        if (!enabled) {
            if (active) stop();
            return;
        }
        Char myChar = Char.getMyChar();
        if (myChar == null || NSOT_MOB.instance == null) {
            if (active) stop();
            return;
        }

        long now = System.currentTimeMillis();

        // The first tick with a character only takes the snapshot; rates begin on later ticks.
        if (!active) {
            start(myChar.inv.yen, myChar.cExp, myChar.clevel);
            return;
        }

        // Restart after clock anomalies or gaps longer than 10 seconds
        if (now < startTime || now - lastTickTime > 10000) {
            start(myChar.inv.yen, myChar.cExp, myChar.clevel);
            return;
        }

        // Ticks less than a second apart change nothing, and lastTickTime advances only on a
        // rebuild.
        if (now - lastTickTime >= 1000) {
            lastTickTime = now;
            rebuildStrings(myChar.inv.yen, myChar.cExp, myChar.clevel, now);
        }
    }

    // ===== String builder =====

    /**
     * Rebuild both strings using a shared StringBuffer.
     */
    private synchronized void rebuildStrings(long curYen, long curExp, int curLevel, long now) {
        // Whole seconds, floored at 1. Example: 5000 gold gained after 90 s gives 5000*3600/90 =
        // 200000, shown as "+200k/h".
        long elapsedSec = (now - startTime) / 1000; // elapsed in seconds
        if (elapsedSec < 1) elapsedSec = 1;         // avoid divide-by-zero

        // --- Gold ---
        long deltaYen = curYen - startYen;
        long yenPerHour = deltaYen * 3600L / elapsedSec;

        sbuf.setLength(0);
        sbuf.append("Yên: ");
        // Zero also gets '+'; negative values get '-' from the formatter.
        if (deltaYen >= 0) sbuf.append('+');
        appendFormattedNumber(sbuf, deltaYen);
        sbuf.append(" (");
        if (yenPerHour >= 0) sbuf.append('+');
        appendCompactNumber(sbuf, yenPerHour);
        sbuf.append("/h)");
        yenLine = sbuf.toString();

        // --- EXP --- (handle level changes)
        long deltaExp = 0;
        // EXP restarts at each level-up, so the gain adds what was left of the start level, every
        // full level between, and the current EXP. Example: start level 10 at 900 with
        // exps[10]=1000, now level 12 at 50, gives 100 + exps[11] + 50. Levels outside the table
        // add nothing.
        if (curLevel == startLevel) {
            deltaExp = curExp - startExp;
        } else if (curLevel > startLevel && getEffectiveExps() != null) {
            long[] exps = getEffectiveExps();
            if (startLevel < exps.length) {
                deltaExp += exps[startLevel] - startExp;
            }
            for (int lvl = startLevel + 1; lvl < curLevel; lvl++) {
                if (lvl < exps.length) {
                    deltaExp += exps[lvl];
                }
            }
            deltaExp += curExp;
        } else {
            // On a level drop this is the plain difference and may be negative.
            deltaExp = curExp - startExp;
        }
        long expPerHour = deltaExp * 3600L / elapsedSec;

        sbuf.setLength(0);
        sbuf.append("EXP: ");
        if (deltaExp >= 0) sbuf.append('+');
        appendCompactNumber(sbuf, deltaExp);
        long[] exps = getEffectiveExps();
        // Progress in tenths of a percent. Example: 456 of 1000 gives pct10 456, shown as "45.6%".
        // A zero threshold skips the part and avoids dividing by zero.
        if (curLevel >= 0 && exps != null && curLevel < exps.length) {
            long maxExpLevel = exps[curLevel];
            if (maxExpLevel > 0) {
                long pct10 = (curExp * 1000L) / maxExpLevel;
                sbuf.append(" (");
                sbuf.append(pct10 / 10);
                sbuf.append('.');
                sbuf.append(pct10 % 10);
                sbuf.append("%)");
            }
        }
        sbuf.append(" (");
        if (expPerHour >= 0) sbuf.append('+');
        appendCompactNumber(sbuf, expPerHour);
        sbuf.append("/h)");
        expLine = sbuf.toString();
    }

    /**
     * Append formatted number with dot-separator thousands (e.g., 1.234.567).
     */
    private static void appendFormattedNumber(StringBuffer sb, long value) {
        boolean neg = value < 0;
        if (neg) { sb.append('-'); value = -value; }

        String s = String.valueOf(value);
        int len = s.length();
        for (int i = 0; i < len; i++) {
            sb.append(s.charAt(i));
            // Dot separator when a multiple of 3 digits remains to the right
            int remain = len - 1 - i;
            if (remain > 0 && (remain % 3) == 0) {
                sb.append('.');
            }
        }
    }

    /**
     * Append a compact abbreviated number (e.g., 1.5M, 230k, 450).
     */
    private static void appendCompactNumber(StringBuffer sb, long value) {
        boolean neg = value < 0;
        if (neg) { sb.append('-'); value = -value; }

        if (value >= 1_000_000) {
            long m10 = (value * 10) / 1_000_000; // value in tenths of millions
            sb.append(m10 / 10);        // whole part
            if (m10 % 10 != 0) {         // fractional part
                sb.append('.');
                sb.append(m10 % 10);
            }
            sb.append('M');
        } else if (value >= 1_000) {
            sb.append(value / 1_000);
            sb.append('k');
        } else {
            sb.append(value);
        }
    }

    // ===== Access to raw lines for the overlay =====

    /** Gold line for the overlay */
    public String getYenLine() {
        return yenLine;
    }

    /** EXP line for the overlay */
    public String getExpLine() {
        return expLine;
    }

    /**
     * True only between start() and stop(), which is narrower than isActive().
     */
    public boolean isTrackingActive() {
        return active;
    }

    // ===== Utility =====

    /**
     * Format a long with dot separators. Allocates one String.
     */
    public static String formatNumber(long val) {
        StringBuffer sb = new StringBuffer();
        appendFormattedNumber(sb, val);
        return sb.toString();
    }

    /** Format large numbers compactly (e.g., 1.5M, 230k) */
    public static String formatCompact(long val) {
        StringBuffer sb = new StringBuffer();
        appendCompactNumber(sb, val);
        return sb.toString();
    }

    // ===== Draw =====

    /** Draw both lines at (x, y) and (x, y+10) with yellow tahoma */
    public void draw(mGraphics g, int x, int y) {
        // Reads each volatile line once into a local, so each check and its draw use the same
        // string. Empty lines are skipped.
        if (!enabled || !active) return;

        String yLine = yenLine;
        String eLine = expLine;

        if (yLine != null && yLine.length() > 0)
            mFont.tahoma_7_yellow.drawString(g, yLine, x, y, 0);
        if (eLine != null && eLine.length() > 0)
            mFont.tahoma_7_yellow.drawString(g, eLine, x, y + 10, 0);
    }
}
