package s1;

// Sell decision for the auto filter: the first matching check wins (lock, then +upgrade, then
// custom filter), so a locked or upgraded item is never sold.
public final class DisposalPolicy {
    /**
     * Keep codes carry 0x100 and sell codes 0x400; the low bits tell the reasons apart.
     */
    public static final int OUTCOME_KEEP_MASK = 0x100;
    public static final int OUTCOME_SELL_MASK = 0x400;

    public static final int KEEP_NULL_ITEM = OUTCOME_KEEP_MASK | 1;
    public static final int KEEP_NULL_TEMPLATE = OUTCOME_KEEP_MASK | 2;
    public static final int KEEP_LOCKED = OUTCOME_KEEP_MASK | 3;
    public static final int KEEP_UPGRADED = OUTCOME_KEEP_MASK | 4;
    public static final int KEEP_NOT_IN_FILTER = OUTCOME_KEEP_MASK | 5;
    public static final int SELL_CUSTOM_FILTER = OUTCOME_SELL_MASK | 1;

    private DisposalPolicy() {}

    /** Returns on the first match: lock, then +upgrade, then in-filter. */
    public static int classify(Item item) {
        if (item == null) return KEEP_NULL_ITEM;
        if (item.template == null) return KEEP_NULL_TEMPLATE;
        if (item.isLock) return KEEP_LOCKED;
        if (item.upgrade > 0) return KEEP_UPGRADED;
        if (CustomFilterStore.contains(item.template.id)) return SELL_CUSTOM_FILTER;
        return KEEP_NOT_IN_FILTER;
    }

    public static boolean isActionableSell(int outcome) {
        // Only the sell bit is tested; every keep code gives false.
        return (outcome & OUTCOME_SELL_MASK) != 0;
    }

    /**
     * Filtered items block looting only while auto-sell is off. For example, (true, false) gives
     * true and (true, true) gives false.
     */
    public static boolean blocksLoot(boolean inCustomFilter, boolean autoFilterSellEnabled) {
        return inCustomFilter && !autoFilterSellEnabled;
    }
}
