package s2;

import java.io.IOException;

/** Client-to-server Tier130 skill-render negotiation: the client sends a
versioned probe and waits for a strict acknowledgement. */
public final class Tier130ClientCapabilities {
    public static final byte OUTER_COMMAND = (byte) 0xe3;
    public static final byte SUB_COMMAND = (byte) 0x84;
    public static final int PROTOCOL_VERSION = 1;
    public static final int TIER130 = 1;

    private static volatile boolean probeQueued;
    private static volatile boolean acknowledgementReceived;

    private Tier130ClientCapabilities() {}

    /** Queue the client probe once per session; the subcommand and
    capability word travel in the Message body. */
    public static void sendProbe(ISession session) {
        if (session == null || probeQueued) return;

        Message message = null;
        try {
            message = new Message(OUTER_COMMAND);
            // Wire order: subcommand, version byte, then a 16-bit capability word.
            message.writer().writeByte(SUB_COMMAND & 0xff);
            message.writer().writeByte(PROTOCOL_VERSION);
            message.writer().writeShort(TIER130);
            session.sendMessage(message);
            probeQueued = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (message != null) message.close();
        }
    }

    /** The strict acknowledgement is one unsigned octet and one unsigned short.
    Malformed replies throw and leave the feature disabled. */
    public static void acceptAcknowledgement(Message message) throws IOException {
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

    /**
     * Clears both flags so the next session probes again.
     */
    public static void reset() {
        probeQueued = false;
        acknowledgementReceived = false;
    }
}
