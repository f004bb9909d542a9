/*
 * Turns login outcomes into LinkCopy texts: forServerText rewrites a free-form server message and
 * forCode maps a LoginPort number. Both return null when there is nothing to show.
 */
package s2.xyz.torravia.ui.first;

import java.util.Locale;

public final class LoginMessages {
    private LoginMessages() {}

    /**
     * Returns null for null or blank input. The checks run in order and the first match wins;
     * unmatched text comes back trimmed. Lowercasing with Locale.ROOT keeps the matching
     * independent of the device locale.
     */
    public static String forServerText(String text) {
        if (text == null) return null;
        String clean = text.trim();
        if (clean.isEmpty()) return null;
        String lower = clean.toLowerCase(Locale.ROOT);
        if (lower.startsWith("sai tài khoản hoặc mật khẩu")) {
            return LinkCopy.WRONG_CREDENTIALS;
        }
        if (lower.startsWith("đăng nhập chưa thành công")) {
            return LinkCopy.LOGIN_RETRY;
        }
        // Accepts both accent placements of the same word, so either spelling maps to
        // ACCOUNT_LOCKED.
        if (lower.contains("bị khoá") || lower.contains("bị khóa")) {
            return LinkCopy.ACCOUNT_LOCKED;
        }
        if (lower.contains("bảo trì")) {
            return LinkCopy.MAINTENANCE;
        }
        if (lower.contains("đăng nhập ở một thiết bị khác")
                || lower.contains("đăng nhập ở một phiên khác")) {
            return LinkCopy.ACCOUNT_ELSEWHERE + ".";
        }
        return clean;
    }

    /**
     * Codes with no case, including CODE_OK and CODE_TICKET_EXPIRED, return null, so the caller
     * must handle those itself.
     */
    public static String forCode(int code) {
        switch (code) {
            case LoginPort.CODE_LOCKED: return LinkCopy.ACCOUNT_LOCKED;
            case LoginPort.CODE_MAINTENANCE: return LinkCopy.MAINTENANCE;
            case LoginPort.CODE_ELSEWHERE: return LinkCopy.ACCOUNT_ELSEWHERE;
            case LoginPort.CODE_TOO_MANY: return LinkCopy.TOO_MANY;
            case LoginPort.CODE_TOKEN_INVALID:
            case LoginPort.CODE_RETRY: return LinkCopy.LOGIN_RETRY;
            case LoginPort.RESULT_TIMEOUT: return LinkCopy.NO_ANSWER;
            case LoginPort.RESULT_NONE: return LinkCopy.SEND_FAILED;
            default: return null;
        }
    }
}
