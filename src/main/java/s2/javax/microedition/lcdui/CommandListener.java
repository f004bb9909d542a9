package s2.javax.microedition.lcdui;

/**
 * MIDP's CommandListener: receives the commands fired on a Displayable.
 */
public interface CommandListener {
    /**
     * Called with the command and the Displayable it was fired on.
     */
    void commandAction(Command command, Displayable displayable);
}
