/*
 * Builds the client's combat requests and sends them on the given session. Each sending method
 * creates a Message with its opcode and writes the fields through the message's writer. It then
 * sends the message on the session and closes it, and an IOException is only printed. The change
 * of PK mode goes through ItemRequests.sendByte. The two trace methods only record a line in
 * SessionTrace and send nothing.
 */
package s1;

import java.io.IOException;

/**
 * Client requests of combat: skills, attacks, potential and PK mode.
 */
public class CombatRequests {
    /**
     * Opcodes: each one is passed to the Message constructor and names the request.
     */
    static final byte ATTACK = 40;
    static final byte SELECT_SKILL = 41;
    static final byte BUFF_LIVE = 42;
    static final byte CHANGE_PK = 43;
    static final byte UP_SKILL = 44;
    static final byte UP_POTENTIAL = 45;
    static final byte USE_BUFF_SELF = 74;

    /**
     * The body is only the target character's id, written as an int.
     */
    public static void buffLive(ISession session, int charId) {
        try {
            Message message = new Message(BUFF_LIVE);
            message.writer().writeInt(charId);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void changePk(ISession session, int pkType) {
        ItemRequests.sendByte(session, CHANGE_PK, pkType);
    }

    public static void selectSkill(ISession session, int id) {
        try {
            Message message = new Message(SELECT_SKILL);
            message.writer().writeShort(id);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attacks with the selected skill: the mobs of {@code list1} and the characters of
     * {@code list2}; {@code value} is 1 for mobs, 2 for characters, 3 for both.
     */
    public static void sendPlayerAttack(ISession session, MyVector list1, MyVector list2, int value) {
        try {
            Message message = new Message(ATTACK);
            message.writer().writeByte(value);
            // A null list counts as zero entries. Each count is written before its ids, so the
            // layout is value, mob count, mob ids (shorts), char count, char ids (ints).
            int mobs = list1 == null ? 0 : list1.size();
            message.writer().writeByte(mobs);
            for (int i = 0; i < mobs; i++) {
                // Every element of list1 must be a Mob and every element of list2 a Char, or the
                // cast fails.
                message.writer().writeShort(((Mob) list1.elementAt(i)).mobId);
            }
            int chars = list2 == null ? 0 : list2.size();
            message.writer().writeByte(chars);
            for (int i = 0; i < chars; i++) {
                message.writer().writeInt(((Char) list2.elementAt(i)).charID);
            }
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void sendUseSkillMyBuff(ISession session) {
        // The message carries only its opcode and no fields.
        session.sendMessage(new Message(USE_BUFF_SELF));
    }

    /** Local trace of a self-buff decision; nothing is sent. */
    public static void traceSupportDecision(String text, Skill skill, boolean isAFood, boolean flag1, boolean flag2) {
        // Needs skill.template to be non-null, since its id goes into the trace line.
        SessionTrace.record("SUP " + text + " tpl=" + skill.template.id + " on=" + isAFood
                + " cd=" + flag1 + " skip=" + flag2);
    }

    /** Local trace of a self-buff packet (41 select, 74 use); nothing is sent. */
    public static void traceSupportPacket(String text, int value, Skill skill, boolean flag) {
        SessionTrace.record("SUP " + text + " pkt=" + value + " tpl=" + skill.template.id + " me=" + flag);
    }

    public static void upPotential(ISession session, int value1, int value2) {
        try {
            Message message = new Message(UP_POTENTIAL);
            // The layout is one byte for value1, then a short for value2.
            message.writer().writeByte(value1);
            message.writer().writeShort(value2);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void upSkill(ISession session, int id, int toSpend) {
        try {
            Message message = new Message(UP_SKILL);
            message.writer().writeShort(id);
            // The skill id is written as a short, then the points to spend as one byte.
            message.writer().writeByte(toSpend);
            session.sendMessage(message);
            message.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
