package s1;

/**
 * The list of game servers.
 */
public class ServerList {
    /** The servers' names, one per entry of GameMidlet's server table. */
    public static String[] list = {"1"};
}
