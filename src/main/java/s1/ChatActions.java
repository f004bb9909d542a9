package s1;

/**
 * Shows chat popups over the game screen.
 */
public class ChatActions {
    public static void addChatPopup(String text) {
        throw new UnsupportedOperationException("[screen]");
    }
}
