package s1;

/**
 * The message dialog with up to three commands.
 */
public class MsgDlg extends Dialog {
    public Command1 center;
    public boolean isWait;
    public Command1 left;
    public Command1 right;

    public void setInfo(String refineInvalid, Command1 command11, Command1 command12, Command1 command13) {
        throw new UnsupportedOperationException("[screen]");
    }

    public String text() {
        throw new UnsupportedOperationException("[screen]");
    }
}
