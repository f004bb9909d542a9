package s1;

/**
 * Short information lines about the own character shown on the game screen.
 */
public class InfoMe {
    public static void addInfo(String tajimaDestroyReject) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void addInfo(String autoRestrictedMsg, int value, mFont tahoma_7_yellow) {
        throw new UnsupportedOperationException("[screen]");
    }
}
