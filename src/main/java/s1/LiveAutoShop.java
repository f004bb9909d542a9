package s1;

/**
 * Live {@link AutoShop}: buys through {@link ItemRequests#buyItem}, asks for a shop's list with
 * {@link InventoryRequests#requestItem} and finds items in the lists the server sent, which the
 * game keeps by the shop's typeUI.
 */
public final class LiveAutoShop implements AutoShop {

    @Override
    public void buyItem(int typeUI, int indexUI, int quantity) {
        ItemRequests.buyItem(Session_ME.getInstance(), typeUI, indexUI, quantity);
    }

    @Override
    public int indexOf(int typeUI, int itemId) {
        // The result is -1 for a typeUI with no cache, for a list not yet received, or when the
        // item is absent. Empty slots and slots without a template are skipped.
        Item[] list = list(typeUI);
        for (int i = 0; list != null && i < list.length; i++) {
            // The first match's position is the indexUI that buyItem expects.
            if (list[i] != null && list[i].template != null && list[i].template.id == itemId) return i;
        }
        return -1;
    }

    @Override
    public void requestShopList(int typeUI) {
        InventoryRequests.requestItem(Session_ME.getInstance(), typeUI);
    }

    /** The cached list of the shops the quest buys from; null while not received. */
    private static Item[] list(int typeUI) {
        // Only these typeUI values have cached lists.
        switch (typeUI) {
            case 6: return GameScr.arrItemStack;
            case 7: return GameScr.arrItemStackLock;
            case 9: return GameScr.arrItemGroceryLock;
            case 14: return GameScr.arrItemStore;
            case 32: return GameScr.arrItemFashion;
            default: return null;
        }
    }
}
