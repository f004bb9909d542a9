package s2.xyz.torravia.ui;

/**
 * Which HUD layout is used, chosen by {@code -Dnso.hud} ({@code v1}, otherwise legacy).
 */
public enum HudMode {
    LEGACY,
    V1;

    public static HudMode fromSystem() {
        // Matched exactly and case-sensitively, so "V1" or " v1" selects LEGACY.
        return "v1".equals(System.getProperty("nso.hud", "legacy")) ? V1 : LEGACY;
    }
}
