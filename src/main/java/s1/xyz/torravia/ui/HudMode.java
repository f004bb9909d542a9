package s1.xyz.torravia.ui;

/** Selects which HUD rendering path this client session uses. */
public enum HudMode {
    /** The legacy HUD path. */
    LEGACY,
    /** The newer HUD path. */
    V1;

    /** Reads {@code nso.hud}: {@code v1} selects {@link #V1}, anything else {@link #LEGACY}. */
    public static HudMode fromSystem() {
        // The comparison is exact and case-sensitive: "V1" selects LEGACY.
        return "v1".equals(System.getProperty("nso.hud", "legacy")) ? V1 : LEGACY;
    }
}
