package s1;

/**
 * The address of the game server.
 */
public class ServerEndpoints {
    public static String ip_sv1;
}
