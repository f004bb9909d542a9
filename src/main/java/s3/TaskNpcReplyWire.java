package s3;

import java.io.IOException;

/**
 * Decodes an NPC reply text into {@link AutoInbox}
 * ({@code opcode, npcId, text}).
 */
public final class TaskNpcReplyWire {

    private TaskNpcReplyWire() {
    }

    /** Reads a UTF string and forwards it to {@link AutoInbox} as opcode 38. */
    public static void readAndPush(Message msg, int npcId) throws IOException {
        // TaThuJob accepts Rikudou replies only under opcode 38, so both must match.
        AutoInbox.push(38, npcId, msg.reader().readUTF());
    }
}
