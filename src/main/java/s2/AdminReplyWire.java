/*
 * Reads one UTF string from the message and files it in the auto inbox under the admin NPC id.
 */
package s2;

import java.io.IOException;

public final class AdminReplyWire {

    public static final int NPC_ADMIN_ID = 38;

    private AdminReplyWire() {
    }

    public static void readAndPush(Message msg) throws IOException {
        String text = msg.reader().readUTF();
        AutoInbox.push(NPC_ADMIN_ID, NPC_ADMIN_ID, text);
    }
}
