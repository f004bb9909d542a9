package s1;

/**
 * The skill shortcut keys and the on-screen skill buttons.
 */
public class SkillShortcuts {
    public static Skill[] keySkill;
    public static Skill[] onScreenSkill;

    public static Skill cheapestUsableAttackSkill(MyVector vSkillFight, int cMaxMP) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean isUsableAttackSkill(Skill myskill, int cMaxMP) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void reset() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void selectSkill(GameScr screen, Skill skill, boolean flag) {
        throw new UnsupportedOperationException("[screen]");
    }
}
