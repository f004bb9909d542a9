package s1.xyz.torravia.ui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides which parts of the libGDX overlay are shown. {@code nso.overlay} switches the whole overlay
 * off; {@code nso.touchUi=true} additionally enables the joystick. Leaving {@code nso.overlay} unset
 * keeps the overlay on.
 */
public final class OverlayFlags {
    /**
     * Values of {@code nso.overlay} that suppress the overlay, matched after trimming and lowercasing.
     * Any other value keeps the overlay enabled.
     */
    private static final Set<String> OFF_VALUES = new HashSet<>(Arrays.asList("off", "false", "0", "no"));

    /**
     * Decided once at construction; changing the properties later has no effect on this instance.
     */
    private final boolean enabled;
    /**
     * Enables the joystick ({@link #joystick()}) while the overlay is on. {@link #cooldownRings} ignores
     * it and only follows {@link #enabled}.
     */
    private final boolean touchUi;

    public OverlayFlags(boolean enabled, boolean touchUi) {
        this.enabled = enabled;
        this.touchUi = touchUi;
    }

    /**
     * Reads the flags from system properties. The overlay defaults on; only a {@code nso.overlay} value
     * in {@link #OFF_VALUES} turns it off. The joystick needs {@code -Dnso.touchUi=true}.
     */
    public static OverlayFlags fromSystem() {
        return new OverlayFlags(
                isEnabled(System.getProperty("nso.overlay")),
                Boolean.getBoolean("nso.touchUi")
        );
    }

    /**
     * {@code null} ("property not set") stays enabled: only an {@link #OFF_VALUES} entry suppresses the
     * overlay. Matching is case-insensitive. A non-null value that is neither an off value nor
     * {@code on} prints a hint to stderr and leaves the overlay on.
     */
    private static boolean isEnabled(String rawValue) {
        if (rawValue == null) {
            return true;
        }
        // Trimming and lowercasing with ROOT make " OFF " match regardless of the default locale.
        String value = rawValue.trim().toLowerCase(Locale.ROOT);
        if (OFF_VALUES.contains(value)) {
            return false;
        }
        // "on" is accepted silently; any other value is kept on but reported.
        if (!"on".equals(value)) {
            System.err.println("OverlayFlags: unrecognised nso.overlay=\"" + rawValue
                    + "\" - leaving the overlay on (use \"off\"/\"false\"/\"0\"/\"no\" to turn it off)");
        }
        return true;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean joystick() {
        // The joystick requires the overlay to be on as well, so touchUi alone never shows it.
        return enabled && touchUi;
    }

    /** Cooldown rings render whenever the whole overlay is on, regardless of {@link #touchUi}. */
    public boolean cooldownRings() {
        return enabled;
    }
}
