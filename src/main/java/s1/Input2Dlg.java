package s1;

/**
 * A dialog with two text inputs.
 */
public class Input2Dlg extends Dialog {
    public void setLabels(String text1, String text2) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void show(String text, Command1 command11, Command1 command12, int value1, int value2) {
        throw new UnsupportedOperationException("[screen]");
    }
}
