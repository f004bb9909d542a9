package s1;

import java.io.IOException;

/**
 * Builds the outgoing messages of the sub-command groups: the group's command, then the sub byte.
 * The same three commands carry the server's grouped replies.
 */
public class MessageFactory {
    /** Login, account and capability messages. */
    public static final byte NOT_LOGIN = -29;
    /** Character selection, data catalogs and map refresh. */
    public static final byte NOT_MAP = -28;
    /** In-game sub-commands (party kick, cave, diagnostics). */
    public static final byte SUB_COMMAND = -30;

    /**
     * Used for the login, account and capability group.
     */
    public static Message messageNotLogin(byte value) {
        return withSub(NOT_LOGIN, value);
    }

    /**
     * Used for the character selection, catalog and map refresh group.
     */
    public static Message messageNotMap(byte value) {
        return withSub(NOT_MAP, value);
    }

    public static Message messageSubCommand(byte value) {
        return withSub(SUB_COMMAND, value);
    }

    /**
     * The group command goes into the header and the sub byte is the first byte of the body, so
     * any payload the caller writes afterwards follows the sub byte.
     */
    private static Message withSub(byte command, byte sub) {
        Message message = new Message(command);
        try {
            message.writer().writeByte(sub);
        } catch (IOException e) {
            // writing to memory does not fail
        }
        return message;
    }
}
