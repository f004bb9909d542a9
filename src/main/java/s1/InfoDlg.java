package s1;

public class InfoDlg {
}
