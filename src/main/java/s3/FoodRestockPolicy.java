/*
 * Static rules deciding whether an automated run should go back to buy food after an effect
 * expires, how many to buy, and how often a buy may be tried during one shop visit. Every method
 * depends only on its arguments and constants, so callers keep the attempt counter and timestamps.
 */
package s3;

public final class FoodRestockPolicy {
    private static final int EFFECT_LANTERN = 36;
    private static final int EFFECT_PET = 42;
    private static final int EFFECT_TRUCE = 43;

    public static final int MAX_ATTEMPTS_PER_VISIT = 3;
    public static final long MIN_ATTEMPT_GAP_MS = 3000L;

    private FoodRestockPolicy() {}

    /**
     * Any id other than the three excluded ones counts as food, so an unknown id returns true.
     */
    public static boolean isFoodEffectId(int effectTemplateId) {
        return effectTemplateId != EFFECT_LANTERN
                && effectTemplateId != EFFECT_PET
                && effectTemplateId != EFFECT_TRUCE;
    }

    /**
     * Only levels 1, 10, 20, 30, 40 and 50 have a shop slot; 50 maps to 7, skipping 5 and 6, and
     * anything else gives -1.
     */
    public static int shopIndexForLevel(int em) {
        switch (em) {
            case 1:
                return 0;
            case 10:
                return 1;
            case 20:
                return 2;
            case 30:
                return 3;
            case 40:
                return 4;
            case 50:
                return 7;
            default:
                return -1;
        }
    }

    public static boolean shouldReturnToBuy(boolean autoRunning, int expiredEffectId,
                                            boolean autoBuy, boolean useFood,
                                            int em, int stockAtLevel) {
        if (!autoRunning || !autoBuy || !useFood) return false;
        if (shopIndexForLevel(em) < 0) return false;
        // Goes back only when stock at that level is exactly zero.
        if (stockAtLevel != 0) return false;
        return isFoodEffectId(expiredEffectId);
    }

    public static int buyQuantity(boolean hasActiveFood) {
        return hasActiveFood ? 1 : 2;
    }

    public static boolean mayAttemptBuy(long now, long lastAttemptAtMillis, int attemptsThisVisit) {
        // A first attempt is always allowed, regardless of time.
        if (attemptsThisVisit <= 0) return true;
        if (attemptsThisVisit >= MAX_ATTEMPTS_PER_VISIT) return false;
        // Example: after one attempt at 10000, now 12500 is refused (2500 < 3000) and 13000 is
        // allowed.
        return now - lastAttemptAtMillis >= MIN_ATTEMPT_GAP_MS;
    }
}
