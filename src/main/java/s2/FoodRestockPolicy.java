/*
 * Stateless decision rules for buying food again after a food effect runs out. They decide which
 * effect ids count as food, which shop slot sells a given effect level, whether to go back and
 * buy, how many to buy, and how often a purchase may be retried in one visit. Callers supply all
 * times and counts.
 */
package s2;

public final class FoodRestockPolicy {
    private static final int EFFECT_LANTERN = 36;
    private static final int EFFECT_PET = 42;
    private static final int EFFECT_TRUCE = 43;
    public static final int MAX_ATTEMPTS_PER_VISIT = 3;
    public static final long MIN_ATTEMPT_GAP_MS = 3000L;

    private FoodRestockPolicy() {}

    /**
     * Lantern, pet and truce ids are excluded; any other id counts as food.
     */
    public static boolean isFoodEffectId(int effectTemplateId) {
        return effectTemplateId != EFFECT_LANTERN
                && effectTemplateId != EFFECT_PET
                && effectTemplateId != EFFECT_TRUCE;
    }

    /**
     * Maps the six supported levels to shop indexes; level 50 maps to 7, and any other level, such
     * as 15, gives -1.
     */
    public static int shopIndexForLevel(int effectLevel) {
        switch (effectLevel) {
        case 1: return 0;
        case 10: return 1;
        case 20: return 2;
        case 30: return 3;
        case 40: return 4;
        case 50: return 7;
        default: return -1;
        }
    }

    public static boolean shouldReturnToBuy(boolean autoRunning,
                                            int expiredEffectId,
                                            boolean autoBuyEnabled,
                                            boolean useFoodEnabled,
                                            int expiredEffectLevel,
                                            int inventoryCountAtLevel) {
        if (!autoRunning || !autoBuyEnabled || !useFoodEnabled) return false;
        if (shopIndexForLevel(expiredEffectLevel) < 0) return false;
        // Proceeds only when none of that level is left, so any nonzero count blocks the trip.
        if (inventoryCountAtLevel != 0) return false;
        if (!isFoodEffectId(expiredEffectId)) return false;
        return true;
    }

    public static int buyQuantity(boolean hasActiveFood) {
        return hasActiveFood ? 1 : 2;
    }

    /**
     * The first attempt is always allowed; the second and third need at least 3000 ms since the
     * last, e.g. now 10000 and last 7500 gives 2500 and waits; a fourth is refused.
     */
    public static boolean mayAttemptBuy(long nowMs, long lastAttemptAtMs, int attemptsThisVisit) {
        if (attemptsThisVisit <= 0) return true;
        if (attemptsThisVisit >= MAX_ATTEMPTS_PER_VISIT) return false;
        return nowMs - lastAttemptAtMs >= MIN_ATTEMPT_GAP_MS;
    }
}
