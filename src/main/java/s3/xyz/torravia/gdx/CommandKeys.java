package s3.xyz.torravia.gdx;

import java.util.List;

import s3.javax.microedition.lcdui.Command;

/**
 * Picks the command that the accept and dismiss keys trigger on a screen, by command type alone,
 * in the order each table lists.
 */
final class CommandKeys {
    // Command type constants
    private static final int[] ACCEPT = {4, 1, 8}; // OK, SCREEN, ITEM

    private static final int[] DISMISS = {3, 2, 7, 6}; // CANCEL, BACK, EXIT, STOP

    private CommandKeys() {
    }

    /** The command that accepts, by type alone, or null. */
    static Command accept(List<Command> commands) {
        return firstOfTypes(commands, ACCEPT);
    }

    /** The command that dismisses, by type alone, or null. */
    static Command dismiss(List<Command> commands) {
        return firstOfTypes(commands, DISMISS);
    }

    private static Command firstOfTypes(List<Command> commands, int[] types) {
        // Outer loop over types, so table priority rules and the list order breaks ties only
        // within one type.
        for (int type : types) {
            for (Command c : commands) {
                if (c.getCommandType() == type) {
                    return c;
                }
            }
        }
        return null;
    }
}
