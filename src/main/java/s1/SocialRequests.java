package s1;

/**
 * Client requests of party, friends and clan.
 */
public class SocialRequests {
    public static void addFriend(ISession session, String text) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void addParty(ISession session, String text) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void chatParty(ISession session, String text) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void clanInvite(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void clanPlease(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void clearPartyJoinIntent() {
        throw new UnsupportedOperationException("[net]");
    }

    public static boolean consumeAcceptedPartyLeader(String curLead) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void createParty(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void lockParty(ISession session, boolean flag) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void openFindParty(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void outParty(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void pleaseInputParty(ISession session, String leaderName) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestClanInfo(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestClanLog(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestClanMember(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }
}
