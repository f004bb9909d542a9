package s2.xyz.torravia.ui.first;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Which of the local first screens are in play.
 *
 *   CLASSIC  the client's own first screens unchanged.
 *   NATIVE   local screens for splash, language, server select, login and web account.
 *   PREVIEW  every first screen the client shows.
 *
 * Set with {@code -Dnso.firstScreens=...}; unset or unknown values resolve to NATIVE.
 */
public enum FirstScreenMode {

    CLASSIC,
    NATIVE,
    PREVIEW;

    /** The screens NATIVE mode draws itself. */
    static final Set<FirstScreenKind> NATIVE_KINDS =
            EnumSet.of(FirstScreenKind.SPLASH, FirstScreenKind.LANGUAGE, FirstScreenKind.SELECT_SERVER,
                    FirstScreenKind.LOGIN, FirstScreenKind.WEB_ACCOUNT);

    public static FirstScreenMode fromSystem() {
        return parse(System.getProperty("nso.firstScreens"));
    }

    static FirstScreenMode parse(String raw) {
        if (raw == null) {
            return NATIVE;
        }
        // Trimmed and lowercased with the root locale, so " Classic " matches and locale case
        // rules cannot change the result.
        switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "classic":
                return CLASSIC;
            case "preview":
                return PREVIEW;
            // Any other value, including an empty string, falls back to NATIVE, as unset does.
            default:
                return NATIVE;
        }
    }

    /** Whether the client's current screen should be rendered by this build. */
    public boolean hasNativeScreen(FirstScreenKind kind) {
        switch (this) {
            case PREVIEW:
                // PREVIEW covers every kind except NONE, including kinds later added to the enum.
                return kind.isFirstScreen();
            case NATIVE:
                return NATIVE_KINDS.contains(kind);
            default:
                return false;
        }
    }

    /** Whether local first screens are used at all; classic mode never does. */
    public boolean enabled() {
        return this != CLASSIC;
    }
}
