package s1;

/**
 * Pure rules for restocking food when a food effect expires during auto play. All inputs are
 * primitives, no game state.
 */
public final class FoodRestockPolicy {

	private FoodRestockPolicy() {
	}

	// Effect template ids that are not food.
	private static final int EFFECT_LANTERN = 36;
	private static final int EFFECT_PET = 42;
	private static final int EFFECT_TRUCE = 43;

	/** Purchase attempts allowed per shop visit. */
	public static final int MAX_ATTEMPTS_PER_VISIT = 3;

	/** Minimum time between two purchase attempts. */
	public static final long MIN_ATTEMPT_GAP_MS = 3_000L;

	/** Level -> shop item index of the food for that level, or -1 if none. */
	public static int shopIndexForLevel(int em) {
		// Only these exact levels have a shop food. For example, level 15 gives -1. Indices 5 and
		// 6 are never returned.
		switch (em) {
		case 1: return 0;
		case 10: return 1;
		case 20: return 2;
		case 30: return 3;
		case 40: return 4;
		case 50: return 7;
		default: return -1;
		}
	}

	/**
	 * True when auto play, auto buy and food use are on, the level has a shop food, none is left in
	 * stock and the expired effect was a food effect.
	 */
	public static boolean shouldReturnToBuy(boolean autoRunning, int expiredEffectId, boolean autoBuy,
			boolean useFood, int em, int stockAtLevel) {
		if (!(autoRunning && isFoodEffectId(expiredEffectId) && autoBuy && useFood)) {
			return false;
		}
		if (shopIndexForLevel(em) < 0) {
			return false;
		}
		// Only an exactly empty stock triggers a return; a negative count does not.
		return stockAtLevel == 0;
	}

	/** Buys one when a food effect is still active, two otherwise. */
	public static int buyQuantity(boolean hasActiveFood) {
		return hasActiveFood ? 1 : 2;
	}

	/**
	 * The first attempt of a visit is always allowed; later ones only below the per-visit cap and after
	 * the minimum gap.
	 */
	public static boolean mayAttemptBuy(long now, long lastAttemptAtMillis, int attemptsThisVisit) {
		// Example: with 1 attempt made at 8000 ms, a try at 10000 is refused (2000 < 3000) and one
		// at 11000 passes. At 3 attempts every try is refused.
		if (attemptsThisVisit <= 0) {
			return true;
		}
		if (attemptsThisVisit >= MAX_ATTEMPTS_PER_VISIT) {
			return false;
		}
		return now - lastAttemptAtMillis >= MIN_ATTEMPT_GAP_MS;
	}

	/**
	 * Every id except the three listed counts as food, unknown ids included.
	 */
	public static boolean isFoodEffectId(int effectTemplateId) {
		return !(effectTemplateId == EFFECT_LANTERN || effectTemplateId == EFFECT_PET
				|| effectTemplateId == EFFECT_TRUCE);
	}
}
