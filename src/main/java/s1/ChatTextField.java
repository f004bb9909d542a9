package s1;

/**
 * The chat input line of the game screen.
 */
public class ChatTextField {
    private static ChatTextField instance;

    public Command1 cmdChat;
    public boolean isShow;
    public GameScr parentScreen;
    public TField tfChat;

    private ChatTextField() {
        tfChat = new TField();
        tfChat.height = mScreen.fieldBaseHeight;
    }

    public static ChatTextField gI() {
        if (instance == null) {
            instance = new ChatTextField();
        }
        return instance;
    }
}
