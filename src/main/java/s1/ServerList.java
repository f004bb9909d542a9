package s1;

/**
 * The list of game servers.
 */
public class ServerList {
    public static String[] list;
}
