/*
 * Opens a URL through a replaceable opener and turns any throwable into false. The default opener
 * checks os.name: on macOS it runs the open command for http or https URLs only, and elsewhere it
 * calls AWT Desktop.browse.
 */
package xyz.torravia.multi;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

public final class PlatformRequests {

  public interface UrlOpener {
    boolean open(String url);
  }

  /**
   * Volatile, so a replacement set on one thread is seen by later open calls on other threads.
   */
  private static volatile UrlOpener opener = PlatformRequests::openOnDesktop;

  private PlatformRequests() {
  }

  public static void setUrlOpener(UrlOpener replacement) {
    // Passing null restores the built-in desktop opener, so opener is never null when open reads
    // it.
    opener = replacement != null ? replacement : PlatformRequests::openOnDesktop;
  }

  public static boolean open(String url) {
    try {
      return opener.open(url);
    } catch (Throwable ignored) {
      // Opening a browser is optional; failure just reports false.
      return false;
    }
  }

  private static boolean openOnDesktop(String url) {
    if (isMacOs()) return openWithMacOsOpenCommand(url);
    return openWithAwtDesktop(url);
  }

  private static boolean isMacOs() {
    // The empty default keeps a missing os.name from throwing, and Locale.ROOT keeps the
    // lowercasing independent of the default locale.
    return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
  }

  static boolean isWebUrl(String url) {
    try {
      String scheme = URI.create(url).getScheme();
      return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    } catch (IllegalArgumentException | NullPointerException ignored) {
      return false;
    }
  }

  private static boolean openWithMacOsOpenCommand(String url) {
    // Only http or https reach the open command; a file path or any other scheme returns false
    // without starting a process.
    if (!isWebUrl(url)) return false;
    try {
      new ProcessBuilder("/usr/bin/open", url).start();
      return true;
    } catch (IOException | SecurityException ignored) {
      return false;
    }
  }

  private static boolean openWithAwtDesktop(String url) {
    try {
      Desktop.getDesktop().browse(URI.create(url));
      return true;
    } catch (Exception ignored) {
      // Unsupported platform or no AWT on this desktop — not an error.
      return false;
    }
  }
}
