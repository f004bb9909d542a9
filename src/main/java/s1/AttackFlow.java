package s1;

/**
 * The automatic attack loop of the own character (potion use while fighting).
 */
public class AttackFlow {
    public static void autoUseHpItem() {
        throw new UnsupportedOperationException("[screen]");
    }
}
