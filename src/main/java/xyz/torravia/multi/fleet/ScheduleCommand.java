package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.torravia.multi.control.AutoCommandType;

/**
 * A command dispatched by a schedule block on its edge transition. The {@link AutoCommandType}
 * says what to do; {@code args} carries its parameters.
 */
public final class ScheduleCommand {

    private final AutoCommandType type;
    private final Map<String, String> args;

    public ScheduleCommand(AutoCommandType type) {
        this(type, null);
    }

    public ScheduleCommand(AutoCommandType type, Map<String, String> args) {
        if (type == null) throw new IllegalArgumentException("type must not be null");
        this.type = type;
        // The args map is copied into a LinkedHashMap, so later edits to the caller's map don't
        // show up here and its iteration order is kept. A null or empty map becomes the shared
        // empty map.
        this.args = (args == null || args.isEmpty())
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(args));
    }

    public AutoCommandType type() {
        return type;
    }

    public Map<String, String> args() {
        return args;
    }
}
