package s1;

import java.io.IOException;

public final class AdminReplyWire {
    /** Npc id under which admin replies are filed in the inbox. */
    public static final int NPC_ADMIN_ID = 38;

    private AdminReplyWire() {}

    /**
     * Files the reply text under the admin npc id, which is used for both inbox id arguments.
     */
    public static void readAndPush(Message msg) throws IOException {
        AutoInbox.push(NPC_ADMIN_ID, NPC_ADMIN_ID, msg.reader().readUTF());
    }
}
