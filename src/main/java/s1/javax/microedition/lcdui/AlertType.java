package s1.javax.microedition.lcdui;

/** AlertType - the kind of an {@link Alert}; callers so far pass none. */
public class AlertType {

    /**
     * Protected, so new kinds can only be made as subclasses.
     */
    protected AlertType() {}
}
