package s2;

import java.io.IOException;

/**
 * Reads a task NPC's reply text from the message and pushes it into the inbox as opcode 38.
 */
public final class TaskNpcReplyWire {
	private TaskNpcReplyWire() {
	}

	/**
	 * Reads one UTF string. On IOException nothing is pushed and the exception propagates.
	 */
	public static void readAndPush(Message msg, int npcId) throws IOException {
		AutoInbox.push(38, npcId, msg.reader().readUTF());
	}
}
