/*
 * A time window within a day, given as start and end minutes, carrying config values, commands for
 * its start and end, and an optional profile id. The constructor checks that both minutes lie in
 * 0..1439 and differ. It copies the command lists into unmodifiable lists, so the caller's lists
 * cannot change the block later. activeAt tests membership and wraps past midnight when the end
 * comes before the start.
 */
package xyz.torravia.multi.fleet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ScheduleBlock {

    /**
     * 1440 minutes; valid minutes are 0..1439.
     */
    public static final int MINUTES_PER_DAY = 24 * 60;

    private final String id;
    private final String label;
    private final int startMinute;
    private final int endMinute;
    private final Map<String, Object> values;
    private final List<ScheduleCommand> onStart;
    private final List<ScheduleCommand> onEnd;
    private final String profileId;

    public ScheduleBlock(String id,
                         String label,
                         int startMinute,
                         int endMinute,
                         Map<String, Object> values,
                         List<ScheduleCommand> onStart,
                         List<ScheduleCommand> onEnd) {
        // Same as the full constructor with no profile id.
        this(id, label, startMinute, endMinute, values, onStart, onEnd, null);
    }

    public ScheduleBlock(String id,
                         String label,
                         int startMinute,
                         int endMinute,
                         Map<String, Object> values,
                         List<ScheduleCommand> onStart,
                         List<ScheduleCommand> onEnd,
                         String profileId) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("block id must be non-empty");
        }
        if (startMinute < 0 || startMinute >= MINUTES_PER_DAY
                || endMinute < 0 || endMinute >= MINUTES_PER_DAY) {
            throw new IllegalArgumentException(
                    "minutes must be 0.." + (MINUTES_PER_DAY - 1)
                            + ": " + startMinute + ", " + endMinute);
        }
        // Without this check, activeAt would take the wrapping branch and report the block active
        // at every minute.
        if (startMinute == endMinute) {
            throw new IllegalArgumentException(
                    "a block cannot start and end at the same minute: " + id);
        }
        this.id = id;
        // A null label becomes the empty string. profileId works the other way, with empty
        // becoming null, so profileId() is either null or non-empty.
        this.label = label == null ? "" : label;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.values = ConfigMaps.copy(values);
        this.onStart = onStart == null || onStart.isEmpty()
                ? Collections.<ScheduleCommand>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(onStart));
        this.onEnd = onEnd == null || onEnd.isEmpty()
                ? Collections.<ScheduleCommand>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(onEnd));
        this.profileId = profileId == null || profileId.isEmpty() ? null : profileId;
    }

    public String id() { return id; }
    public String label() { return label; }
    public int startMinute() { return startMinute; }
    public int endMinute() { return endMinute; }
    public Map<String, Object> values() { return values; }
    public List<ScheduleCommand> onStart() { return onStart; }
    public List<ScheduleCommand> onEnd() { return onEnd; }
    public String profileId() { return profileId; }

    /**
     * Whether {@code minuteOfDay} (0..1439) falls inside this block. Half open
     * {@code [start, end)}, and wrapping past midnight: 22:00 -> 08:00 is one
     * night shift, not two blocks.
     */
    public boolean activeAt(int minuteOfDay) {
        if (startMinute < endMinute) {
            // 09:00 to 17:00 is 540..1020: minute 540 is active and minute 1020 is not.
            return minuteOfDay >= startMinute && minuteOfDay < endMinute;
        }
        // 22:00 to 08:00 is 1320..480: minutes 1330 and 100 are active, while 480 and 1000 are
        // not.
        return minuteOfDay >= startMinute || minuteOfDay < endMinute;
    }
}
