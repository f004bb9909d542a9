package s1;

import s1.javax.microedition.lcdui.Image;

/**
 * A labelled command (soft key, menu entry or button) that raises a game action.
 */
public class Command1 {
    public String caption;
    public int h;
    public int idAction;
    public Image img;
    public Object p;
    public int w;
    public int x;
    public int y;
    public IActionListener actionListener;

    /**
     * Without a listener, performAction hands idAction and p to the game canvas.
     */
    public Command1(String caption, int idAction) {
        this.caption = caption;
        this.idAction = idAction;
    }

    public Command1(String caption, int idAction, Object p) {
        this.caption = caption;
        this.idAction = idAction;
        this.p = p;
    }

    public Command1(String caption, IActionListener actionListener, int idAction, Object p) {
        this.caption = caption;
        this.actionListener = actionListener;
        this.idAction = idAction;
        this.p = p;
    }

    /**
     * Runs the command: its own listener when it has one, otherwise the game's, which hands the
     * game screen's actions to {@link ActionRouter}.
     */
    public void performAction() {
        // A command with its own listener never reaches the game's listener.
        if (actionListener != null) {
            actionListener.perform(idAction, p);
        } else {
            GameCanvas.instance().perform(idAction, p);
        }
    }
}
