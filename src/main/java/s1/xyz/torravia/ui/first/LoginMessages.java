package s1.xyz.torravia.ui.first;

import java.util.Locale;

/**
 * The words a failed sign-in earns.
 */
public final class LoginMessages {

    private LoginMessages() {}

    /**
     * The server's own words, replaced by the screen's wording when they are
     * recognised.
     *
     * Matching is by prefix or by contained phrase, so text appended after a
     * known sentence does not prevent it being recognised. Anything not
     * recognised is returned trimmed; null or blank text gives null.
     */
    public static String forServerText(String serverMessage) {
        if (serverMessage == null) return null;
        String trimmed = serverMessage.trim();
        if (trimmed.isEmpty()) return null;
        String lower = trimmed.toLowerCase(Locale.ROOT);

        // Checks run in this order, and the first match wins.
        if (lower.startsWith("sai tài khoản hoặc mật khẩu"))
            return LinkCopy.WRONG_CREDENTIALS;
        if (lower.startsWith("đăng nhập chưa thành công"))
            return LinkCopy.LOGIN_RETRY;
        // Both spellings of the same word are checked, with the accent on either vowel.
        if (lower.contains("bị khoá") || lower.contains("bị khóa"))
            return LinkCopy.ACCOUNT_LOCKED;
        if (lower.contains("bảo trì"))
            return LinkCopy.MAINTENANCE;
        if (lower.contains("đăng nhập ở một thiết bị khác")
                || lower.contains("đăng nhập ở một phiên khác"))
            return "Tài khoản đang mở ở máy khác.";

        return trimmed;
    }

    /** Login result code -> Vietnamese, or null when there is no message for it. */
    public static String forCode(int code) {
        switch (code) {
            // Codes 2 and 6 give the same text, and 3 to 7 repeat LinkCopy's wording word for
            // word; keep the two in step.
            case 2: return "Đăng nhập chưa thành công. Hãy thử lại.";
            case 3: return "Tài khoản đang mở ở máy khác";
            case 4: return "Tài khoản đang bị khoá.";
            case 5: return "Máy chủ đang bảo trì. Thử lại sau.";
            case 6: return "Đăng nhập chưa thành công. Hãy thử lại.";
            case 7: return "Quá nhiều lần thử. Hãy đợi một lát rồi thử lại.";
            // Codes -2 and -1 match RESULT_TIMEOUT and RESULT_NONE in LoginPort.
            case -2:
                return "Máy chủ chưa phản hồi. Hãy đăng nhập bằng mật khẩu.";
            case -1: return "Không gửi được yêu cầu đăng nhập. Hãy thử lại.";
            default: return null;
        }
    }
}
