/*
 * Collects host facts into an ordered map and publishes a diagnostics provider on DiagHost for one
 * installed slot. The facts are edition, app version, OS name and version, endpoint environment
 * and session count. install sets DiagHost.surface first, then builds the facts once, so they are
 * a snapshot taken at install time. Optional facts that resolve to null are left out instead of
 * stored. The app version comes from a system property, else from a bundled properties resource,
 * and OS checks test for Android before anything else.
 */
package s2;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import xyz.torravia.multi.Universes;
import xyz.torravia.multi.endpoint.HostEndpointSettings;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.DiagHostSource;

final class HostDiagnosticsBridge {

  static final int SURFACE_DESKTOP = 1;
  static final int SURFACE_ANDROID = 2;

  private static final String DESKTOP_BUILD_RESOURCE = "nso-desktop-build.properties";
  private static final String VERSION_PROPERTY = "nso.version";

  /**
   * A slot below 1 returns before DiagHost is touched, so surface and provider keep whatever
   * values they had.
   */
  static void install(int installedSlot, DiagFleetEvents fleetEvents) {
    if (installedSlot < 1) return;

    DiagHost.surface = isAndroid() ? SURFACE_ANDROID : SURFACE_DESKTOP;

    Map<String, Object> facts = new LinkedHashMap<>();
    facts.put("edition", Universes.edition());
    putIfNotNull(facts, "appVersion", appVersion());
    putIfNotNull(facts, "os", os());
    putIfNotNull(facts, "osVersion", osVersion());
    putIfNotNull(facts, "env", HostEndpointSettings.current().environment());
    facts.put("sessions", Universes.count());

    // When fleetEvents is null the source receives a null recent-events supplier instead of a
    // method reference.
    DiagHostSource source = new DiagHostSource(installedSlot, facts,
        fleetEvents == null ? null : fleetEvents::recent);
    DiagHost.provider = source::host;
  }

  private static void putIfNotNull(Map<String, Object> fields, String key, String value) {
    if (value != null) fields.put(key, value);
  }

  private static String appVersion() {
    String resolved = resolveAppVersion();
    // An empty string from resolution means no version was found; it becomes null so putIfNotNull
    // drops the key.
    return resolved.isEmpty() ? null : resolved;
  }

  private static String resolveAppVersion() {
    String declared = System.getProperty(VERSION_PROPERTY);
    // The property is trimmed only after the emptiness check, so a value of only spaces returns ""
    // and ends up as no version, without trying the resource.
    if (declared != null && !declared.isEmpty()) return declared.trim();

    try (InputStream in = HostDiagnosticsBridge.class.getClassLoader()
        .getResourceAsStream(DESKTOP_BUILD_RESOURCE)) {
      if (in != null) {
        Properties metadata = new Properties();
        metadata.load(in);
        String version = metadata.getProperty("version");
        // Blank values and the literal "unknown" are skipped and fall through to "".
        if (version != null && !version.trim().isEmpty() && !"unknown".equals(version.trim())) {
          return version.trim();
        }
      }
    } catch (Exception ignored) {
    }
    return "";
  }

  private static String os() {
    if (isAndroid()) return "android";
    String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    // Matching uses the lower-cased name, e.g. "Mac OS X" gives "macos"; a name matching none of
    // the checks, such as "FreeBSD", gives null and the key is omitted.
    if (name.startsWith("mac") || name.contains("darwin")) return "macos";
    if (name.startsWith("windows")) return "windows";
    if (name.contains("linux")) return "linux";
    return null;
  }

  private static String osVersion() {
    // On Android the Build release string is preferred; if it cannot be read, parsing falls
    // through to os.version.
    if (isAndroid()) {
      String release = androidRelease();
      if (release != null) return release;
    }
    String version = System.getProperty("os.version", "").trim();
    // Keep only the leading run of digits and dots, without trailing dots.
    int end = 0;
    while (end < version.length()
        && (Character.isDigit(version.charAt(end)) || version.charAt(end) == '.')) end++;
    while (end > 0 && version.charAt(end - 1) == '.') end--;
    // E.g. "5.15.0-generic" keeps "5.15.0", and "6." trims to "6"; a string with no leading digits
    // gives null, as does a run longer than 16 characters.
    if (end == 0 || end > 16) return null;
    return version.substring(0, end);
  }

  private static String androidRelease() {
    try {
      // Reflection keeps this class usable on desktop JVMs where android.os classes are absent;
      // any lookup failure returns null.
      Class<?> versionClass = Class.forName("android.os.Build$VERSION");
      Object release = versionClass.getField("RELEASE").get(null);
      return release == null ? null : release.toString();
    } catch (Exception ignored) {
      return null;
    }
  }

  private static boolean isAndroid() {
    String vm = System.getProperty("java.vm.name", "").toLowerCase(Locale.ROOT);
    String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.ROOT);
    // Android is assumed when the VM name contains "dalvik" or starts with "art", or the vendor
    // mentions android.
    return vm.contains("dalvik") || vm.startsWith("art") || vendor.contains("android");
  }
}
