/*
 * Mutable holder for bag and box item arrays and three currency balances, arrays starting empty.
 */
package s2;

public final class HostInventory {

  public static final int ROW = 4;

  public int[] bag = new int[0];

  public int[] box = new int[0];

  public long yen;
  public long xu;
  public long luong;

  public long luongTradeable = -1L;
}
