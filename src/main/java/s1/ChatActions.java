package s1;

/**
 * Shows chat popups over the game screen: the feedback lines of the commands and jobs appear in
 * a bubble over the own character.
 */
public class ChatActions {
    public static void addChatPopup(String text) {
        // Replaces any bubble already over the own character, so the newest line shows at once.
        Char.getMyChar().chatPopup = new ChatPopup(text);
    }
}
