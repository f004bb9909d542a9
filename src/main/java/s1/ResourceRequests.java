/*
 * Builds the client's request messages for rewards, revival, pet pull, team leader changes and
 * item work, and hands each one to the session. Each public method fixes one command code from the
 * constants. It sends either a bare message, or a payload written here or by the `ItemRequests`
 * and `SocialRequests` helpers. The three item-work requests share `sendWork`, which writes a
 * leading byte and then the bag items.
 */
package s1;

import java.io.IOException;

/**
 * Client requests of rewards, revival, crafting and party leader changes.
 */
public class ResourceRequests {
    /**
     * Each constant is the command id a `Message` is built with, so changing one changes which
     * server handler receives the request.
     */
    static final byte RETURN_TOWN = 46;
    static final byte WAKE_UP = 47;
    static final byte SUICIDE = 48;
    static final byte TINH_LUYEN = 50;
    static final byte DICH_CHUYEN = 51;
    static final byte LUYEN_THACH = 52;
    static final byte TAJIMA_DESTROY = 53;
    static final byte COMBINE = 54;
    static final byte SELECT_CARD = 55;
    static final byte REWARD_PB = 56;
    static final byte REWARD_CT = 57;
    static final byte PET_PULL = 58;
    static final byte ADD_CUU_SAT = 59;
    static final byte TEST_INVITE = 60;
    static final byte CHANGE_TEAM_LEADER = 61;

    public static void addCuuSat(ISession session, int value) {
        SocialRequests.sendInt(session, ADD_CUU_SAT, value);
    }

    public static void changeTeamLeader(ISession session, int indexRow) {
        ItemRequests.sendByte(session, CHANGE_TEAM_LEADER, indexRow);
    }

    public static void combineItems(ISession session, Item[] arrItemUpPeal) {
        ItemRequests.sendIndexes(session, COMBINE, arrItemUpPeal);
    }

    public static void dichchuyen(ISession session, Item itemSplit, Item[] arrItemSplit) {
        // With no main item chosen the leading byte is -1 instead of a bag index.
        sendWork(session, DICH_CHUYEN, itemSplit == null ? -1 : itemSplit.indexUI, arrItemSplit);
    }

    public static void luyenthach(ISession session, Item[] arrItemUpPeal) {
        // Luyện thạch has no main item, so its leading byte is always -1.
        sendWork(session, LUYEN_THACH, -1, arrItemUpPeal);
    }

    public static void returnTownFromDead(ISession session) {
        session.sendMessage(new Message(RETURN_TOWN));
    }

    public static void rewardCT(ISession session) {
        session.sendMessage(new Message(REWARD_CT));
    }

    public static void rewardPB(ISession session) {
        session.sendMessage(new Message(REWARD_PB));
    }

    /** Turns the lucky card the player points at ({@link GameScr#indexSelect}). */
    public static void selectCard(ISession session) {
        // Reads `GameScr.indexSelect` at call time, so the selection must already be set when this
        // runs.
        ItemRequests.sendByte(session, SELECT_CARD, GameScr.indexSelect);
    }

    public static void sendCatkeo(ISession session, int value) {
        try {
            Message message = new Message(PET_PULL);
            // The value goes out as a short right after the command.
            message.writer().writeShort(value);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void suicide(ISession session) {
        session.sendMessage(new Message(SUICIDE));
    }

    public static void tajimaDestroy(ISession session, int value, Item[] items) {
        sendWork(session, TAJIMA_DESTROY, value, items);
    }

    public static void testInvite(ISession session, int value) {
        SocialRequests.sendInt(session, TEST_INVITE, value);
    }

    public static void tinhluyen(ISession session, Item itemSplit, Item[] arrItemSplit) {
        sendWork(session, TINH_LUYEN, itemSplit == null ? -1 : itemSplit.indexUI, arrItemSplit);
    }

    public static void wakeUpFromDead(ISession session) {
        session.sendMessage(new Message(WAKE_UP));
    }

    /** An item-work request: a leading byte (main bag index or kind), then the bag items. */
    private static void sendWork(ISession session, byte command, int first, Item[] items) {
        try {
            Message message = new Message(command);
            // The leading byte must come before the item indexes, the order the payload is laid
            // out in.
            message.writer().writeByte(first);
            ItemRequests.writeIndexes(message.writer(), items);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
