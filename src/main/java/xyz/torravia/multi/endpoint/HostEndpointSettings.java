/*
 * Resolves the environment name, a data-directory override, a game host and port, and a web base
 * URL, reading each from a JVM system property first and an environment variable second, then
 * validating it. Values that fail validation are dropped but their source is recorded, so
 * reportAtStartup can print both the ignored keys and the active overrides. The environment is
 * taken as given when recognised, otherwise inferred as staging when the endpoints match the
 * staging constants, else prod; staging fills still-unset endpoints with staging defaults. The
 * resolved instance is immutable and held in a volatile static that reloadFromSystem replaces
 * whole; getters take the shipped defaults to use when no override holds.
 */
package xyz.torravia.multi.endpoint;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public final class HostEndpointSettings {
  public static final String ENV_PROPERTY = "nso.env";
  public static final String DATA_DIR_PROPERTY = "nso.data.dir";
  public static final String GAME_HOST_PROPERTY = "nso.game.host";
  public static final String GAME_PORT_PROPERTY = "nso.game.port";
  public static final String WEB_BASE_PROPERTY = "nso.web.base";

  public static final String ENV_ENVIRONMENT = "NSO_ENV";
  public static final String DATA_DIR_ENVIRONMENT = "NSO_DATA_DIR";
  public static final String GAME_HOST_ENVIRONMENT = "NSO_GAME_HOST";
  public static final String GAME_PORT_ENVIRONMENT = "NSO_GAME_PORT";
  public static final String WEB_BASE_ENVIRONMENT = "NSO_WEB_BASE";

  public static final String ENV_PROD = "prod";
  public static final String ENV_STAGING = "staging";

  public static final String STAGING_GAME_HOST = "100.124.245.83";
  public static final int STAGING_GAME_PORT = 14460;
  public static final String STAGING_WEB_BASE = "https://staging.game.example";

  /**
   * Built at class load from the live properties and environment; volatile so callers of current()
   * see the new instance that reloadFromSystem publishes, without locking.
   */
  private static volatile HostEndpointSettings current = resolve(new SystemValues());
  /**
   * Static, so once any instance has printed, no instance (including one made by a later reload)
   * prints again.
   */
  private static boolean startupReported;

  private final String environment;
  private final String dataDirOverride;
  private final String gameHost;
  private final int gamePort;
  private final String webBase;
  /**
   * Each holds "property" or "environment" for a value that passed validation, or the
   * environment's source when a staging default was filled in; null when no override is in effect.
   */
  private final String gameHostSource;
  private final String gamePortSource;
  private final String webBaseSource;
  /**
   * Set only when a key was present but its value was rejected, so a missing key and a bad key
   * stay distinguishable.
   */
  private final String gameHostIgnoredSource;
  private final String gamePortIgnoredSource;
  private final String webBaseIgnoredSource;

  private HostEndpointSettings(
      String environment,
      String dataDirOverride,
      String gameHost,
      int gamePort,
      String webBase,
      String gameHostSource,
      String gamePortSource,
      String webBaseSource,
      String gameHostIgnoredSource,
      String gamePortIgnoredSource,
      String webBaseIgnoredSource) {
    this.environment = environment;
    this.dataDirOverride = dataDirOverride;
    this.gameHost = gameHost;
    this.gamePort = gamePort;
    this.webBase = webBase;
    this.gameHostSource = gameHostSource;
    this.gamePortSource = gamePortSource;
    this.webBaseSource = webBaseSource;
    this.gameHostIgnoredSource = gameHostIgnoredSource;
    this.gamePortIgnoredSource = gamePortIgnoredSource;
    this.webBaseIgnoredSource = webBaseIgnoredSource;
  }

  public static HostEndpointSettings current() {
    return current;
  }

  public static synchronized void reloadFromSystem() {
    current = resolve(new SystemValues());
  }

  /**
   * Takes a Values lookup rather than reading System directly, so the same resolution runs against
   * any property and environment source; SystemValues supplies the real ones.
   */
  static HostEndpointSettings resolve(Values values) {
    if (values == null) throw new IllegalArgumentException("values is required");
    Value environmentValue = value(values, ENV_PROPERTY, ENV_ENVIRONMENT);
    Value dataDirValue = value(values, DATA_DIR_PROPERTY, DATA_DIR_ENVIRONMENT);
    Value gameHostValue = value(values, GAME_HOST_PROPERTY, GAME_HOST_ENVIRONMENT);
    Value gamePortValue = value(values, GAME_PORT_PROPERTY, GAME_PORT_ENVIRONMENT);
    Value webBaseValue = value(values, WEB_BASE_PROPERTY, WEB_BASE_ENVIRONMENT);
    // Each validator returns null (or 0 for the port) on absent or invalid input, so 0 doubles as
    // "no port override" and port 0 itself can never be set.
    String explicitEnvironment = validEnv(environmentValue.text);
    String dataDir = validDataDir(dataDirValue.text);
    String gameHost = validHost(gameHostValue.text);
    int gamePort = validPort(gamePortValue.text);
    String webBase = validWebBase(webBaseValue.text);
    String gameHostSource = gameHost == null ? null : gameHostValue.source;
    String gamePortSource = gamePort == 0 ? null : gamePortValue.source;
    String webBaseSource = webBase == null ? null : webBaseValue.source;
    String gameHostIgnoredSource = ignoredSource(gameHostValue, gameHost == null);
    String gamePortIgnoredSource = ignoredSource(gamePortValue, gamePort == 0);
    String webBaseIgnoredSource = ignoredSource(webBaseValue, webBase == null);
    String environment;
    // An explicit environment wins over inference: nso.env=prod with the staging web base stays
    // prod. An unrecognised name such as "dev" validates to null and so falls through to
    // inference.
    if (explicitEnvironment != null) {
      environment = explicitEnvironment;
    } else if (isStagingEndpoint(gameHost, gamePort, webBase)) {
      environment = ENV_STAGING;
    } else {
      environment = ENV_PROD;
    }
    if (ENV_STAGING.equals(environment)) {
      // Unset staging endpoints fall back to the staging defaults, attributed to the first known source.
      String environmentSource =
          environmentValue.source != null
              ? environmentValue.source
              : webBaseSource != null
                  ? webBaseSource
                  : gameHostSource != null ? gameHostSource : gamePortSource;
      // The raw-source check means a present but invalid value is not replaced by the staging
      // default; it stays unset and the getter returns the shipped default, while the ignored
      // source still reports it.
      if (gameHost == null && gameHostValue.source == null) {
        gameHost = STAGING_GAME_HOST;
        gameHostSource = environmentSource;
      }
      if (gamePort == 0 && gamePortValue.source == null) {
        gamePort = STAGING_GAME_PORT;
        gamePortSource = environmentSource;
      }
      if (webBase == null && webBaseValue.source == null) {
        webBase = STAGING_WEB_BASE;
        webBaseSource = environmentSource;
      }
    }
    return new HostEndpointSettings(
        environment,
        dataDir,
        gameHost,
        gamePort,
        webBase,
        gameHostSource,
        gamePortSource,
        webBaseSource,
        gameHostIgnoredSource,
        gamePortIgnoredSource,
        webBaseIgnoredSource);
  }

  public String environment() {
    return environment;
  }

  public boolean isStaging() {
    return ENV_STAGING.equals(environment);
  }

  /**
   * An explicit data-dir override is returned as given, with no staging suffix. A null base falls
   * back to the user.home property, then to the current directory.
   */
  public Path resolveDataDir(Path userHomeOrDefaultDir) {
    if (dataDirOverride != null) return Paths.get(dataDirOverride);
    Path base =
        userHomeOrDefaultDir != null
            ? userHomeOrDefaultDir
            : Paths.get(System.getProperty("user.home", "."));
    // A base that already ends in .torravia-native is treated as the data directory itself, so
    // its parent is used and the name is not nested twice.
    if (base.getFileName() != null
        && ".torravia-native".equals(base.getFileName().toString())
        && base.getParent() != null) {
      base = base.getParent();
    }
    // For example, /home/u/.torravia-native resolves to /home/u/.torravia-native-staging when
    // staging.
    return base.resolve(isStaging() ? ".torravia-native-staging" : ".torravia-native");
  }

  /**
   * A null host means no valid override, so the caller's shipped default is returned.
   */
  public String gameHost(String shippedDefaultHost) {
    return gameHost == null ? shippedDefaultHost : gameHost;
  }

  /**
   * Port 0 is the "unset" marker, so the shipped default is returned then.
   */
  public int gamePort(int shippedDefaultPort) {
    return gamePort == 0 ? shippedDefaultPort : gamePort;
  }

  public boolean hasGameEndpointOverride() {
    return gameHost != null || gamePort != 0;
  }

  public String webBase(String shippedDefaultWebBase) {
    return webBase == null ? shippedDefaultWebBase : webBase;
  }

  public boolean hasWebBaseOverride() {
    return webBase != null;
  }

  public boolean hasAnyEndpointOverride() {
    return hasGameEndpointOverride() || hasWebBaseOverride();
  }

  /**
   * Prints to stderr at most once per class load, and only when there is something to report; the
   * flag is set only when printing, so a call with nothing to say leaves a later call free to
   * print. For example, nso.game.port=abc plus a valid NSO_WEB_BASE prints "game.port from
   * property" as ignored, then the active line with the shipped host and port and the override web
   * base.
   */
  public synchronized void reportAtStartup(
      String shippedDefaultHost, int shippedDefaultPort, String shippedDefaultWebBase) {
    if (startupReported) return;
    if (!hasAnyEndpointOverride() && !hasIgnoredValues()) return;
    startupReported = true;
    if (hasIgnoredValues()) {
      System.err.println(
          "NSO endpoint override ignored after validation: " + ignoredSources());
    }
    if (hasAnyEndpointOverride()) {
      System.err.println(
          "NSO endpoint override active: game="
              + gameHost(shippedDefaultHost)
              + ":"
              + gamePort(shippedDefaultPort)
              + " web="
              + webBase(shippedDefaultWebBase)
              + " sources="
              + activeSources());
    }
  }

  private boolean hasIgnoredValues() {
    return gameHostIgnoredSource != null
        || gamePortIgnoredSource != null
        || webBaseIgnoredSource != null;
  }

  private static String ignoredSource(Value value, boolean ignored) {
    return ignored && value.source != null ? value.source : null;
  }

  interface Values {
    String property(String key);

    String environment(String key);
  }

  /**
   * A property shadows the environment variable even when the property is invalid:
   * nso.game.port=abc with NSO_GAME_PORT=1234 gives an ignored port, not 1234.
   */
  private static Value value(Values values, String propertyKey, String environmentKey) {
    String property = values.property(propertyKey);
    if (property != null) return new Value(property, "property");
    String environment = values.environment(environmentKey);
    return environment == null ? Value.ABSENT : new Value(environment, "environment");
  }

  /**
   * Trimmed and matched case-insensitively, with "stg" and "production" accepted as aliases;
   * anything else counts as absent.
   */
  private static String validEnv(String value) {
    if (value == null) return null;
    String normalized = value.trim().toLowerCase(Locale.ROOT);
    if (ENV_STAGING.equals(normalized) || "stg".equals(normalized)) return ENV_STAGING;
    if (ENV_PROD.equals(normalized) || "production".equals(normalized)) return ENV_PROD;
    return null;
  }

  /**
   * Trimmed, and blank text counts as absent.
   */
  private static String validDataDir(String value) {
    if (value == null) return null;
    String trimmed = value.trim();
    return trimmed.isEmpty() ? null : trimmed;
  }

  /**
   * The web base alone is enough (compared ignoring case), but the staging host only counts
   * together with the staging port.
   */
  private static boolean isStagingEndpoint(String gameHost, int gamePort, String webBase) {
    if (webBase != null && STAGING_WEB_BASE.equalsIgnoreCase(webBase)) return true;
    return STAGING_GAME_HOST.equals(gameHost) && gamePort == STAGING_GAME_PORT;
  }

  private String activeSources() {
    StringBuilder out = new StringBuilder();
    appendSource(out, "game.host", gameHostSource);
    appendSource(out, "game.port", gamePortSource);
    appendSource(out, "web.base", webBaseSource);
    return out.toString();
  }

  private String ignoredSources() {
    StringBuilder out = new StringBuilder();
    appendSource(out, "game.host", gameHostIgnoredSource);
    appendSource(out, "game.port", gamePortIgnoredSource);
    appendSource(out, "web.base", webBaseIgnoredSource);
    return out.toString();
  }

  /**
   * Builds a comma-separated list such as "game.host from property, web.base from environment",
   * skipping null sources.
   */
  private static void appendSource(StringBuilder out, String name, String source) {
    if (source == null) return;
    if (out.length() != 0) out.append(", ");
    out.append(name).append(" from ").append(source);
  }

  private static String validHost(String value) {
    if (value == null || value.length() == 0 || hasWhitespace(value)) return null;
    if (isIpv4(value) || isIpv6(value)) return value;
    if (isDigitsAndDots(value)) return null;
    return isHostname(value) ? value : null;
  }

  /**
   * Only plain decimal digits, no sign. The bound is checked after each digit, so long input stops
   * before int overflow: "65536" gives 0, and "0" or "000" also give 0, meaning unset.
   */
  private static int validPort(String value) {
    if (value == null || value.length() == 0 || hasWhitespace(value)) return 0;
    int port = 0;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < '0' || c > '9') return 0;
      port = (port * 10) + (c - '0');
      if (port > 65535) return 0;
    }
    return port == 0 ? 0 : port;
  }

  private static String validWebBase(String value) {
    if (value == null || value.length() == 0 || hasWhitespace(value)) return null;
    String normalized = value;
    while (normalized.endsWith("/")) {
      normalized = normalized.substring(0, normalized.length() - 1);
    }
    if (normalized.length() == 0) return null;
    URI uri;
    try {
      uri = new URI(normalized);
    } catch (URISyntaxException ignored) {
      return null;
    }
    String scheme = uri.getScheme();
    // URI.getHost keeps the brackets around an IPv6 literal; they are removed so validHost and the
    // http host check see the bare address.
    String host = unbracketed(uri.getHost());
    if (scheme == null
        || host == null
        || uri.getUserInfo() != null
        || uri.getRawQuery() != null
        || uri.getRawFragment() != null
        || (uri.getRawPath() != null && uri.getRawPath().length() != 0)
        || (uri.getPort() != -1 && (uri.getPort() < 1 || uri.getPort() > 65535))
        || validHost(host) == null) {
      return null;
    }
    String lowerScheme = scheme.toLowerCase(Locale.ROOT);
    if ("https".equals(lowerScheme)) return normalized;
    if ("http".equals(lowerScheme) && isAllowedPlainHttpHost(host)) return normalized;
    return null;
  }

  private static String unbracketed(String host) {
    if (host == null) return null;
    // The length check leaves "[]" untouched, so it fails later validation instead of becoming an
    // empty host.
    if (host.length() > 2 && host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
      return host.substring(1, host.length() - 1);
    }
    return host;
  }

  /**
   * localhost matches in any case; IPv4 must be in 127.x or the shared range below; anything else
   * must be an IPv6 loopback such as ::1.
   */
  private static boolean isAllowedPlainHttpHost(String host) {
    String lower = host.toLowerCase(Locale.ROOT);
    if ("localhost".equals(lower)) return true;
    if (isIpv4(host)) return isIpv4Loopback(host) || isTailnetIpv4(host);
    return isIpv6Loopback(host);
  }

  private static boolean isIpv4Loopback(String host) {
    return ipv4Octet(host, 0) == 127;
  }

  // 100.64.0.0/10 shared address range.
  private static boolean isTailnetIpv4(String host) {
    return ipv4Octet(host, 0) == 100 && ipv4Octet(host, 1) >= 64 && ipv4Octet(host, 1) <= 127;
  }

  private static int ipv4Octet(String host, int wanted) {
    int octet = 0;
    int value = 0;
    for (int i = 0; i < host.length(); i++) {
      char c = host.charAt(i);
      if (c == '.') {
        if (octet == wanted) return value;
        octet++;
        value = 0;
      } else {
        value = (value * 10) + (c - '0');
      }
    }
    return octet == wanted ? value : -1;
  }

  private static boolean isIpv6Loopback(String host) {
    // The isIpv6 check first ensures only a literal address reaches InetAddress.getByName, so no
    // name lookup is made.
    if (!isIpv6(host)) return false;
    try {
      return InetAddress.getByName(host).isLoopbackAddress();
    } catch (Exception ignored) {
      return false;
    }
  }

  private static boolean isDigitsAndDots(String value) {
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '.' && (c < '0' || c > '9')) return false;
    }
    return true;
  }

  /**
   * Requires at most 253 characters, no colon and no trailing dot; each label has 1 to 63 letters,
   * digits or hyphens and may not start or end with a hyphen. labelError records a leading hyphen,
   * and previous catches a trailing one: "a-.b" fails at the dot.
   */
  private static boolean isHostname(String value) {
    if (value.length() > 253 || value.indexOf(':') >= 0 || value.indexOf('.') == value.length() - 1) {
      return false;
    }
    int labelLen = 0;
    boolean labelError = false;
    char previous = 0;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '.') {
        if (labelLen == 0 || labelError || previous == '-') return false;
        labelLen = 0;
        labelError = false;
        previous = c;
        continue;
      }
      if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '-') {
        return false;
      }
      if (labelLen == 0) labelError = c == '-';
      labelLen++;
      if (labelLen > 63) return false;
      previous = c;
    }
    return labelLen > 0 && !labelError && previous != '-';
  }

  private static boolean isIpv4(String value) {
    int octet = 0;
    int digits = 0;
    int dots = 0;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '.') {
        if (digits == 0 || octet > 255) return false;
        dots++;
        octet = 0;
        digits = 0;
      } else if (c >= '0' && c <= '9') {
        octet = (octet * 10) + (c - '0');
        digits++;
        if (digits > 3) return false;
      } else {
        return false;
      }
    }
    return dots == 3 && digits > 0 && octet <= 255;
  }

  private static boolean isIpv6(String value) {
    // Zone ids with '%' are rejected. Dots are allowed for embedded IPv4 forms, but an IPv4-mapped
    // literal, which InetAddress returns as a 4-byte address, fails the 16-byte check.
    if (value.indexOf(':') < 0 || value.indexOf('%') >= 0) return false;
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (!((c >= '0' && c <= '9')
          || (c >= 'a' && c <= 'f')
          || (c >= 'A' && c <= 'F')
          || c == ':'
          || c == '.')) {
        return false;
      }
    }
    try {
      return InetAddress.getByName(value).getAddress().length == 16;
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Any whitespace anywhere disqualifies a host, port or web base; unlike the environment name and
   * data dir, these are not trimmed.
   */
  private static boolean hasWhitespace(String value) {
    for (int i = 0; i < value.length(); i++) {
      if (Character.isWhitespace(value.charAt(i))) return true;
    }
    return false;
  }

  /**
   * Pairs the raw text with where it came from; ABSENT, with both fields null, marks a key found
   * in neither place.
   */
  private static final class Value {
    static final Value ABSENT = new Value(null, null);
    private final String text;
    private final String source;

    Value(String text, String source) {
      this.text = text;
      this.source = source;
    }
  }

  /**
   * Reads live values on each call, so every resolve sees the current properties and environment.
   */
  private static final class SystemValues implements Values {
    @Override
    public String property(String key) {
      return System.getProperty(key);
    }

    @Override
    public String environment(String key) {
      return System.getenv(key);
    }
  }
}
