package s3.xyz.torravia.ui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The two flags for the overlay, read once and passed in. The coarse {@code nso.overlay} switch turns
 * the whole overlay on or off; the finer {@code nso.touchUi} gates the joystick on top of it.
 * Defaults: overlay on, touchUi off.
 */
public final class OverlayFlags {

    // Case-insensitive values that turn the overlay off; anything else (including "on") leaves it on.
    private static final Set<String> OFF_VALUES =
            new HashSet<String>(Arrays.asList("off", "false", "0", "no"));

    private final boolean enabled;
    private final boolean touchUi;

    public OverlayFlags(boolean enabled, boolean touchUi) {
        this.enabled = enabled;
        this.touchUi = touchUi;
    }

    /** Reads the two system properties once into the flags an {@link OverlayStage} holds. */
    public static OverlayFlags fromSystem() {
        // touchUi is on only when the property is exactly "true", ignoring case.
        return new OverlayFlags(isEnabled(System.getProperty("nso.overlay")), Boolean.getBoolean("nso.touchUi"));
    }

    /**
     * Parses the raw {@code nso.overlay} value: {@code true} when absent, {@code false} for one of the
     * "off" tokens (case/whitespace-insensitive). Any other value besides "on" still leaves the overlay
     * on, but writes a warning to stderr.
     */
    private static boolean isEnabled(String rawValue) {
        if (rawValue == null) return true;
        // Trim and a root-locale lower case, so " OFF " turns the overlay off whatever the default
        // locale.
        String value = rawValue.trim().toLowerCase(Locale.ROOT);
        if (OFF_VALUES.contains(value)) return false;
        if (!"on".equals(value)) {
            System.err.println("OverlayFlags: unrecognised nso.overlay=\"" + rawValue
                    + "\" - leaving the overlay on (use \"off\"/\"false\"/\"0\"/\"no\" to turn it off)");
        }
        return true;
    }

    /** The overlay is on. */
    public boolean enabled() { return enabled; }

    /** The joystick is shown (overlay on, and touchUi enabled). */
    public boolean joystick() { return enabled && touchUi; }

    /** The cooldown rings are shown (overlay on). */
    public boolean cooldownRings() { return enabled; }
}
