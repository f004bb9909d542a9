package s3;

/**
 * Snapshot of the character's inventory and money.
 */
public final class HostInventory {

    /** Row width used by {@code bag} and {@code box}. */
    public static final int ROW = 4;

    /** Bag rows, empty by default. */
    public int[] bag = new int[0];
    /** Box rows, empty by default. */
    public int[] box = new int[0];

    /**
     * The money balances yen, xu and luong start at 0 until the snapshot is filled.
     */
    public long yen;

    public long xu;

    public long luong;

    /** {@code -1} until set. */
    public long luongTradeable = -1;
}
