package s1;

/**
 * The clan of the own character: its item box and level.
 */
public class Clan {
    public int itemLevel;
    public Item[] items;
}
