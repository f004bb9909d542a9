package s2;

// Pure policy for HP/MP potion auto-restock: tier choice by level, restock
// trigger and purchase sizing by yen balance.
public final class PotionShopPolicy {
   private PotionShopPolicy() {
   }

   public static final int TYPE_HP = 16;
   public static final int TYPE_MP = 17;

   /**
    * A restock is needed when fewer than 5 remain, so 4 triggers one and 5 does not.
    */
   public static final int RESTOCK_THRESHOLD = 5;
   public static final int BATCH_MAX = 100;
   public static final int SAFE_YEN_RESERVE = 0;
   /**
    * Yen is held back for quest food until the potion shop unlocks at task 3, index 1.
    */
   public static final int QUEST_FOOD_YEN_RESERVE = 800;

   // HP potion item ids, one per level tier.
   private static final int[] TAM_DAIFUKU_HP_WANTED = {
      13, 14, 15, 16, 17, 565,
   };

   // MP potion item ids, one per level tier.
   private static final int[] TAM_DAIFUKU_MP_WANTED = {
      18, 19, 20, 21, 22, 566,
   };

   // Unit price per tier, in the same order as LEVELS.
   private static final int[] TAM_DAIFUKU_PRICE_YEN = {
      100, 300, 500, 1000, 3500, 5000,
   };

   public static boolean isPotionShopUnlocked(int taskId, int taskIndex) {
      return taskId > 3 || taskId == 3 && taskIndex >= 1;
   }

   public static int questYenReserve(int taskId, int taskIndex) {
      return isPotionShopUnlocked(taskId, taskIndex) ? 0 : QUEST_FOOD_YEN_RESERVE;
   }

   static int tierIndexForLevel(int consumeLevel) {
      // Highest tier whose level is at or below the given level; falls back to
      // the lowest tier.
      int result = 0;
      // LEVELS must be ascending. Level 45 gives tier 2 (level 30), so HP id 15 at 500 yen; any
      // level below 1 gives tier 0.
      for (int i = 0; i < LEVELS.length && LEVELS[i] <= consumeLevel; i++) {
         result = i;
      }
      return result;
   }

   /**
    * Must stay the same length as the item id and price arrays, which are indexed by the same
    * tier.
    */
   private static final int[] LEVELS = {
      1, 10, 30, 50, 70, 90,
   };

   public static int itemId(boolean hp, int consumeLevel) {
      int tier = tierIndexForLevel(consumeLevel);
      return hp ? TAM_DAIFUKU_HP_WANTED[tier] : TAM_DAIFUKU_MP_WANTED[tier];
   }

   public static int priceYen(int consumeLevel) {
      return TAM_DAIFUKU_PRICE_YEN[tierIndexForLevel(consumeLevel)];
   }

   public static boolean needsRestock(int count) {
      return count < RESTOCK_THRESHOLD;
   }

   public static boolean needsDetour(int hpCount, int mpCount) {
      return needsRestock(hpCount) || needsRestock(mpCount);
   }

   public static boolean shouldDetour(int hpCount, int mpCount, int consumeLevel, int yen) {
      return needsDetour(hpCount, mpCount) && affordableQuantity(priceYen(consumeLevel), yen) > 0;
   }

   // How many units the balance can pay for, capped at one batch.
   public static int affordableQuantity(int priceYen, int yen) {
      if (priceYen <= 0) {
         return 0;
      }
      // The subtraction uses long so a balance near Integer.MIN_VALUE cannot wrap around.
      long spendable = (long) yen - (long) SAFE_YEN_RESERVE;
      if (spendable <= 0) {
         return 0;
      }
      long affordable = spendable / priceYen;
      return (int) Math.min(affordable, (long) BATCH_MAX);
   }

   // Refill plan [hpBuy, mpBuy]: each icon that needs a restock is topped up
   // towards 100, with the total capped by what the balance can afford.
   public static int[] planPurchase(int hpCount, int mpCount, int priceYen, int yen) {
      // Negative counts are treated as 0, so each icon needs at most 100.
      int hp = Math.max(0, hpCount);
      int mp = Math.max(0, mpCount);
      int hpNeed = needsRestock(hp)
         ? Math.max(0, 100 - hp) : 0;
      int mpNeed = needsRestock(mp)
         ? Math.max(0, 100 - mp) : 0;
      if ((hpNeed == 0 && mpNeed == 0) || priceYen <= 0) {
         return new int[] { 0, 0 };
      }
      long spendable = (long) yen - (long) SAFE_YEN_RESERVE;
      if (spendable <= 0) {
         return new int[] { 0, 0 };
      }
      // The total is capped at two batches (200), one for each potion type.
      int totalCap = (int) Math.min(2L * BATCH_MAX, spendable / priceYen);
      if (totalCap <= 0) {
         return new int[] { 0, 0 };
      }
      int hpBuy;
      int mpBuy;
      if (mpNeed == 0) {
         hpBuy = Math.min(hpNeed, totalCap);
         mpBuy = 0;
      } else if (hpNeed == 0) {
         mpBuy = Math.min(mpNeed, totalCap);
         hpBuy = 0;
      } else {
         // Even split clamped to each icon's deficit; MP's leftover goes back to HP.
         int hpShare = (totalCap + 1) / 2;   // HP takes the ceiling half of an odd cap
         hpBuy = Math.min(hpNeed, hpShare);
         mpBuy = Math.min(mpNeed, totalCap - hpBuy);
         if (hpBuy + mpBuy < totalCap && hpBuy < hpNeed) {
            hpBuy = Math.min(hpNeed, totalCap - mpBuy);
         }
      }
      return new int[] { hpBuy, mpBuy };
   }

   // Counts items of the given type usable at the given level; items without a
   // template are skipped and a stack with no positive quantity counts as one.
   public static int countUsable(Item[] items, int type, int ourLevel) {
      if (items == null) {
         return 0;
      }
      int total = 0;
      for (int i = 0; i < items.length; i++) {
         Item it = items[i];
         if (it != null && it.template != null && it.template.type == type
               && it.template.level <= ourLevel) {
            // A stack with zero or negative quantity still counts as one usable item.
            total += it.quantity > 0 ? it.quantity : 1;
         }
      }
      return total;
   }
}
