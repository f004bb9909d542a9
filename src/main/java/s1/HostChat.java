package s1;

/**
 * Sends chat lines on behalf of the host, with the checks the host path needs.
 */
public class HostChat {
    public static String send(ISession session, String text1, String text2, String text3, boolean flag1, boolean flag2) {
        throw new UnsupportedOperationException("[bridges]");
    }
}
