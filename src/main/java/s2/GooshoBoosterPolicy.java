/*
 * Decides whether an automation should buy or equip a wooden sword or a gender-specific mask, or
 * buy or use an experience booster. The inputs are bag and body item arrays, gold, level and
 * effect state. Every method is a static predicate. The caller keeps the option flags and the
 * once-per-run "attempted" flags and passes them in. Each buy check returns false once the item is
 * carried or worn, and the matching equip or use check needs it in the bag, so the two are never
 * true together.
 */
package s2;

public final class GooshoBoosterPolicy {
    public static final int TYPE_UI_STORE = 14;
    public static final int TYPE_UI_FASHION = 32;

    public static final int ITEM_WOODEN_SWORD = 194;
    public static final int PRICE_WOODEN_SWORD = 75;
    public static final int BODY_SLOT_WEAPON = 1;

    public static final int ITEM_MASK_JIRAIYA = 613;
    public static final int ITEM_MASK_KONAN = 614;
    public static final int PRICE_MASK = 100;
    public static final int BODY_SLOT_MASK = 11;

    public static final int ITEM_EXP_X3 = 539;
    public static final int PRICE_EXP_X3 = 100;
    public static final int MIN_LEVEL_EXP_X3 = 10;
    public static final int EFFECT_ID_EXP_X3 = 32;
    public static final int EFFECT_ID_EXP_X4 = 33;
    public static final int EFFECT_MIN_LEFT_SEC = 5;

    private GooshoBoosterPolicy() {
    }

    /**
     * Gender 0 selects item 614. Any other value, including out-of-range ones, selects 613.
     */
    public static int maskItemIdForGender(int gender) {
        return gender == 0 ? ITEM_MASK_KONAN : ITEM_MASK_JIRAIYA;
    }

    /**
     * An id-194 item only counts when it carries at least one option, so a plain wooden sword
     * without options is ignored.
     */
    public static boolean isGooshoWoodenSword(Item item) {
        return item != null
                && item.template != null
                && item.template.id == ITEM_WOODEN_SWORD
                && item.options != null
                && item.options.size() > 0;
    }

    public static int findGooshoWoodenSwordInBag(Item[] bag) {
        if (bag == null)
            return -1;
        for (int i = 0; i < bag.length; i++) {
            if (isGooshoWoodenSword(bag[i]))
                return i;
        }
        return -1;
    }

    public static boolean hasGooshoWoodenSwordWorn(Item[] body) {
        // Looks only at body slot 1. A null body array, or one with length 1 or less, gives false
        // instead of an index error.
        return body != null && body.length > BODY_SLOT_WEAPON && isGooshoWoodenSword(body[BODY_SLOT_WEAPON]);
    }

    public static int findMaskInBag(Item[] bag, int gender) {
        if (bag == null)
            return -1;
        // The target id depends on gender, so a mask for the other gender in the bag is not found.
        int targetId = maskItemIdForGender(gender);
        for (int i = 0; i < bag.length; i++) {
            final Item it = bag[i];
            if (it != null && it.template != null && it.template.id == targetId)
                return i;
        }
        return -1;
    }

    public static boolean hasMaskWorn(Item[] body, int gender) {
        if (body == null || body.length <= BODY_SLOT_MASK)
            return false;
        final Item worn = body[BODY_SLOT_MASK];
        return worn != null && worn.template != null && worn.template.id == maskItemIdForGender(gender);
    }

    public static int findExpX3InBag(Item[] bag) {
        if (bag == null)
            return -1;
        for (int i = 0; i < bag.length; i++) {
            final Item it = bag[i];
            // A booster counts when its quantity is positive, or whenever its template is not
            // isUpToUp, even with quantity 0.
            if (it != null && it.template != null && it.template.id == ITEM_EXP_X3
                    && (it.quantity > 0 || !it.template.isUpToUp))
                return i;
        }
        return -1;
    }

    public static boolean hasActiveExpBoost(MyVector effects, long nowMs) {
        if (effects == null)
            return false;
        // Seconds are truncated to int so they can be compared with the effect's timeStart and
        // timeLenght.
        final int nowSec = (int) (nowMs / 1000L);
        // Iteration holds the vector's monitor, so writers that synchronize on the same vector
        // cannot change its size mid-loop.
        synchronized (effects) {
            for (int i = 0; i < effects.size(); i++) {
                final Effect eff = (Effect) effects.elementAt(i);
                if (eff == null || eff.template == null)
                    continue;
                if (eff.template.id != EFFECT_ID_EXP_X3 && eff.template.id != EFFECT_ID_EXP_X4)
                    continue;
                // Example: timeStart 1000 and timeLenght 60 at now 1056 give leftSec 4, which is
                // below 5, so the effect does not count. At 1055 it gives 5 and does count. Either
                // the x3 or the x4 effect blocks a new booster.
                final int leftSec = eff.timeLenght - (nowSec - eff.timeStart);
                if (leftSec >= EFFECT_MIN_LEFT_SEC)
                    return true;
            }
        }
        return false;
    }

    public static boolean isWoodenSwordPhase(int taskId, int realClassId) {
        // Only class 0 with a task id below 9 is in the wooden-sword phase.
        return taskId < 9 && realClassId == 0;
    }

    public static boolean canEquipWoodenSwordDirectly(int taskId, int taskIndex, int realClassId) {
        if (!isWoodenSwordPhase(taskId, realClassId))
            return false;
        // Example: task 2 with index 0 gives false, task 2 with index 1 gives true, and tasks 3 to
        // 8 give true at any index. Task 9 already failed the phase check.
        return taskId > 2 || (taskId == 2 && taskIndex >= 1);
    }

    public static boolean needsBuyWoodenSword(boolean optEnabled,
            int taskId,
            int realClassId,
            Item[] bag,
            Item[] body,
            int gold,
            boolean attemptedThisRun) {
        if (!optEnabled || attemptedThisRun)
            return false;
        if (!isWoodenSwordPhase(taskId, realClassId))
            return false;
        if (hasGooshoWoodenSwordWorn(body) || findGooshoWoodenSwordInBag(bag) >= 0)
            return false;
        // Exactly 75 gold is enough to buy.
        return gold >= PRICE_WOODEN_SWORD;
    }

    public static boolean needsEquipWoodenSword(boolean optEnabled,
            int taskId,
            int taskIndex,
            int realClassId,
            Item[] bag,
            Item[] body,
            boolean equipAttempted) {
        if (!optEnabled || equipAttempted)
            return false;
        // Equipping needs the later task threshold, while buying only needs the phase. A sword
        // bought at task 1 therefore waits in the bag.
        if (!canEquipWoodenSwordDirectly(taskId, taskIndex, realClassId))
            return false;
        if (hasGooshoWoodenSwordWorn(body))
            return false;
        return findGooshoWoodenSwordInBag(bag) >= 0;
    }

    public static boolean needsBuyMask(boolean optEnabled,
            int gender,
            Item[] bag,
            Item[] body,
            int gold,
            boolean attemptedThisRun) {
        if (!optEnabled || attemptedThisRun)
            return false;
        // A mask already worn or carried for this gender blocks buying.
        if (hasMaskWorn(body, gender) || findMaskInBag(bag, gender) >= 0)
            return false;
        return gold >= PRICE_MASK;
    }

    public static boolean needsEquipMask(boolean optEnabled, int gender, Item[] bag, Item[] body,
            boolean equipAttempted) {
        if (!optEnabled || equipAttempted)
            return false;
        if (hasMaskWorn(body, gender))
            return false;
        return findMaskInBag(bag, gender) >= 0;
    }

    public static boolean needsBuyExpBoost(boolean optEnabled, int level, Item[] bag, boolean activeEffect,
            int gold, boolean attemptedThisRun) {
        if (!optEnabled || attemptedThisRun)
            return false;
        // Level 10 qualifies. An active x3 or x4 effect, as reported by the caller, blocks both
        // buying and using.
        if (level < MIN_LEVEL_EXP_X3 || activeEffect)
            return false;
        if (findExpX3InBag(bag) >= 0)
            return false;
        return gold >= PRICE_EXP_X3;
    }

    public static boolean needsUseExpBoost(boolean optEnabled, int level, Item[] bag, boolean activeEffect,
            boolean useAttempted) {
        if (!optEnabled || useAttempted)
            return false;
        if (level < MIN_LEVEL_EXP_X3 || activeEffect)
            return false;
        return findExpX3InBag(bag) >= 0;
    }
}
