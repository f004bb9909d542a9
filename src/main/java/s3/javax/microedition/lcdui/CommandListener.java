/*
 * Callback that receives a fired command together with the screen it was fired on.
 */
package s3.javax.microedition.lcdui;

public interface CommandListener {
    void commandAction(Command c, Displayable d);
}
