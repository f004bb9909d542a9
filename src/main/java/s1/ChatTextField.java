package s1;

public class ChatTextField {
}
