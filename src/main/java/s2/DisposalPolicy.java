/*
 * Maps an item to a keep or sell outcome code. Every keep code carries the 256 bit and every sell
 * code carries the 1024 bit, so callers test the bit instead of matching exact codes.
 */
package s2;

public final class DisposalPolicy {
   public static final int OUTCOME_KEEP_MASK = 256;
   public static final int OUTCOME_SELL_MASK = 1024;
   public static final int KEEP_NULL_ITEM = OUTCOME_KEEP_MASK + 1;
   public static final int KEEP_NULL_TEMPLATE = OUTCOME_KEEP_MASK + 2;
   public static final int KEEP_LOCKED = OUTCOME_KEEP_MASK + 3;
   public static final int KEEP_UPGRADED = OUTCOME_KEEP_MASK + 4;
   public static final int KEEP_NOT_IN_FILTER = OUTCOME_KEEP_MASK + 5;
   public static final int SELL_CUSTOM_FILTER = OUTCOME_SELL_MASK + 1;

   private DisposalPolicy() {
   }

   /**
    * Checks run in this order, so a locked or upgraded item is kept even when its template id is
    * in the custom filter.
    */
   public static int classify(Item item) {
      if (item == null) {
         return KEEP_NULL_ITEM;
      }
      if (item.template == null) {
         return KEEP_NULL_TEMPLATE;
      }
      if (item.isLock) {
         return KEEP_LOCKED;
      }
      if (item.upgrade > 0) {
         return KEEP_UPGRADED;
      }
      if (CustomFilterStore.contains(item.template.id)) {
         return SELL_CUSTOM_FILTER;
      }
      return KEEP_NOT_IN_FILTER;
   }

   /**
    * For example, SELL_CUSTOM_FILTER is 1025, and 1025 & 1024 is nonzero; KEEP_LOCKED is 259, and
    * 259 & 1024 is zero.
    */
   public static boolean isActionableSell(int outcome) {
      return (outcome & OUTCOME_SELL_MASK) != 0;
   }

   public static boolean blocksLoot(boolean inCustomFilter, boolean autoFilterSellEnabled) {
      return inCustomFilter && !autoFilterSellEnabled;
   }
}
