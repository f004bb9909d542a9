package s1;

/** NPC shops as the quest steps use them. */
public interface AutoShop {
    void buyItem(int typeUI, int indexUI, int quantity);
    /** Index of the item in the cached list of shop {@code typeUI}; -1 when not listed. */
    int indexOf(int typeUI, int itemId);
    /**
     * Callers ask for the list when indexOf returns -1, then poll indexOf again.
     */
    void requestShopList(int typeUI);
}
