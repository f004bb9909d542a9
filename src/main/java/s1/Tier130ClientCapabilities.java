/*
 * Sends a one-time capability probe over a session and checks the server's three-byte reply,
 * recording both in static flags shared by all callers. sendProbe writes the outer command, the
 * sub-command, the protocol version byte and the capability as a short. acceptAcknowledgement then
 * requires exactly a version byte and a capability short equal to those values, with nothing left
 * over. reset clears both flags so the probe can be sent again.
 */
package s1;

import java.io.IOException;

/**
 * Sends the post-login Tier130 capability probe and validates the server's
 * acknowledgement.
 */
public final class Tier130ClientCapabilities {
	public static final byte OUTER_COMMAND = (byte) 0xE3;
	public static final byte SUB_COMMAND = (byte) 0x84;
	public static final int PROTOCOL_VERSION = 1;
	public static final int TIER130 = 0x0001;

	private static volatile boolean probeQueued;
	private static volatile boolean acknowledgementReceived;

	private Tier130ClientCapabilities() {
	}

	public static void sendProbe(ISession session) {
		if (session == null || probeQueued) return;
		Message message = null;
		try {
			message = new Message(OUTER_COMMAND);
			message.writer().writeByte(SUB_COMMAND);
			message.writer().writeByte(PROTOCOL_VERSION);
			message.writer().writeShort(TIER130);
			session.sendMessage(message);
			// This flag is set only after sendMessage returns, so a failed send leaves the probe
			// eligible to be sent again.
			probeQueued = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (message != null) message.close();
		}
	}

	public static void acceptAcknowledgement(Message message) throws IOException {
		if (message == null || message.reader() == null || message.reader().available() != 3) {
			throw new IOException("invalid Tier130 capability acknowledgement length");
		}
		int version = message.reader().readUnsignedByte();
		int capabilities = message.reader().readUnsignedShort();
		if (version != PROTOCOL_VERSION || capabilities != TIER130 || message.reader().available() != 0) {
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
