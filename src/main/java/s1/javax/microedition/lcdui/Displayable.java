package s1.javax.microedition.lcdui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displayable - anything {@link Display} can show: a {@link Canvas} the game draws itself, or a
 * {@link Screen} the host builds as a form. Holds the title, the commands in the order they were
 * added, and the listener they fire to.
 */
public abstract class Displayable {

    private final String title;
    /**
     * At most one of each command, in the order added. contains uses equals, which Command does
     * not override, so two commands with the same label are both kept.
     */
    private final List<Command> commands = new ArrayList<>();
    /** The listener {@link #fireCommand} calls; null until one is set. */
    protected CommandListener listener;

    protected Displayable() {
        this(null);
    }

    protected Displayable(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Adds {@code c} once; adding the same command again does nothing. */
    public void addCommand(Command c) {
        // Null is refused here, so getCommands never holds a null.
        if (c == null) throw new NullPointerException();
        if (!commands.contains(c)) commands.add(c);
    }

    /** The commands in the order they were added (read-only). */
    public List<Command> getCommands() {
        // This is a live view, not a copy, so later additions show up in it.
        return Collections.unmodifiableList(commands);
    }

    public void setCommandListener(CommandListener l) {
        this.listener = l;
    }

    /** Fires {@code c} to the listener, if any. */
    public void fireCommand(Command c) {
        // The listener is read once into a local, so a listener cleared between the check and the
        // call cannot be the one that gets called.
        CommandListener l = listener;
        if (l != null) l.commandAction(c, this);
    }
}
