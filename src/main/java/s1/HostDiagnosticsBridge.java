/*
 * Gathers facts about the running host and installs them as the diagnostics provider. install sets
 * DiagHost.surface, fills an ordered map with edition, app version, OS, OS version, environment
 * and session count, wraps the map in a DiagHostSource, and then points DiagHost.provider at that
 * source. The private helpers read system properties and a bundled build resource. Each helper
 * returns null when a fact cannot be found, and that key is then left out of the map.
 */
package s1;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.DiagHostSource;

/** Publishes host facts (edition, version, OS, environment) to the diagnostics provider. */
final class HostDiagnosticsBridge {
    /**
     * Surface codes that install writes to DiagHost.surface.
     */
    static final int SURFACE_DESKTOP = 1;
    static final int SURFACE_ANDROID = 2;

    /**
     * Classpath resource that is read for its "version" key when the nso.version property is not
     * set.
     */
    private static final String DESKTOP_BUILD_RESOURCE = "nso-desktop-build.properties";
    private static final String VERSION_PROPERTY = "nso.version";

    static void install(int installedSlot, DiagFleetEvents fleetEvents) {
        // A slot below 1 returns before anything is written, so DiagHost keeps its previous
        // surface and provider.
        if (installedSlot < 1) return;
        DiagHost.surface = isAndroid() ? SURFACE_ANDROID : SURFACE_DESKTOP;
        // LinkedHashMap keeps the facts in the order they are put.
        Map<String, Object> facts = new LinkedHashMap<String, Object>();
        facts.put("edition", Universes.edition());
        putIfNotNull(facts, "appVersion", appVersion());
        putIfNotNull(facts, "os", os());
        putIfNotNull(facts, "osVersion", osVersion());
        putIfNotNull(facts, "env", HostEndpointSettings.current().environment());
        facts.put("sessions", Universes.count());
        // A null fleetEvents gives the source no supplier of recent events.
        DiagHostSource source = new DiagHostSource(installedSlot, facts,
            fleetEvents == null ? null : fleetEvents::recent);
        // The provider is assigned last, so it is only exposed once the source has been fully
        // built.
        DiagHost.provider = source::host;
    }

    private static void putIfNotNull(Map<String, Object> facts, String key, String value) {
        if (value != null) facts.put(key, value);
    }

    /**
     * Maps the empty-string result of resolveAppVersion to null so that putIfNotNull leaves
     * appVersion out. For example, a property of "  " trims to "" and is dropped here.
     */
    private static String appVersion() {
        String version = resolveAppVersion();
        if (version.isEmpty()) return null;
        return version;
    }

    private static String resolveAppVersion() {
        // An explicit system property wins over the bundled build resource.
        String explicit = System.getProperty(VERSION_PROPERTY);
        if (explicit != null && !explicit.isEmpty()) return explicit.trim();
        try {
            InputStream in = HostDiagnosticsBridge.class.getClassLoader()
                .getResourceAsStream(DESKTOP_BUILD_RESOURCE);
            if (in != null) {
                try {
                    Properties build = new Properties();
                    build.load(in);
                    String version = build.getProperty("version");
                    // A blank value or the literal "unknown" counts as absent, and the method
                    // falls through to "".
                    if (version != null && !version.trim().isEmpty()
                        && !"unknown".equals(version.trim())) {
                        return version.trim();
                    }
                } finally {
                    // The stream is closed even when load throws. The outer catch then swallows
                    // the error and "" is returned.
                    in.close();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static String os() {
        if (isAndroid()) return "android";
        // Locale.ROOT lowercasing keeps locale-specific case rules from changing the matches
        // below.
        String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (name.startsWith("mac") || name.contains("darwin")) return "macos";
        if (name.startsWith("windows")) return "windows";
        if (name.contains("linux")) return "linux";
        // An OS name that matches none of the patterns yields null, so the "os" key is omitted.
        return null;
    }

    private static String osVersion() {
        // On Android the build release is preferred. If reflection fails, the method falls back to
        // os.version.
        if (isAndroid()) {
            String release = androidRelease();
            if (release != null) return release;
        }
        String raw = System.getProperty("os.version", "").trim();
        // Keeps only the leading run of digits and dots. For example, "5.15.0-91-generic" becomes
        // "5.15.0" and "10.0." becomes "10.0".
        int end = 0;
        while (end < raw.length()) {
            char c = raw.charAt(end);
            if (!Character.isDigit(c) && c != '.') break;
            end++;
        }
        while (end > 0 && raw.charAt(end - 1) == '.') end--;
        // Returns null when there is no leading digit or dot, or when the kept run is longer than
        // 16 characters.
        if (end == 0 || end > 16) return null;
        return raw.substring(0, end);
    }

    private static String androidRelease() {
        // Reflection keeps Android API types out of the desktop class path.
        try {
            Class<?> version = Class.forName("android.os.Build$VERSION");
            // RELEASE is a static field, so it is read with a null receiver.
            Object release = version.getField("RELEASE").get(null);
            if (release == null) return null;
            return release.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isAndroid() {
        String vm = System.getProperty("java.vm.name", "").toLowerCase(java.util.Locale.ROOT);
        String vendor = System.getProperty("java.vendor", "").toLowerCase(java.util.Locale.ROOT);
        // The host counts as Android when the VM name is Dalvik or starts with "art", or when the
        // vendor mentions android.
        return vm.contains("dalvik") || vm.startsWith("art") || vendor.contains("android");
    }
}
