package s3.xyz.torravia.ui.first;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether the screens the web client shows before a character exists are covered by
 * native ones.
 */
public enum FirstScreenMode {
    /** No native screens. */
    CLASSIC,
    /** Native screens for the kinds in {@link #NATIVE_KINDS} (the default). */
    NATIVE,
    /** Native screens for every first screen. */
    PREVIEW;

    /** The screens that have a native replacement. */
    static final Set<FirstScreenKind> NATIVE_KINDS = EnumSet.of(
            FirstScreenKind.SPLASH,
            FirstScreenKind.LANGUAGE,
            FirstScreenKind.SELECT_SERVER,
            FirstScreenKind.LOGIN,
            FirstScreenKind.WEB_ACCOUNT);

    /** Reads {@code nso.firstScreens}. A missing or unknown value is NATIVE. */
    public static FirstScreenMode fromSystem() {
        return parse(System.getProperty("nso.firstScreens"));
    }

    static FirstScreenMode parse(String value) {
        if (value == null) return NATIVE;
        // Case and surrounding spaces are ignored, so " Classic " selects CLASSIC; any other value
        // falls back to NATIVE.
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "classic": return CLASSIC;
            case "preview": return PREVIEW;
            default: return NATIVE;
        }
    }

    /** PREVIEW covers every first screen; NATIVE only those in {@link #NATIVE_KINDS}. */
    public boolean hasNativeScreen(FirstScreenKind kind) {
        switch (this) {
            // PREVIEW covers every kind except NONE, including kinds later added to the enum.
            case PREVIEW: return kind.isFirstScreen();
            case NATIVE: return NATIVE_KINDS.contains(kind);
            default: return false;
        }
    }

    public boolean enabled() {
        return this != CLASSIC;
    }
}
