/*
 * Callback that receives a fired Command and the Displayable it belongs to.
 */
package s1.javax.microedition.lcdui;

public interface CommandListener {
    void commandAction(Command c, Displayable d);
}
