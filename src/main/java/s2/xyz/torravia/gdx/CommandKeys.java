package s2.xyz.torravia.gdx;

import java.util.List;

import s2.javax.microedition.lcdui.Command;

/**
 * Maps MIDP command types to the form's accept and dismiss keys. Order matters:
 * the first type in the list that any command has wins.
 */
final class CommandKeys {
    private CommandKeys() {
    }

    /**
     * OK is preferred over SCREEN, and SCREEN over ITEM, whatever order the commands were added
     * in.
     */
    private static final int[] ACCEPT = {Command.OK, Command.SCREEN, Command.ITEM};

    /**
     * CANCEL is preferred over BACK, BACK over EXIT, and EXIT over STOP.
     */
    private static final int[] DISMISS = {Command.CANCEL, Command.BACK, Command.EXIT, Command.STOP};

    static Command accept(List<Command> commands) {
        return firstOfTypes(commands, ACCEPT);
    }

    static Command dismiss(List<Command> commands) {
        return firstOfTypes(commands, DISMISS);
    }

    private static Command firstOfTypes(List<Command> commands, int[] types) {
        // Types form the outer loop so the priority of types outranks the order of the commands.
        for (int type : types) {
            for (Command c : commands) {
                if (c.getCommandType() == type) {
                    return c;
                }
            }
        }
        // Null when no command has any of the types; callers then fall back or ignore the key.
        return null;
    }
}
