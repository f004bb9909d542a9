/*
 * One action of a reactive rule: either a command with a type and string arguments, or a
 * reconnect. command() requires a non-null type, and reconnect() returns one shared instance with
 * a null type and no args. describe() yields the operator label that ReactiveRuleEngine puts into
 * event summaries.
 */
package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.torravia.multi.control.AutoCommandType;

public final class RuleAction {

    public enum Kind {
        COMMAND,
        RECONNECT
    }

    /**
     * Shared reconnect instance; its type is null, so callers check kind before using type().
     */
    private static final RuleAction RECONNECT = new RuleAction(Kind.RECONNECT, null, null);

    private final Kind kind;
    private final AutoCommandType type;
    private final Map<String, String> args;

    private RuleAction(Kind kind, AutoCommandType type, Map<String, String> args) {
        this.kind = kind;
        this.type = type;
        // Null and empty args both become the shared empty map. Otherwise the map is copied in
        // insertion order and wrapped unmodifiable, so later changes to the caller's map are not
        // seen.
        this.args = args == null || args.isEmpty()
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(args));
    }

    public static RuleAction command(AutoCommandType type) {
        return command(type, null);
    }

    public static RuleAction command(AutoCommandType type, Map<String, String> args) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        return new RuleAction(Kind.COMMAND, type, args);
    }

    public static RuleAction reconnect() {
        return RECONNECT;
    }

    public Kind kind() { return kind; }
    public AutoCommandType type() { return type; }
    public Map<String, String> args() { return args; }

    /**
     * Operator-facing label for this action; command types without a label fall
     * back to the enum name.
     */
    public String describe() {
        // Reconnect is handled before the switch because switching on its null type would throw a
        // NullPointerException.
        if (kind == Kind.RECONNECT) return "kết nối lại";
        switch (type) {
            case GO_VILLAGE: return "về làng";
            case SELL_TRASH_NOW: return "bán rác";
            case PAUSE_AUTO: return "tạm dừng Auto";
            case RESUME_AUTO: return "tiếp tục Auto";
            case STOP_AUTO: return "dừng Auto";
            case RESUME_AUTO_AT_SAVED_POINT: return "quay về điểm đã lưu";
            case RESUME_AUTO_AT_CURRENT_POS: return "tiếp tục tại chỗ";
            case FOLLOW_LEADER_ZONE: return "theo khu của trưởng nhóm";
            case LOGOUT: return "đăng xuất";
            default: return type.name();
        }
    }
}
