/*
 * Immutable list of schedule blocks with unique ids, plus static helpers that convert between
 * epoch time, minute of day and "HH:mm" text. The constructor turns null or empty input into an
 * empty list, rejects a repeated block id, and keeps the blocks in the order given.
 */
package xyz.torravia.multi.fleet;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Schedule {

    public static final Schedule EMPTY = new Schedule(Collections.<ScheduleBlock>emptyList());

    private final List<ScheduleBlock> blocks;

    public Schedule(List<ScheduleBlock> blocks) {
        if (blocks == null || blocks.isEmpty()) {
            this.blocks = Collections.emptyList();
            return;
        }
        Set<String> ids = new HashSet<>();
        for (ScheduleBlock b : blocks) {
            // Set.add returns false for a repeat, so ids a, b, a fail at the second a.
            if (!ids.add(b.id())) {
                throw new IllegalArgumentException("duplicate block id in schedule: " + b.id());
            }
        }
        this.blocks = Collections.unmodifiableList(new ArrayList<>(blocks));
    }

    public List<ScheduleBlock> blocks() { return blocks; }

    public boolean isEmpty() { return blocks.isEmpty(); }

    /** Minute of day for {@code epochMs} in {@code zone}; 0 at midnight, 1439 at 23:59. */
    public static int minuteOfDay(long epochMs, ZoneId zone) {
        // Uses the zone's wall clock, so one instant gives different minutes in different zones;
        // seconds are dropped.
        ZonedDateTime t = Instant.ofEpochMilli(epochMs).atZone(zone);
        return t.getHour() * 60 + t.getMinute();
    }

    /**
     * Parses {@code "HH:mm"} into minutes of day and rejects anything else.
     *
     * @return the minute of day, or -1 for anything but 00:00..23:59
     */
    public static int parseMinutes(String text) {
        // Requires exactly five characters with a colon in the middle, so "9:30" and "09:30:00"
        // are rejected.
        if (text == null || text.length() != 5 || text.charAt(2) != ':') {
            return -1;
        }
        int h = digits(text.charAt(0), text.charAt(1));
        int m = digits(text.charAt(3), text.charAt(4));
        // digits gives -1 for a non-digit, which this range check catches. For example, "24:00"
        // returns -1 and "07:45" returns 465.
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            return -1;
        }
        return h * 60 + m;
    }

    /** Inverse of {@link #parseMinutes(String)}, zero padded. */
    public static String formatMinutes(int minuteOfDay) {
        // Wraps any int into 0..1439 first, negatives included: -1 becomes 1439 ("23:59") and 1440
        // becomes 0 ("00:00").
        int m = ((minuteOfDay % 1440) + 1440) % 1440;
        char[] out = new char[5];
        // 600 minutes is ten hours, so m / 600 is the tens digit of the hour. For 465 the digits
        // come out 0, 7, ':', 4, 5, giving "07:45".
        out[0] = (char) ('0' + m / 600);
        out[1] = (char) ('0' + (m / 60) % 10);
        out[2] = ':';
        out[3] = (char) ('0' + (m % 60) / 10);
        out[4] = (char) ('0' + m % 10);
        return new String(out);
    }

    private static int digits(char a, char b) {
        if (a < '0' || a > '9' || b < '0' || b > '9') {
            return -1;
        }
        return (a - '0') * 10 + (b - '0');
    }
}
