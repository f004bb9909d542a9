package s1;

/**
 * Receiver of chat input.
 */
public interface IChatable {
    /**
     * Invoked when the user submits a chat line.
     */
    void onChatFromMe(String target, String message);

    /**
     * Counterpart of onChatFromMe, for input closed with no line sent.
     */
    void onCancelChat();
}
