package s1;

/**
 * The skill shortcut keys and the on-screen skill buttons. {@link #keySkill} holds the skills of
 * the three shortcut keys (1, 3 and 7 of the keypad), {@link #onScreenSkill} those of the five
 * buttons of the skill bar; an empty slot is null.
 */
public class SkillShortcuts {
    /** Skill type of the attack skills; 2 is a buff on oneself. */
    static final int TYPE_ATTACK = 1;

    public static Skill[] keySkill;
    public static Skill[] onScreenSkill;

    /** The usable attack skill of {@code vSkillFight} with the lowest MP cost; null when none. */
    public static Skill cheapestUsableAttackSkill(MyVector vSkillFight, int cMaxMP) {
        Skill best = null;
        // A null list counts as empty and gives null. On equal cost the earliest skill listed
        // wins, because only a strictly lower cost replaces it.
        for (int i = 0; vSkillFight != null && i < vSkillFight.size(); i++) {
            Skill s = (Skill) vSkillFight.elementAt(i);
            if (isUsableAttackSkill(s, cMaxMP) && (best == null || s.manaUse < best.manaUse)) {
                best = s;
            }
        }
        return best;
    }

    /** An attack skill that has been learned and whose cost a full MP bar pays. */
    public static boolean isUsableAttackSkill(Skill myskill, int cMaxMP) {
        // This checks against the full MP bar, not the current MP, so the skill may still be too
        // costly right now.
        return myskill != null && myskill.template != null && myskill.template.type == TYPE_ATTACK
                && myskill.point > 0 && myskill.manaUse <= cMaxMP;
    }

    /** Empties every shortcut and forgets the skill the server has selected. */
    public static void reset() {
        if (keySkill != null) {
            java.util.Arrays.fill(keySkill, null);
        }
        if (onScreenSkill != null) {
            java.util.Arrays.fill(onScreenSkill, null);
        }
        SkillSelectGate.reset();
    }

    /**
     * Makes {@code skill} the own character's skill and tells the server. The select goes out
     * unless the server already has this attack skill or the last select was too recent;
     * {@code force} sends it in any case (a cast follows at once).
     */
    public static void selectSkill(GameScr screen, Skill skill, boolean force) {
        if (skill == null || skill.template == null) {
            return;
        }
        // The own character takes the skill even when no select goes out.
        Char.getMyChar().myskill = skill;
        long now = System.currentTimeMillis();
        int type = skill.template.type == TYPE_ATTACK ? SkillSelectGate.TYPE_ATTACK
                : skill.template.type == 2 ? SkillSelectGate.TYPE_BUFF : SkillSelectGate.TYPE_OTHER;
        // && binds tighter than ||, so without force a select needs both a non-attack skill or one
        // the gate wants, and a free send slot.
        if (force || (type != SkillSelectGate.TYPE_ATTACK || SkillSelectGate.needsSelect(skill.template.id))
                && SkillSelectGate.canSend(now)) {
            CombatRequests.selectSkill(Session_ME.getInstance(), skill.template.id);
            // Only a select that was actually sent is reported to the gate.
            SkillSelectGate.onSent(skill.template.id, type, now);
        }
    }

    /**
     * Fills empty shortcuts from the learned skills, in the order the server lists them, so the
     * skill bar and keys work before the player sets them.
     */
    static void fillEmpty(Char me) {
        if (onScreenSkill == null || keySkill == null || me.vSkill == null) {
            return;
        }
        // s walks vSkill once for all slots, so each learned skill is looked at no more than once
        // and the bar keeps the server's order.
        for (int i = 0, s = 0; i < onScreenSkill.length && s < me.vSkill.size(); i++) {
            if (onScreenSkill[i] != null) {
                continue;
            }
            while (s < me.vSkill.size()) {
                Skill skill = (Skill) me.vSkill.elementAt(s++);
                // Only learned skills of type 2 or below that are not already on the bar are
                // taken.
                if (skill.template != null && skill.point > 0 && skill.template.type <= 2 && !assigned(skill)) {
                    onScreenSkill[i] = skill;
                    break;
                }
            }
        }
        // Key i copies bar slot i, so a key skill also sits on the bar. Keys past the bar's length
        // stay as they are.
        for (int i = 0; i < keySkill.length && i < onScreenSkill.length; i++) {
            if (keySkill[i] == null) {
                keySkill[i] = onScreenSkill[i];
            }
        }
    }

    private static boolean assigned(Skill skill) {
        for (int i = 0; i < onScreenSkill.length; i++) {
            if (onScreenSkill[i] == skill) {
                return true;
            }
        }
        return false;
    }
}
