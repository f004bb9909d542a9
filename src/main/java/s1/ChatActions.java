package s1;

public class ChatActions {
}
