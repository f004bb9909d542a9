package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Deterministic confirmation and origin rules over command provenance.
 */
public final class CommandPolicy {

    /** Commands an AGENT must re-issue with explicit confirmation. */
    public static final Set<AutoCommandType> CONFIRM_WHEN_AGENT = Collections.unmodifiableSet(
            EnumSet.of(AutoCommandType.LOGOUT, AutoCommandType.SEND_CHAT,
                    AutoCommandType.SET_MANUAL_OVERRIDE));

    /** Commands only a {@link CommandOrigin#USER} origin may issue. */
    public static final Set<AutoCommandType> USER_ONLY_COMMANDS = Collections.unmodifiableSet(
            EnumSet.of(AutoCommandType.START_MAIN_QUEST));

    private CommandPolicy() {
    }

    /** True when {@code type} is in {@link #USER_ONLY_COMMANDS}. */
    public static boolean isUserOnly(AutoCommandType type) {
        // A null type is not user-only.
        return type != null && USER_ONLY_COMMANDS.contains(type);
    }

    /**
     * Whether this command's origin is permitted.
     *
     * @return {@code false} for a null command or when a {@link #USER_ONLY_COMMANDS}
     *     type is carried by a non-USER origin; {@code true} otherwise.
     */
    public static boolean isAllowedOrigin(AutoCommand command) {
        if (command == null) {
            return false;
        }
        // An AGENT START_MAIN_QUEST is refused here rather than sent for confirmation.
        if (isUserOnly(command.type())) {
            return command.origin() == CommandOrigin.USER;
        }
        return true;
    }

    /** True for an AGENT command whose type is in {@link #CONFIRM_WHEN_AGENT}. */
    public static boolean needsConfirmation(AutoCommand command) {
        // The command must be non-null, unlike in isAllowedOrigin. USER, RULE, SCHEDULE and SYSTEM
        // commands never need confirmation.
        return command.origin() == CommandOrigin.AGENT
                && CONFIRM_WHEN_AGENT.contains(command.type());
    }

    /** True for every AGENT config patch. */
    public static boolean needsConfirmation(AutoConfigPatch patch) {
        // Any AGENT patch counts, even an empty no-op one.
        return patch.origin() == CommandOrigin.AGENT;
    }
}
