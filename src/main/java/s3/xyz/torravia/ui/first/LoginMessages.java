/*
 * Turns login-server feedback into the player-facing strings in LinkCopy, either from free server
 * text or from a numeric result code.
 */
package s3.xyz.torravia.ui.first;

import java.util.Locale;

public final class LoginMessages {

    private LoginMessages() {
    }

    /**
     * Null or blank detail returns null. Recognized phrases map to a LinkCopy constant and are
     * checked in order, so the two prefix matches win over the looser contains checks.
     */
    public static String forServerText(String detail) {
        if (detail == null) {
            return null;
        }
        String clean = detail.trim();
        if (clean.isEmpty()) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the device locale.
        String lower = clean.toLowerCase(Locale.ROOT);
        if (lower.startsWith("sai tài khoản hoặc mật khẩu")) {
            return LinkCopy.WRONG_CREDENTIALS;
        }
        if (lower.startsWith("đăng nhập chưa thành công")) {
            return LinkCopy.LOGIN_RETRY;
        }
        // The two spellings differ only in tone-mark placement; either counts as locked.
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
        // Unrecognized text is passed through trimmed but with its original case.
        return clean;
    }

    public static String forCode(int code) {
        return switch (code) {
            case LoginPort.CODE_ELSEWHERE -> LinkCopy.ACCOUNT_ELSEWHERE;
            case LoginPort.CODE_TOO_MANY -> LinkCopy.TOO_MANY;
            case LoginPort.CODE_MAINTENANCE -> LinkCopy.MAINTENANCE;
            case LoginPort.CODE_LOCKED -> LinkCopy.ACCOUNT_LOCKED;
            case LoginPort.CODE_TOKEN_INVALID, LoginPort.CODE_RETRY -> LinkCopy.LOGIN_RETRY;
            case LoginPort.RESULT_TIMEOUT -> LinkCopy.NO_ANSWER;
            case LoginPort.RESULT_NONE -> LinkCopy.SEND_FAILED;
            // Any other code, including CODE_OK and CODE_TICKET_EXPIRED, yields null, so callers
            // must handle a missing message.
            default -> null;
        };
    }
}
