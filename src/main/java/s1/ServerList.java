package s1;

/**
 * The list of game servers.
 */
public class ServerList {
    /** The servers' names; empty until a list is known. */
    public static String[] list = {};
}
