package s1;

/**
 * A speech bubble shown over a character or the screen.
 */
public class ChatPopup {
    public static ChatPopup currentPopup;
}
