package s1;

/**
 * Combat rules of the own character: skill effects, focus reset and whom it may attack.
 */
public class CharacterCombat {
    public static void applySkillEffect(Char self) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static boolean isMeCanAttackOtherPlayer(Char charFocus) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void resetFocus(Char ch) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void updateMyCombat(Char self) {
        throw new UnsupportedOperationException("[screen]");
    }
}
