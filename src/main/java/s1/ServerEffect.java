package s1;

/**
 * Effects the server asks the client to show on the map.
 */
public class ServerEffect {
    public static void addServerEffect(int value1, Char self, int value2) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void addServerEffect(int value1, int tx, int ty, int value2) {
        throw new UnsupportedOperationException("[world]");
    }

    public static void addServerEffect(int value1, int value2, int value3, int value4, byte value5) {
        throw new UnsupportedOperationException("[world]");
    }
}
