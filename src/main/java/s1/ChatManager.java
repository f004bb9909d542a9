package s1;

public class ChatManager {
}
