package s1;

/**
 * Client requests of tasks, NPC menus, map and zone changes.
 */
public class QuestRequests {
    public static void getTask(ISession session, int npcTemplateId, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void luckyDraw(ISession session, short value, String text, int luckyDrawExtra) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void menu(ISession session, int npcId, int menuId, int subIndex) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void openMenu(ISession session, int npcId) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestChangeMap(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestChangeZone(ISession session, int zoneId, int sc) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestEnemies(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void requestMatchInfo(ISession session, int matchId) {
        throw new UnsupportedOperationException("[net]");
    }
}
