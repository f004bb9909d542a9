package s1;

/**
 * The address of the game server. The built-in fallback is this machine; a run points the client
 * elsewhere through the nso.game.host / nso.game.port settings (HostEndpointBridge).
 */
public class ServerEndpoints {
    /**
     * The built-in fallback host, this machine.
     */
    public static String ip_sv1 = "127.0.0.1";
}
