package s1;

/**
 * Client requests of combat: skills, attacks, potential and PK mode.
 */
public class CombatRequests {
    public static void buffLive(ISession session, int charId) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void changePk(ISession session, int pkType) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void selectSkill(ISession session, int id) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void sendPlayerAttack(ISession session, MyVector list1, MyVector list2, int value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void sendUseSkillMyBuff(ISession session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void traceSupportDecision(String text, Skill skill, boolean isAFood, boolean flag1, boolean flag2) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void traceSupportPacket(String text, int value, Skill skill, boolean flag) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void upPotential(ISession session, int value1, int value2) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void upSkill(ISession session, int id, int toSpend) {
        throw new UnsupportedOperationException("[net]");
    }
}
