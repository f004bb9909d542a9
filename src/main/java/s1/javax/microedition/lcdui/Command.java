package s1.javax.microedition.lcdui;

/**
 * Command - a labelled action attached to a {@link Displayable}. The type is a MIDP code
 * (SCREEN 1, BACK 2, CANCEL 3, OK 4, HELP 5, STOP 6, EXIT 7, ITEM 8), which the host's
 * accept/dismiss keys pick by.
 */
public class Command {
    /**
     * Only CANCEL and OK are named here. Other MIDP codes are passed as plain ints.
     */
    public static final int CANCEL = 3;
    public static final int OK = 4;

    private final String label;
    /**
     * Stored as given. The constructor does not check it against the MIDP codes.
     */
    private final int commandType;

    /** The priority is accepted for MIDP compatibility; the host orders commands as added. */
    public Command(String label, int commandType, int priority) {
        this.label = label;
        this.commandType = commandType;
    }

    public String getLabel() {
        return label;
    }

    public int getCommandType() {
        return commandType;
    }
}
