package s1;

import java.io.IOException;

/**
 * Sends chat lines on behalf of the host, with the checks the host path needs.
 */
public class HostChat {
    /** Server commands of the zone, private and clan chat lines; party chat goes through SocialRequests. */
    private static final byte CHAT_PUBLIC = 70;
    private static final byte CHAT_PRIVATE = 71;
    private static final byte CHAT_CLAN = 73;

    /**
     * Sends {@code text} on the channel (PARTY, ZONE, CLAN or PRIVATE to {@code target}).
     *
     * @return null when sent, else the Vietnamese reason it was not
     */
    public static String send(ISession session, String channel, String target, String text, boolean inParty, boolean inClan) {
        if (text == null || text.trim().length() == 0) {
            return "Tin nhắn trống";
        }
        // Party chat returns before the target and clan checks, so it ignores target and inClan.
        if ("PARTY".equals(channel)) {
            if (!inParty) {
                return "Chưa ở trong nhóm";
            }
            SocialRequests.chatParty(session, text);
            return null;
        }
        if ("PRIVATE".equals(channel) && (target == null || target.trim().length() == 0)) {
            return "Thiếu tên người nhận";
        }
        if ("CLAN".equals(channel) && !inClan) {
            return "Chưa vào gia tộc";
        }
        // Channel names are compared case-sensitively; any name other than ZONE, PRIVATE or CLAN
        // leaves the command 0 and is rejected.
        byte command = "ZONE".equals(channel) ? CHAT_PUBLIC : "PRIVATE".equals(channel) ? CHAT_PRIVATE
                : "CLAN".equals(channel) ? CHAT_CLAN : 0;
        if (command == 0) {
            return "Kênh chat không hợp lệ";
        }
        Message message = new Message(command);
        try {
            if (command == CHAT_PRIVATE) {
                // The recipient is trimmed and written before the text; the text itself goes out
                // untrimmed.
                message.writer().writeUTF(target.trim());
            }
            message.writer().writeUTF(text);
            session.sendMessage(message);
            return null;
        } catch (IOException e) {
            return "Không gửi được tin nhắn";
        } finally {
            message.close();
        }
    }
}
