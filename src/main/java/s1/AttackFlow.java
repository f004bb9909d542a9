package s1;

/**
 * The automatic attack loop of the own character (potion use while fighting): the first HP
 * potion of the bag that the character's level allows is drunk.
 */
public class AttackFlow {
    /** Item type of the HP potions. */
    static final int TYPE_HP_POTION = 16;

    /**
     * The result is dropped; when no potion fits, nothing happens.
     */
    public static void autoUseHpItem() {
        usePotion(TYPE_HP_POTION);
    }

    /** Uses the first bag item of {@code type} whose level the own character has reached. */
    static boolean usePotion(int type) {
        Char me = Char.getMyChar();
        Item[] bag = me.inv.arrItemBag;
        for (int i = 0; i < bag.length; i++) {
            // The first match in bag order wins; empty slots are skipped, as are potions above the
            // character's level.
            if (bag[i] != null && bag[i].template.type == type && bag[i].template.level <= me.clevel) {
                // At most one potion per call. True means the use request was sent.
                ItemRequests.useItem(Session_ME.getInstance(), i);
                return true;
            }
        }
        return false;
    }
}
