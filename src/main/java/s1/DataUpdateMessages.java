package s1;

/**
 * Readiness of the resource and data updates the server sends after connecting.
 */
public class DataUpdateMessages {
    public static boolean isResourcesReady() {
        throw new UnsupportedOperationException("[net]");
    }

    public static void resetForConnection() {
        throw new UnsupportedOperationException("[net]");
    }
}
