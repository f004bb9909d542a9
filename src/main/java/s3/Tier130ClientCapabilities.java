/*
 * Tracks two process-wide flags: whether the capability probe has been handed to a session, and
 * whether a valid acknowledgement has arrived. sendProbe does nothing once the probe is queued,
 * until reset clears both flags.
 */
package s3;

import java.io.IOException;

/**
 * Sends the Tier130 capability probe at most once until reset, and records
 * the server's acknowledgement.
 */
public final class Tier130ClientCapabilities {
    public static final byte OUTER_COMMAND = (byte) 0xe3;
    public static final byte SUB_COMMAND = (byte) 0x84;
    public static final int PROTOCOL_VERSION = 1;
    public static final int TIER130 = 1;

    private static volatile boolean probeQueued;
    private static volatile boolean acknowledgementReceived;

    private Tier130ClientCapabilities() {
    }

    /**
     * The queued flag is set only after sendMessage returns, so an IOException while building or
     * sending leaves it false and a later call tries again; the message is closed either way. The
     * body holds the sub-command byte, the version byte and the capability as a short.
     */
    public static void sendProbe(ISession session) {
        if (session == null || probeQueued) {
            return;
        }
        Message message = null;
        try {
            message = new Message(OUTER_COMMAND);
            message.writer().writeByte(SUB_COMMAND);
            message.writer().writeByte(PROTOCOL_VERSION);
            message.writer().writeShort(TIER130);
            session.sendMessage(message);
            probeQueued = true;
        } catch (IOException error) {
            error.printStackTrace();
        } finally {
            if (message != null) {
                message.close();
            }
        }
    }

    /**
     * Accepts only the exact acknowledgement payload: one protocol version
     * byte and one capability short, with nothing after them.
     */
    public static void acceptAcknowledgement(Message message)
            throws IOException {
        // Exactly three bytes are required: one for the version and two for the capability short.
        if (message == null || message.reader() == null
                || message.reader().available() != 3) {
            throw new IOException("invalid Tier130 capability acknowledgement length");
        }
        int version = message.reader().readUnsignedByte();
        int capabilities = message.reader().readUnsignedShort();
        if (version != PROTOCOL_VERSION || capabilities != TIER130
                || message.reader().available() != 0) {
            throw new IOException("invalid Tier130 capability acknowledgement");
        }
        acknowledgementReceived = true;
    }

    public static boolean isAcknowledgementReceived() {
        return acknowledgementReceived;
    }

    public static void reset() {
        probeQueued = false;
        acknowledgementReceived = false;
    }
}
