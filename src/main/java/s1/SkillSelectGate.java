/*
 * Limits skill selection sends to one per 650 ms and remembers which attack skill the server last
 * received, so a repeated select can be skipped. canUseSupport separately decides whether a buff
 * skill is worth casting now.
 */
package s1;

public final class SkillSelectGate {

    public static final long GAP_MS = 650;

    public static final int TYPE_ATTACK = 1;

    public static final int TYPE_BUFF = 2;

    public static final int TYPE_OTHER = 3;

    public static final int TYPE_SUBSTITUTE = 4;

    public static final int TYPE_UNKNOWN = -1;

    private static final int SUBSTITUTE_SKILL_ID = 49;

    /**
     * Far enough below any clock value that canSend starts true, without the overflow
     * Long.MIN_VALUE would cause in the subtraction.
     */
    private static long lastSentAt = -4611686018427387904L;

    private static int serverAttackSkill = -1;

    private SkillSelectGate() {
    }

    public static boolean canSend(long now) {
        return now - lastSentAt >= GAP_MS;
    }

    public static boolean canUseSupport(Skill skill, MyVector effects, boolean autoBuff,
            boolean autoResuscitate, int hp, int maxHp, int resuscitatePercent, long nowMs) {
        if (skill == null || skill.template == null) return false;
        // Allows a cast up to 300 ms before the cooldown ends.
        if (nowMs - skill.lastTimeUseThisSkill < skill.coolDown - 300L) return false;
        if (skill.template.type != TYPE_BUFF) return false;
        if (skill.template.id >= 67 && skill.template.id <= 72) return false;
        if (!autoBuff && skill.template.id == 31) return false;
        // With maxHp 1000 and 30 percent, revive is allowed only while hp is below 300.
        if (skill.template.id == 15
                && (!autoResuscitate || hp >= maxHp * resuscitatePercent / 100)) return false;
        int nowSeconds = (int) (nowMs / 1000);
        for (int i = 0; i < effects.size(); i++) {
            Effect effect = (Effect) effects.elementAt(i);
            if (effect == null) continue;
            if (effect.template.iconId == skill.template.iconId
                    || (skill.template.id == 58 && effect.template.type == 7)) {
                // Skips the buff while a matching effect has two or more seconds left.
                if (effect.timeLenght - (nowSeconds - effect.timeStart) >= 2) return false;
            }
        }
        return true;
    }

    public static void onSent(int id, int type, long now) {
        lastSentAt = now;
        // Buff and other sends leave the tracked attack skill as it was, and unknown types clear
        // it.
        if (type == TYPE_ATTACK) serverAttackSkill = id;
        else if (type == TYPE_SUBSTITUTE) serverAttackSkill = SUBSTITUTE_SKILL_ID;
        else if (type != TYPE_BUFF && type != TYPE_OTHER) serverAttackSkill = -1;
    }

    public static boolean needsSelect(int attackId) {
        return serverAttackSkill != attackId;
    }

    public static void reset() {
        lastSentAt = -4611686018427387904L;
        serverAttackSkill = -1;
    }
}
