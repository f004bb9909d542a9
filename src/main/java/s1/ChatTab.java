package s1;

/**
 * One chat tab (world, party, private, ...).
 */
public class ChatTab {
    public int type;
}
