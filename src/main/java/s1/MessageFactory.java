package s1;

/**
 * Builds the outgoing messages of the sub-command groups.
 */
public class MessageFactory {
    public static Message messageNotLogin(byte value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Message messageNotMap(byte value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Message messageSubCommand(byte value) {
        throw new UnsupportedOperationException("[net]");
    }
}
