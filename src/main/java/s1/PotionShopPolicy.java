package s1;

/**
 * Pure rules for potion-shop item ids, prices and restock math.
 */
public final class PotionShopPolicy {
    public static final int TYPE_HP = 16;
    public static final int TYPE_MP = 17;

    // Ascending level thresholds; each maps to one tier index (0-5).
    private static final int[] LEVELS = {1, 10, 30, 50, 70, 90};

    /**
     * Both id tables and PRICE_YEN are indexed by the tier from LEVELS and must keep its six
     * entries.
     */
    private static final int[] HP_ITEM_ID = {13, 14, 15, 16, 17, 565};
    private static final int[] MP_ITEM_ID = {18, 19, 20, 21, 22, 566};
    private static final int[] PRICE_YEN = {100, 300, 500, 1000, 3500, 5000};

    /** Buy more once fewer than this many potions of a type remain. */
    public static final int RESTOCK_THRESHOLD = 5;

    /** Maximum quantity bought per potion type in one trip. */
    public static final int BATCH_MAX = 100;

    /** Yen kept back from potion purchases once the shop is unlocked. */
    public static final int SAFE_YEN_RESERVE = 0;

    /** Spendable yen kept back before the potion shop is unlocked. */
    public static final int QUEST_FOOD_YEN_RESERVE = 800;

    private PotionShopPolicy() {
    }

    /**
     * True once the quest has reached task 3, step 1 or later.
     */
    public static boolean isPotionShopUnlocked(int questIndex, int taskIndex) {
        // Example: quest 3, task 0 is locked; quest 3, task 1 and quest 4, task 0 are unlocked.
        return questIndex > 3 || (questIndex == 3 && taskIndex >= 1);
    }

    public static int questYenReserve(int questIndex, int taskIndex) {
        // Before the unlock 800 yen is held back; after it nothing is.
        return isPotionShopUnlocked(questIndex, taskIndex) ? SAFE_YEN_RESERVE : QUEST_FOOD_YEN_RESERVE;
    }

    /** Tier index for a level; levels below the first threshold use tier 0. */
    static int tierIndexForLevel(int level) {
        int best = 0;
        // LEVELS ascends, so the loop stops at the first threshold above the level. Level 45 gives
        // tier 2: HP id 15, price 500.
        for (int i = 0; i < LEVELS.length && LEVELS[i] <= level; i++) {
            best = i;
        }
        // For levels above the top threshold, stay at the last tier.
        return best;
    }

    public static int itemId(boolean isHp, int level) {
        int tier = tierIndexForLevel(level);
        return isHp ? HP_ITEM_ID[tier] : MP_ITEM_ID[tier];
    }

    public static int priceYen(int level) {
        return PRICE_YEN[tierIndexForLevel(level)];
    }

    public static boolean needsRestock(int charges) {
        return charges < RESTOCK_THRESHOLD;
    }

    public static boolean needsDetour(int hpCharges, int mpCharges) {
        return needsRestock(hpCharges) || needsRestock(mpCharges);
    }

    /**
     * Whether to walk to the shop: only when stock is low and the balance
     * affords at least one potion of the tier matching `level`.
     */
    public static boolean shouldDetour(int hpCharges, int mpCharges, int level, int yen) {
        // HP and MP share one price per tier, so a single price check covers both.
        return needsDetour(hpCharges, mpCharges) && affordableQuantity(priceYen(level), yen) > 0;
    }

    /**
     * How many units the balance affords above SAFE_YEN_RESERVE, capped at
     * BATCH_MAX. Returns 0 for a non-positive price or no spendable yen.
     */
    public static int affordableQuantity(int unitPriceYen, int yen) {
        if (unitPriceYen <= 0) return 0;
        // The subtraction is done in long so a yen value near Integer.MIN_VALUE cannot wrap.
        long spendable = (long) yen - SAFE_YEN_RESERVE;
        if (spendable <= 0L) return 0;
        long affordable = spendable / (long) unitPriceYen;
        return (int) Math.min(affordable, (long) BATCH_MAX);
    }

    /**
     * [hpQty, mpQty] topping each low stock up to BATCH_MAX. When both are
     * low, HP gets the larger half of what the balance affords, MP the rest,
     * and HP takes any share MP does not need.
     */
    public static int[] planPurchase(int hpCharges, int mpCharges, int unitPriceYen, int yen) {
        // Negative charges count as 0, so need stays within 0 to BATCH_MAX; stock of 5 or more
        // needs nothing.
        int hpNeed = needsRestock(hpCharges) ? Math.max(0, BATCH_MAX - Math.max(0, hpCharges)) : 0;
        int mpNeed = needsRestock(mpCharges) ? Math.max(0, BATCH_MAX - Math.max(0, mpCharges)) : 0;
        if (hpNeed == 0 && mpNeed == 0 || unitPriceYen <= 0) {
            return new int[] { 0, 0 };
        }
        long spendable = (long) yen - SAFE_YEN_RESERVE;
        if (spendable <= 0L) return new int[] { 0, 0 };
        // The cap of 200 is both types' maximum need combined.
        int totalAffordable = (int) Math.min(BATCH_MAX * 2L, spendable / (long) unitPriceYen);
        if (totalAffordable <= 0) return new int[] { 0, 0 };
        if (mpNeed == 0) return new int[] { Math.min(hpNeed, totalAffordable), 0 };
        if (hpNeed == 0) return new int[] { 0, Math.min(mpNeed, totalAffordable) };
        // Example: hpNeed 98, mpNeed 10 and 30 affordable. HP first gets 15 and MP 10, then HP
        // takes the spare 5, giving [20, 10]. An odd total of 31 gives HP a first budget of 16.
        int hpBudget = (totalAffordable + 1) / 2;
        int hpQty = Math.min(hpNeed, hpBudget);
        int mpQty = Math.min(mpNeed, totalAffordable - hpQty);
        if (hpQty + mpQty < totalAffordable && hpQty < hpNeed) {
            hpQty = Math.min(hpNeed, totalAffordable - mpQty);
        }
        return new int[] { hpQty, mpQty };
    }

    /**
     * Sums quantities of bag items of `type` usable at `level`; a slot with
     * no positive quantity counts as one.
     */
    public static int countUsable(Item[] bag, int type, int level) {
        if (bag == null) return 0;
        int total = 0;
        for (int i = 0; i < bag.length; i++) {
            Item it = bag[i];
            if (it == null || it.template == null) continue;
            if (it.template.type != type) continue;
            // Templates above the player's level are not counted.
            if (it.template.level > level) continue;
            // A slot with quantity 0 or less still counts as one charge.
            total += it.quantity > 0 ? it.quantity : 1;
        }
        return total;
    }
}
