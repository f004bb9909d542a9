package s1.xyz.torravia.ui.first;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Có thay màn đầu của client bằng bản vẽ riêng hay không.
 *
 * <p>Chế độ đọc từ thuộc tính hệ thống {@code nso.firstScreens}.</p>
 */
public enum FirstScreenMode {

    /** Để client tự vẽ mọi màn đầu. */
    CLASSIC,

    /** Vẽ riêng các màn trong {@link #NATIVE_KINDS}. */
    NATIVE,

    /** Vẽ riêng mọi màn đầu. */
    PREVIEW;

    /** Các màn được vẽ riêng ở chế độ NATIVE. */
    static final Set<FirstScreenKind> NATIVE_KINDS =
            EnumSet.of(FirstScreenKind.SPLASH, FirstScreenKind.LANGUAGE,
                    FirstScreenKind.SELECT_SERVER, FirstScreenKind.LOGIN,
                    FirstScreenKind.WEB_ACCOUNT);

    /** Chế độ của lượt chạy. Để trống thì dùng NATIVE. */
    public static FirstScreenMode fromSystem() {
        return parse(System.getProperty("nso.firstScreens"));
    }

    static FirstScreenMode parse(String raw) {
        // A missing property gives NATIVE; unknown values fall to the default below.
        if (raw == null) return NATIVE;
        // Trimmed and lowercased with Locale.ROOT, so " Classic " matches and the default locale
        // does not change the result.
        switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "classic":
                return CLASSIC;
            case "preview":
                return PREVIEW;
            default:
                // Giá trị lạ thì dùng NATIVE.
                return NATIVE;
        }
    }

    /** Màn đầu này có được vẽ riêng ở chế độ này không. */
    public boolean hasNativeScreen(FirstScreenKind kind) {
        switch (this) {
            case CLASSIC:
                return false;
            case PREVIEW:
                return kind.isFirstScreen();
            case NATIVE:
                // NATIVE_KINDS holds every kind except NONE, so NATIVE and PREVIEW give the same
                // answer for now.
                return NATIVE_KINDS.contains(kind);
            default:
                return false;
        }
    }

    /** Có vẽ riêng màn đầu nào không. */
    public boolean enabled() {
        return this != CLASSIC;
    }
}
