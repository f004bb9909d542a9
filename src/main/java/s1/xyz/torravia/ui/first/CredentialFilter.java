package s1.xyz.torravia.ui.first;

/**
 * Lọc tài khoản và mật khẩu trước khi gửi.
 *
 * <p>Tài khoản chỉ giữ chữ và số, viết thường. Mật khẩu giữ nguyên như đã gõ, chỉ
 * khoảng trắng đầu và cuối bị cắt lúc gửi.</p>
 */
public final class CredentialFilter {

    public static final int USER_MAX = 20;
    public static final int PASSWORD_MAX = 50;

    private CredentialFilter() {
    }

    /*  ---------- tài khoản: chữ và số, viết thường, tối đa USER_MAX  ----------  */

    /** Một ký tự gõ có nhận vào tài khoản không. */
    public static boolean userChar(char c) {
        // Lowercase first so 'A'..'Z' pass the same range test as 'a'..'z'; non-ASCII letters
        // never pass.
        char lower = Character.toLowerCase(c);
        return (lower >= 'a' && lower <= 'z') || (lower >= '0' && lower <= '9');
    }

    /** Lọc một chuỗi thành tài khoản gửi được: chỉ chữ và số, viết thường, tối đa USER_MAX. */
    public static String user(String typed) {
        if (typed == null) return "";
        StringBuilder out = new StringBuilder();
        // The loop stops once USER_MAX characters are kept, so letters after that are never read;
        // e.g. 25 valid letters give the first 20.
        for (int i = 0; i < typed.length() && out.length() < USER_MAX; i++) {
            char c = typed.charAt(i);
            if (userChar(c)) out.append(Character.toLowerCase(c));
        }
        return out.toString();
    }

    /*  ---------- mật khẩu: gõ tự do, chỉ bỏ ký tự điều khiển  ----------  */

    /** Một ký tự gõ có nhận vào mật khẩu không: mọi ký tự trừ ký tự điều khiển. */
    public static boolean passwordChar(char c) {
        // Space (0x20) is allowed; 0x7F and every other ISO control character are refused.
        return c >= 0x20 && c != 0x7F && !Character.isISOControl(c);
    }

    /** Mật khẩu gửi đi: giữ nguyên, chỉ cắt khoảng trắng đầu và cuối. */
    public static String passwordToSend(String typed) {
        // Null gives an empty string, which submitLogin treats as a missing password.
        return typed == null ? "" : typed.trim();
    }
}
