package s1;

public class Dialog {
}
