package s1;

/** Inventory arrays and currency totals of a host. */
public final class HostInventory {
    public static final int ROW = 4;
    /**
     * Arrays start empty rather than null. luongTradeable starts at -1, unlike the zeroed totals.
     */
    public int[] bag = new int[0];
    public int[] box = new int[0];
    public long yen, xu, luong;
    public long luongTradeable = -1L;
}
