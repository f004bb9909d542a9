package s1;

/**
 * Handles the messages the server sends and the connection events ({@link IMessageHandler}).
 */
public class Controller {
    private static Controller instance;

    public static Controller gI() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    public void onDisconnected() {
        throw new UnsupportedOperationException("[net]");
    }
}
