package s1;

/**
 * Holds the chat tabs and their messages.
 */
public class ChatManager {
    private static ChatManager instance;

    public static void clear() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static ChatManager gI() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void addChat(String target, String cName, String text) {
        throw new UnsupportedOperationException("[screen]");
    }

    public ChatTab getCurrentChatTab() {
        throw new UnsupportedOperationException("[screen]");
    }
}
