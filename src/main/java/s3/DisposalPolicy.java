/*
 * Maps an item to an outcome code whose mask bit (0x100 keep, 0x400 sell) gives the decision and
 * whose low bits give the reason. The checks run in order: null item, null template, lock,
 * upgrade, then filter membership, and only a filter match yields a sell.
 */
package s3;

public final class DisposalPolicy {

	public static final int OUTCOME_KEEP_MASK = 0x100;
	public static final int OUTCOME_SELL_MASK = 0x400;

	public static final int KEEP_NULL_ITEM = OUTCOME_KEEP_MASK | 0x01;
	public static final int KEEP_NULL_TEMPLATE = OUTCOME_KEEP_MASK | 0x02;
	public static final int KEEP_LOCKED = OUTCOME_KEEP_MASK | 0x03;
	public static final int KEEP_UPGRADED = OUTCOME_KEEP_MASK | 0x04;
	public static final int KEEP_NOT_IN_FILTER = OUTCOME_KEEP_MASK | 0x05;

	public static final int SELL_CUSTOM_FILTER = OUTCOME_SELL_MASK | 0x01;

	private DisposalPolicy() {
	}

	/**
	 * A locked item that is in the filter still returns KEEP_LOCKED, 0x103, because the lock check
	 * comes first.
	 */
	public static int classify(Item item) {
		if (item == null)
			return KEEP_NULL_ITEM;
		if (item.template == null)
			return KEEP_NULL_TEMPLATE;
		if (item.isLock)
			return KEEP_LOCKED;
		if (item.upgrade > 0)
			return KEEP_UPGRADED;
		if (CustomFilterStore.contains(item.template.id))
			return SELL_CUSTOM_FILTER;
		return KEEP_NOT_IN_FILTER;
	}

	public static boolean isActionableSell(int outcome) {
		return (outcome & OUTCOME_SELL_MASK) != 0;
	}

	/**
	 * True only when the item is in the filter while auto selling is off.
	 */
	public static boolean blocksLoot(boolean inCustomFilter, boolean autoFilterSellEnabled) {
		return inCustomFilter && !autoFilterSellEnabled;
	}
}
