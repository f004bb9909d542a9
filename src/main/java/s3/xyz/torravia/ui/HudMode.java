package s3.xyz.torravia.ui;

/**
 * Which HUD drawing path is used.
 *
 * <ul>
 *   <li>{@link #LEGACY} - the default.</li>
 *   <li>{@link #V1} - opt in with {@code -Dnso.hud=v1}.</li>
 * </ul>
 */
public enum HudMode {
    LEGACY, V1;

    public static HudMode fromSystem() {
        // Only the exact lower-case "v1" selects V1; any other value, or none, is LEGACY.
        return "v1".equals(System.getProperty("nso.hud", "legacy")) ? V1 : LEGACY;
    }
}
