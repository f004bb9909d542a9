package s1;

/**
 * Receiver of connection events and incoming messages.
 */
public interface IMessageHandler {
    /** An incoming message. */
    void onMessage(Message message);

    /** The connection could not be established. */
    void onConnectionFail();

    /** The requested transport is not supported. */
    void onTransportUnsupported();

    /** The connection was closed. */
    void onDisconnected();

    /** The connection was established. */
    void onConnectOK();
}
