/*
 * Publishes a fixed, read-only catalogue of automation command types, each paired with the
 * argument names it must carry and the ones it may carry. The catalogue is built once at class
 * load through the spec and list helpers, and commands() returns that same unmodifiable list on
 * every call. Each entry can also report whether its type needs confirmation when an agent issues
 * it, by checking membership in CommandPolicy.CONFIRM_WHEN_AGENT.
 */
package xyz.torravia.multi.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ControlCapabilities {
    private ControlCapabilities() {}

    /**
     * One catalogue entry. The argument lists are copied into unmodifiable lists at construction,
     * so later changes to the caller's lists never reach the entry.
     */
    public static final class CommandSpec {
        private final AutoCommandType type;
        private final List<String> requiredArgs;
        private final List<String> optionalArgs;

        CommandSpec(AutoCommandType type, List<String> requiredArgs, List<String> optionalArgs) {
            this.type = type;
            this.requiredArgs = Collections.unmodifiableList(new ArrayList<>(requiredArgs));
            this.optionalArgs = Collections.unmodifiableList(new ArrayList<>(optionalArgs));
        }

        public AutoCommandType type() { return type; }
        public List<String> requiredArgs() { return requiredArgs; }
        public List<String> optionalArgs() { return optionalArgs; }

        /**
         * The answer is looked up in the policy set on every call rather than stored, so it
         * follows that set and not the state at construction.
         */
        public boolean confirmWhenAgent() {
            return CommandPolicy.CONFIRM_WHEN_AGENT.contains(type);
        }
    }

    /**
     * Entries are not checked for duplicate types. For example, SEND_CHAT must carry channel and
     * text and may add target, while STOP_AUTO takes no arguments at all.
     */
    private static final List<CommandSpec> COMMANDS = Collections.unmodifiableList(Arrays.asList(
            spec(AutoCommandType.START_HUNT, list("mode"), list("targetMobId")),
            spec(AutoCommandType.STOP_AUTO, list(), list()),
            spec(AutoCommandType.PAUSE_AUTO, list(), list()),
            spec(AutoCommandType.RESUME_AUTO, list(), list()),
            spec(AutoCommandType.GO_VILLAGE, list(), list()),
            spec(AutoCommandType.CHANGE_ZONE, list("zoneId"), list()),
            spec(AutoCommandType.FOLLOW_LEADER_ZONE, list(), list("mapId", "zoneId", "x", "y")),
            spec(AutoCommandType.SELL_TRASH_NOW, list(), list()),
            spec(AutoCommandType.SET_MANUAL_OVERRIDE, list("mode"), list()),
            spec(AutoCommandType.RESUME_AUTO_AT_CURRENT_POS, list(), list()),
            spec(AutoCommandType.RESUME_AUTO_AT_SAVED_POINT, list(), list()),
            spec(AutoCommandType.SEND_CHAT, list("channel", "text"), list("target")),
            spec(AutoCommandType.REQUEST_INVENTORY, list(), list()),
            spec(AutoCommandType.LOGOUT, list(), list()),
            spec(AutoCommandType.SYNC_PARTY_ROSTER, list(), list("leader", "members", "autoInvite")),
            spec(AutoCommandType.FORM_POOL_PARTY, list(), list("leader", "members")),
            spec(AutoCommandType.CHANGE_PARTY_LEADER, list("targetName"), list()),
            spec(AutoCommandType.LEAVE_POOL_PARTY, list(), list("kickName")),
            spec(AutoCommandType.START_MAIN_QUEST, list("allocMode"), list("classId", "strPct", "agiPct", "intPct", "staPct", "buyWoodenSword", "buyMask", "buyExpBoost", "resumeSaved"))
    ));

    public static List<CommandSpec> commands() {
        return COMMANDS;
    }

    private static CommandSpec spec(AutoCommandType type, List<String> required, List<String> optional) {
        return new CommandSpec(type, required, optional);
    }

    /**
     * Arrays.asList gives a fixed-size view over the varargs array. CommandSpec copies it, so the
     * view itself is never mutated.
     */
    private static List<String> list(String... names) {
        return Arrays.asList(names);
    }
}
