/*
 * Reads one UTF string from the message and queues it in AutoInbox under id 38 in both id slots.
 */
package s3;

import java.io.IOException;

public final class AdminReplyWire
{
	public static final int NPC_ADMIN_ID = 38;

	private AdminReplyWire()
	{
	}

	public static void readAndPush(Message msg) throws IOException
	{
		AutoInbox.push(38, 38, msg.reader().readUTF());
	}
}
