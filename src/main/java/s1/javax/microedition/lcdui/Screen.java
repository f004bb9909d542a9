package s1.javax.microedition.lcdui;

/** Screen - a Displayable the host shows as a form panel (Form, TextBox, Alert). */
public abstract class Screen extends Displayable {

    /**
     * There is no untitled constructor here, but the title may still be null.
     */
    protected Screen(String title) {
        super(title);
    }
}
