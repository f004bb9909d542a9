package s1.xyz.torravia.gdx;

import java.util.List;

import s1.javax.microedition.lcdui.Command;

/**
 * Picks which command a platform key should fire.
 *
 * <p>The accept key takes the first command of type {@code OK}, {@code SCREEN}
 * or {@code ITEM}, in that order of preference; the dismiss key the first of
 * {@code CANCEL}, {@code BACK}, {@code EXIT} or {@code STOP}. Other types are
 * left to tapping their buttons.
 */
final class CommandKeys {

    // MIDP command type codes, in order of preference.
    private static final int[] ACCEPT = {4, 1, 8};
    /**
     * Tried in this order; a CANCEL command wins over BACK even when BACK is listed first.
     */
    private static final int[] DISMISS = {3, 2, 7, 6};

    private CommandKeys() {}

    static Command accept(List<Command> commands) {
        return firstOfTypes(commands, ACCEPT);
    }

    static Command dismiss(List<Command> commands) {
        return firstOfTypes(commands, DISMISS);
    }

    /**
     * The outer loop runs over types, so type preference outranks declaration order, which only
     * breaks ties within one type.
     */
    private static Command firstOfTypes(List<Command> commands, int[] types) {
        for (int type : types) {
            for (Command c : commands) {
                if (c.getCommandType() == type) {
                    return c;
                }
            }
        }
        // Null means no command fits; callers fall back to other handling.
        return null;
    }
}
