package s1;

/**
 * The server selection and login state: account, password and login start.
 */
public class SelectServerScr extends mScreen {
    public static String pass;
    public static String passChange;
    public static String uname;
    public static String unameChange;
    public static String version;

    public static void clearCredentials() {
        throw new UnsupportedOperationException("[login]");
    }

    public static String f() {
        throw new UnsupportedOperationException("[login]");
    }

    public static String savedAccount() {
        throw new UnsupportedOperationException("[login]");
    }

    public static boolean startCredentialLogin(int value, String text1, String text2, boolean flag) {
        throw new UnsupportedOperationException("[login]");
    }

    public static boolean startLogin(String username, String password, boolean remember) {
        throw new UnsupportedOperationException("[login]");
    }
}
