package s1;

/**
 * A dialog with one text input.
 */
public class InputDlg extends Dialog {
    public TField tfInput;

    public void show(String inputValueTitle, Command1 command1, int value) {
        throw new UnsupportedOperationException("[screen]");
    }
}
