package s1;

import java.io.IOException;

/**
 * Client requests of party, friends and clan. It also remembers whose party this character asked
 * to join (or accepted an invite to), so the party that follows is known as wanted.
 */
public class SocialRequests {
    /**
     * Command codes sent as the message type; each must match the code the server expects.
     */
    static final byte CHAT_PARTY = 72;
    static final byte PARTY_CREATE = 75;
    static final byte PARTY_INVITE = 76;
    static final byte PARTY_ACCEPT_INVITE = 77;
    static final byte PARTY_LEAVE = 78;
    static final byte PARTY_JOIN_REQUEST = 79;
    static final byte PARTY_ACCEPT_JOIN = 80;
    static final byte PARTY_LOCK = 81;
    static final byte PARTY_FIND = 82;
    static final byte FRIEND_ADD = 83;
    static final byte FRIEND_ACCEPT = 84;
    static final byte CLAN_INFO = 100;
    static final byte CLAN_MEMBERS = 101;
    static final byte CLAN_LOG = 102;
    static final byte CLAN_INVITE = 103;
    static final byte CLAN_PLEASE = 104;

    /** The leader this character asked to join, until a party of that leader arrives. */
    private static String joinIntent;
    /** The leader of a party joined on purpose, until consumed. */
    private static String acceptedLeader;

    public static void addFriend(ISession session, String text) {
        sendText(session, FRIEND_ADD, text);
    }

    public static void addParty(ISession session, String text) {
        sendText(session, PARTY_INVITE, text);
    }

    public static void chatParty(ISession session, String text) {
        sendText(session, CHAT_PARTY, text);
    }

    public static void clanInvite(ISession session, int value) {
        sendInt(session, CLAN_INVITE, value);
    }

    public static void clanPlease(ISession session, int value) {
        sendInt(session, CLAN_PLEASE, value);
    }

    /**
     * Drops both the pending join intent and any accepted leader not yet consumed.
     */
    public static synchronized void clearPartyJoinIntent() {
        joinIntent = null;
        acceptedLeader = null;
    }

    /** True once when {@code curLead} leads a party that this character joined on purpose. */
    public static synchronized boolean consumeAcceptedPartyLeader(String curLead) {
        // A null or different leader leaves acceptedLeader in place, so a later matching party can
        // still consume it.
        if (curLead == null || !curLead.equals(acceptedLeader)) return false;
        // Cleared so that the same leader counts only once.
        acceptedLeader = null;
        return true;
    }

    public static void createParty(ISession session) {
        session.sendMessage(new Message(PARTY_CREATE));
    }

    public static void lockParty(ISession session, boolean flag) {
        try {
            Message message = new Message(PARTY_LOCK);
            message.writer().writeBoolean(flag);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void openFindParty(ISession session) {
        session.sendMessage(new Message(PARTY_FIND));
    }

    public static void outParty(ISession session) {
        session.sendMessage(new Message(PARTY_LEAVE));
    }

    public static void pleaseInputParty(ISession session, String leaderName) {
        synchronized (SocialRequests.class) {
            // The intent is stored before the request goes out, so a party arriving right after
            // the reply already finds it.
            joinIntent = leaderName;
        }
        sendText(session, PARTY_JOIN_REQUEST, leaderName);
    }

    public static void requestClanInfo(ISession session) {
        session.sendMessage(new Message(CLAN_INFO));
    }

    public static void requestClanLog(ISession session) {
        session.sendMessage(new Message(CLAN_LOG));
    }

    public static void requestClanMember(ISession session) {
        session.sendMessage(new Message(CLAN_MEMBERS));
    }

    /** Accepts the party invite of {@code leaderName}; its party is then joined on purpose. */
    static void acceptPartyInvite(ISession session, int leaderId, String leaderName) {
        synchronized (SocialRequests.class) {
            // partyJoined matches the intent by name, even though the server is sent only the id.
            joinIntent = leaderName;
        }
        sendInt(session, PARTY_ACCEPT_INVITE, leaderId);
    }

    static void acceptPartyJoin(ISession session, String name) {
        sendText(session, PARTY_ACCEPT_JOIN, name);
    }

    static void acceptFriend(ISession session, String name) {
        sendText(session, FRIEND_ACCEPT, name);
    }

    /** A party led by {@code leader} arrived: it is the wanted one when that leader was asked. */
    static synchronized void partyJoined(String leader) {
        // The intent becomes acceptedLeader once. A party of any other leader leaves the intent
        // waiting.
        if (leader != null && leader.equals(joinIntent)) {
            acceptedLeader = leader;
            joinIntent = null;
        }
    }

    /**
     * Any failure is printed and dropped, and the caller gets no sign that nothing was sent.
     */
    private static void sendText(ISession session, byte command, String text) {
        try {
            Message message = new Message(command);
            message.writer().writeUTF(text);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void sendInt(ISession session, byte command, int value) {
        try {
            Message message = new Message(command);
            message.writer().writeInt(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
