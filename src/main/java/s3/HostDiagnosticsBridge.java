/*
 * Gathers fixed facts about the running host and publishes them, together with a host provider,
 * through DiagHost for one session slot. The facts are the edition, app version, OS family,
 * numeric OS version, endpoint environment and session count. Version and OS lookups read JVM
 * system properties, a bundled properties resource and, on Android, a reflective field. A fact
 * that cannot be resolved is left out of the map rather than stored as null. Slots below 1 install
 * nothing.
 */
package s3;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.DiagHostSource;

/** Installs the host's diagnostics facts and provider. */
final class HostDiagnosticsBridge
{
    static final int SURFACE_DESKTOP = 1;
    static final int SURFACE_ANDROID = 2;

    private static final String DESKTOP_BUILD_RESOURCE = "nso-desktop-build.properties";
    private static final String VERSION_PROPERTY = "nso.version";

    /**
     * Sets DiagHost.surface first, then builds a DiagHostSource from the facts and points
     * DiagHost.provider at its host method; a null fleetEvents gives the source no recent-events
     * supplier.
     */
    static void install(int slot, DiagFleetEvents fleetEvents) {
        if (slot < 1) {
            return;
        }
        int surface = isAndroid() ? SURFACE_ANDROID : SURFACE_DESKTOP;
        DiagHost.surface = surface;

        // LinkedHashMap keeps the facts in insertion order; edition and session count are always
        // present, the other four only when resolved.
        Map<String, Object> fixed = new LinkedHashMap<>();
        fixed.put("edition", Universes.edition());
        putIfNotNull(fixed, "appVersion", appVersion());
        putIfNotNull(fixed, "os", os());
        putIfNotNull(fixed, "osVersion", osVersion());
        putIfNotNull(fixed, "env", HostEndpointSettings.current().environment());
        fixed.put("sessions", Universes.count());
        DiagHostSource source = new DiagHostSource(slot, fixed,
                fleetEvents == null ? null : fleetEvents::recent);
        DiagHost.provider = source::host;
    }

    private static void putIfNotNull(Map<String, Object> fields, String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }

    /**
     * Maps the empty-string "not found" result of the resolver to null so putIfNotNull omits the
     * appVersion key.
     */
    private static String appVersion() {
        String version = resolveAppVersion();
        return version.isEmpty() ? null : version;
    }

    /**
     * Tries the nso.version system property first, then the "version" key of the build resource; a
     * blank or "unknown" resource value falls through to "". A property of only spaces passes the
     * emptiness check but trims to "", so it is also omitted. Any load failure is swallowed.
     */
    private static String resolveAppVersion() {
        String declared = System.getProperty(VERSION_PROPERTY);
        if (declared != null && !declared.isEmpty()) {
            return declared.trim();
        }
        try (InputStream in = HostDiagnosticsBridge.class.getClassLoader()
                .getResourceAsStream(DESKTOP_BUILD_RESOURCE)) {
            if (in != null) {
                Properties props = new Properties();
                props.load(in);
                String value = props.getProperty("version");
                if (value != null && !value.trim().isEmpty() && !"unknown".equals(value.trim())) {
                    return value.trim();
                }
            }
        } catch (Exception ignored) {
            // The version fact is optional.
        }
        return "";
    }

    /**
     * Android is checked before os.name, so an Android VM is never classed as linux; for example
     * "Mac OS X" lowercases to "mac os x" and yields "macos", and an unmatched name yields null.
     */
    private static String os() {
        if (isAndroid()) {
            return "android";
        }
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("mac") || name.contains("darwin")) {
            return "macos";
        }
        if (name.startsWith("windows")) {
            return "windows";
        }
        if (name.contains("linux")) {
            return "linux";
        }
        return null;
    }

    /**
     * Keeps only the leading run of digits and dots, then drops trailing dots: "5.15.0-91-generic"
     * gives "5.15.0", "14.2." gives "14.2", and "abc" or a prefix over 16 characters gives null.
     */
    private static String osVersion() {
        if (isAndroid()) {
            String release = androidRelease();
            if (release != null) {
                return release;
            }
        }
        String value = System.getProperty("os.version", "").trim();
        int cut = 0;
        while (cut < value.length()
                && (Character.isDigit(value.charAt(cut)) || value.charAt(cut) == '.')) {
            cut++;
        }
        while (cut > 0 && value.charAt(cut - 1) == '.') {
            cut--;
        }
        return cut == 0 || cut > 16 ? null : value.substring(0, cut);
    }

    private static String androidRelease() {
        try {
            // Reflection lets this class load on desktop JVMs that lack Android classes; any
            // lookup failure returns null so the os.version path is used.
            Class<?> version = Class.forName("android.os.Build$VERSION");
            Object value = version.getField("RELEASE").get(null);
            return value == null ? null : value.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Treats the VM as Android when its name contains "dalvik" or starts with "art", or when the
     * vendor contains "android", all compared in lowercase.
     */
    private static boolean isAndroid() {
        String vm = System.getProperty("java.vm.name", "").toLowerCase(Locale.ROOT);
        String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.ROOT);
        return vm.contains("dalvik") || vm.startsWith("art") || vendor.contains("android");
    }
}
