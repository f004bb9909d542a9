/*
 * Builds the client's request messages for tasks, NPC menus, lucky draws, map and zone changes,
 * enemy lists and match info, and sends each through the given session. Each request writes its
 * fields in a fixed order after its command byte. Writing errors are printed and that request is
 * dropped. The map-change and enemy requests carry no body, and the match-info request is passed
 * to SocialRequests.sendInt.
 */
package s1;

import java.io.IOException;

/**
 * Client requests of tasks, NPC menus, map and zone changes.
 */
public class QuestRequests {
    /**
     * Command codes that each request's Message is built with.
     */
    static final byte CHANGE_MAP = 2;
    static final byte CHANGE_ZONE = 3;
    static final byte OPEN_MENU = 62;
    static final byte MENU = 63;
    static final byte GET_TASK = 64;
    static final byte LUCKY_DRAW = 65;
    static final byte ENEMIES = 66;
    static final byte MATCH_INFO = 67;

    public static void getTask(ISession session, int npcTemplateId, int value) {
        try {
            Message message = new Message(GET_TASK);
            // The field order is the message layout: the template id as a short, then the value as
            // one byte.
            message.writer().writeShort(npcTemplateId);
            message.writer().writeByte(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void luckyDraw(ISession session, short value, String text, int luckyDrawExtra) {
        try {
            Message message = new Message(LUCKY_DRAW);
            // The layout is a short, a UTF string and then an int.
            message.writer().writeShort(value);
            message.writer().writeUTF(text);
            message.writer().writeInt(luckyDrawExtra);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void menu(ISession session, int npcId, int menuId, int subIndex) {
        // Cleared before the send, so it stays false even when writing the message fails.
        Controller.listPicked = false;
        try {
            Message message = new Message(MENU);
            message.writer().writeShort(npcId);
            // The menu id and sub-index go as one byte each after the NPC id short.
            message.writer().writeByte(menuId);
            message.writer().writeByte(subIndex);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void openMenu(ISession session, int npcId) {
        try {
            Message message = new Message(OPEN_MENU);
            message.writer().writeShort(npcId);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Walks through the waypoint the character stands in; the server picks it by position. */
    public static void requestChangeMap(ISession session) {
        session.sendMessage(new Message(CHANGE_MAP));
    }

    /** Moves to zone {@code zoneId} with the bag item at {@code sc}, or through NPC 13 with -1. */
    public static void requestChangeZone(ISession session, int zoneId, int sc) {
        try {
            Message message = new Message(CHANGE_ZONE);
            // Both are written as single bytes, so the -1 of the NPC route goes as that byte.
            message.writer().writeByte(zoneId);
            message.writer().writeByte(sc);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void requestEnemies(ISession session) {
        session.sendMessage(new Message(ENEMIES));
    }

    public static void requestMatchInfo(ISession session, int matchId) {
        // The match id goes through SocialRequests.sendInt with the MATCH_INFO command.
        SocialRequests.sendInt(session, MATCH_INFO, matchId);
    }
}
