package s1;

/**
 * SHA-256 of the Tier130 resources.
 */
public class Tier130Sha256 {
    public static byte[] digest(byte[] bytes) {
        throw new UnsupportedOperationException("[tier130]");
    }

    public static String hex(byte[] data) {
        throw new UnsupportedOperationException("[tier130]");
    }
}
