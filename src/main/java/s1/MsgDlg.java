package s1;

public class MsgDlg {
}
