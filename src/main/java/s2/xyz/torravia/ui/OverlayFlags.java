package s2.xyz.torravia.ui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What the overlay shows: {@code enabled} from {@code -Dnso.overlay} (default on) gates everything,
 * and the joystick additionally needs {@code -Dnso.touchUi}.
 */
public final class OverlayFlags {

    /** Spellings of {@code -Dnso.overlay} that turn the overlay off, compared trimmed and lowercased. */
    private static final Set<String> OFF_VALUES = new HashSet<>(Arrays.asList("off", "false", "0", "no"));

    private final boolean enabled;
    private final boolean touchUi;

    public OverlayFlags(boolean enabled, boolean touchUi) {
        this.enabled = enabled;
        this.touchUi = touchUi;
    }

    /** Reads {@code -Dnso.overlay} (default on) and {@code -Dnso.touchUi} (default off). */
    public static OverlayFlags fromSystem() {
        return new OverlayFlags(
                isEnabled(System.getProperty("nso.overlay")),
                Boolean.getBoolean("nso.touchUi"));
    }

    private static boolean isEnabled(String rawValue) {
        // An absent property keeps the overlay on; only the listed spellings turn it off.
        if (rawValue == null) return true;
        String value = rawValue.trim().toLowerCase(Locale.ROOT);
        if (OFF_VALUES.contains(value)) return false;
        // Any other value, such as "yes" or "true", also leaves the overlay on; only values other
        // than "on" print a warning.
        if (!"on".equals(value)) {
            // Not fatal, but reported so a mistyped value does not go unnoticed.
            System.err.println("OverlayFlags: unrecognised nso.overlay=\"" + rawValue
                    + "\" - leaving the overlay on (use \"off\"/\"false\"/\"0\"/\"no\" to turn it off)");
        }
        return true;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean joystick() {
        return enabled && touchUi;
    }

    public boolean cooldownRings() {
        return enabled;
    }
}
