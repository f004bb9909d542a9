package s1;

/**
 * Pure decision logic for the Gosho booster (wooden sword, gender mask and
 * exp x3 item). Every method works on plain values, items and effect lists
 * only.
 */
public final class GooshoBoosterPolicy {

    private GooshoBoosterPolicy() {}

    // UIs
    public static final int TYPE_UI_STORE   = 14;
    public static final int TYPE_UI_FASHION = 32;

    // Booster composition thresholds
    public static final int ITEM_WOODEN_SWORD = 194;
    public static final int PRICE_WOODEN_SWORD = 75;
    public static final int BODY_SLOT_WEAPON = 1;

    // Mask item id depends on the character gender:
    // cgender 0 -> 614, any other -> 613.
    public static final int ITEM_MASK_JIRAIYA = 613;
    public static final int ITEM_MASK_KONAN   = 614;
    public static final int PRICE_MASK        = 100;
    public static final int BODY_SLOT_MASK    = 11;
    public static final int ITEM_EXP_X3 = 539;
    public static final int PRICE_EXP_X3 = 100;
    public static final int MIN_LEVEL_EXP_X3 = 10;
    public static final int EFFECT_ID_EXP_X3 = 32;
    public static final int EFFECT_ID_EXP_X4 = 33;
    public static final int EFFECT_MIN_LEFT_SEC = 5;

    /** Mask item id for the character gender (0 -> Konan, else Jiraiya). */
    public static int maskItemIdForGender(int cgender) {
        return cgender == 0 ? ITEM_MASK_KONAN : ITEM_MASK_JIRAIYA;
    }

    // ── Eligibility ──────────────────────────────────────────────────────

    public static boolean isGooshoWoodenSword(Item item) {
        // A wooden sword only counts when it carries at least one option, so an option-less item
        // 194 is ignored both in the bag and in the weapon slot.
        return item != null && item.template != null
            && item.template.id == ITEM_WOODEN_SWORD
            && item.options != null && item.options.size() > 0;
    }

    /** @return bag index of a wooden sword carrying options, or -1. */
    public static int findGooshoWoodenSwordInBag(Item[] bag) {
        if (bag == null) return -1;
        for (int i = 0; i < bag.length; i++) {
            if (isGooshoWoodenSword(bag[i])) return i;
        }
        return -1;
    }

    public static boolean hasGooshoWoodenSwordWorn(Item[] body) {
        // The length check keeps a short body array from throwing; such a body counts as having no
        // sword worn.
        return body != null && body.length > BODY_SLOT_WEAPON
            && isGooshoWoodenSword(body[BODY_SLOT_WEAPON]);
    }

    /** @return bag index of the gender-correct mask, or -1. */
    public static int findMaskInBag(Item[] bag, int cgender) {
        if (bag == null) return -1;
        int targetId = maskItemIdForGender(cgender);
        for (int i = 0; i < bag.length; i++) {
            Item it = bag[i];
            if (it != null && it.template != null && it.template.id == targetId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only if the gender-correct mask sits in the mask slot; a mask of
     * the other gender there counts as not worn.
     */
    public static boolean hasMaskWorn(Item[] body, int cgender) {
        if (body == null || body.length <= BODY_SLOT_MASK) return false;
        Item worn = body[BODY_SLOT_MASK];
        return worn != null && worn.template != null
            && worn.template.id == maskItemIdForGender(cgender);
    }

    /**
     * @return bag index of a held exp x3 item, or -1. A non-stackable
     * instance counts even at quantity 0.
     */
    public static int findExpX3InBag(Item[] bag) {
        if (bag == null) return -1;
        for (int i = 0; i < bag.length; i++) {
            Item it = bag[i];
            if (it == null || it.template == null) continue;
            if (it.template.id != ITEM_EXP_X3) continue;
            // A stackable exp item must have quantity above 0, while a non-stackable one counts at
            // any quantity.
            if (it.quantity > 0 || !it.template.isUpToUp) return i;
        }
        return -1;
    }

    /**
     * True if any exp boost effect (id 32 or 33) has at least
     * EFFECT_MIN_LEFT_SEC seconds left, measured as
     * timeLenght - (now - timeStart) in seconds.
     */
    public static boolean hasActiveExpBoost(MyVector effects, long nowMs) {
        if (effects == null) return false;
        // Effect times are compared in whole seconds, so the milliseconds are dropped first.
        int nowSec = (int) (nowMs / 1000L);
        // Holds the vector's lock for the whole scan, so size() and elementAt() see one consistent
        // list.
        synchronized (effects) {
            for (int i = 0; i < effects.size(); i++) {
                Effect eff = (Effect) effects.elementAt(i);
                if (eff == null || eff.template == null) continue;
                if (eff.template.id != EFFECT_ID_EXP_X3
                        && eff.template.id != EFFECT_ID_EXP_X4) continue;
                // Example: timeLenght 600, timeStart 1000, now 1596 s leaves 4 s, which is below
                // 5, so the boost counts as expired.
                if (eff.timeLenght - (nowSec - eff.timeStart) >= EFFECT_MIN_LEFT_SEC) {
                    return true;
                }
            }
        }
        return false;
    }

    // ── Menu gates ───────────────────────────────────────────────────────

    /** True while ctaskId < 9 and the real class is 0. */
    public static boolean isWoodenSwordPhase(int ctaskId, int realClassId) {
        // Example: ctaskId 8 is still inside the phase, 9 is not, and any real class other than 0
        // is never inside it.
        return ctaskId < 9 && realClassId == 0;
    }

    /**
     * True once equipping is permitted: inside the wooden sword phase and
     * past task 2 step 0.
     */
    public static boolean canEquipWoodenSwordDirectly(int ctaskId, int taskIndex, int realClassId) {
        // Example: ctaskId 2 with taskIndex 0 gives false, taskIndex 1 gives true, and ctaskId 3
        // to 8 gives true at any index.
        return isWoodenSwordPhase(ctaskId, realClassId)
            && (ctaskId > 2 || (ctaskId == 2 && taskIndex >= 1));
    }

    public static boolean needsBuyWoodenSword(boolean optEnabled, int ctaskId, int realClassId,
                                              Item[] bag, Item[] body, int luong,
                                              boolean attemptedThisRun) {
        // The per-run attempt flag makes the purchase a single try even if it fails, and a sword
        // held anywhere suppresses buying.
        return optEnabled
            && !attemptedThisRun
            && isWoodenSwordPhase(ctaskId, realClassId)
            && !hasGooshoWoodenSwordWorn(body)
            && findGooshoWoodenSwordInBag(bag) < 0
            && luong >= PRICE_WOODEN_SWORD;
    }

    public static boolean needsEquipWoodenSword(boolean optEnabled, int ctaskId, int taskIndex,
                                                int realClassId, Item[] bag, Item[] body,
                                                boolean equipAttempted) {
        // Buy and equip are complementary: this fires only once a sword is in the bag, which is
        // exactly when buying stops.
        return optEnabled
            && !equipAttempted
            && canEquipWoodenSwordDirectly(ctaskId, taskIndex, realClassId)
            && !hasGooshoWoodenSwordWorn(body)
            && findGooshoWoodenSwordInBag(bag) >= 0;
    }

    /** Mask is bought once per run, with no correct mask worn and none held. */
    public static boolean needsBuyMask(boolean optEnabled, int cgender, Item[] bag, Item[] body,
                                       int luong, boolean attemptedThisRun) {
        return optEnabled
            && !attemptedThisRun
            && !hasMaskWorn(body, cgender)
            && findMaskInBag(bag, cgender) < 0
            && luong >= PRICE_MASK;
    }

    public static boolean needsEquipMask(boolean optEnabled, int cgender, Item[] bag, Item[] body,
                                          boolean equipAttempted) {
        return optEnabled
            && !equipAttempted
            && !hasMaskWorn(body, cgender)
            && findMaskInBag(bag, cgender) >= 0;
    }

    /**
     * @param activeEffect result of {@link #hasActiveExpBoost}
     */
    public static boolean needsBuyExpBoost(boolean optEnabled, int clevel, Item[] bag,
                                           boolean activeEffect, int luong, boolean attemptedThisRun) {
        // Buying needs no exp item held and use needs one held, so the two gates never fire
        // together for the same bag.
        return optEnabled
            && !attemptedThisRun
            && clevel >= MIN_LEVEL_EXP_X3
            && !activeEffect
            && findExpX3InBag(bag) < 0
            && luong >= PRICE_EXP_X3;
    }

    public static boolean needsUseExpBoost(boolean optEnabled, int clevel, Item[] bag,
                                           boolean activeEffect, boolean useAttempted) {
        return optEnabled
            && !useAttempted
            && clevel >= MIN_LEVEL_EXP_X3
            && !activeEffect
            && findExpX3InBag(bag) >= 0;
    }
}
