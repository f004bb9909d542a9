package s1;

/**
 * Client requests of rewards, revival, crafting and party leader changes.
 */
public class ResourceRequests {
    public static void addCuuSat(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void changeTeamLeader(ISession session, int indexRow) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void combineItems(ISession session, Item[] arrItemUpPeal) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void dichchuyen(ISession session, Item itemSplit, Item[] arrItemSplit) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void luyenthach(ISession session, Item[] arrItemUpPeal) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void returnTownFromDead(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void rewardCT(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void rewardPB(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void selectCard(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void sendCatkeo(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void suicide(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void tajimaDestroy(ISession session, int value, Item[] items) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void testInvite(ISession session, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void tinhluyen(ISession session, Item itemSplit, Item[] arrItemSplit) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void wakeUpFromDead(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }
}
