package s1;

/**
 * Outgoing side of the game connection.
 */
public interface ISession {

    /**
     * Sends a message.
     */
    void sendMessage(Message m);
}
