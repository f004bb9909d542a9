package s1;

import java.io.IOException;

/**
 * Pushes a task NPC's text reply into the inbox as `(38, npcId, utf)` so each
 * task job can classify its own NPC's text.
 */
public final class TaskNpcReplyWire {

    private TaskNpcReplyWire() {}

    public static void readAndPush(Message msg, int npcId) throws IOException {
        // Reads a single UTF string; the npc id comes from the caller, not from the message.
        AutoInbox.push(38, npcId, msg.reader().readUTF());
    }
}
