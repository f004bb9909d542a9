/*
 * Stores 48×48 avatars as PNG files in a fleet-avatars subdirectory, one per account, named by the
 * URL-safe Base64 of the id. load returns null for a missing, wrong-sized or unreadable file and
 * deletes one over the size cap. save writes a temporary PNG, moves it over the target and then
 * keeps only the 36 most recently modified PNGs. Pixels cross this class as ARGB ints and are
 * converted to and from the pixmap's RGBA order.
 */
package xyz.torravia.multi.ui.fleet.avatar;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** One bounded PNG cache directory; full-length account ids are encoded rather than used as paths. */
final class AvatarDiskStore {
  static final int SIZE = 48;
  static final int MAX_FILES = 36;
  /**
   * The 64 KiB cap applies both before reading and after writing.
   */
  private static final long MAX_PNG_BYTES = 64L * 1024L;
  private final Path directory;

  AvatarDiskStore(Path dataDirectory) {
    if (dataDirectory == null) throw new IllegalArgumentException("thư mục dữ liệu không được rỗng");
    this.directory = dataDirectory.resolve("fleet-avatars");
  }

  int[] load(String accountId) {
    Path file = fileFor(accountId);
    if (file == null || !Files.isRegularFile(file)) return null;
    try {
      // The size is checked before decoding, so an oversized file is deleted and never parsed.
      if (Files.size(file) > MAX_PNG_BYTES) {
        Files.deleteIfExists(file);
        return null;
      }
      Pixmap pixmap = new Pixmap(new FileHandle(file.toFile()));
      try {
        // A PNG of any other size is left on disk but ignored until the next save for the account
        // replaces it.
        if (pixmap.getWidth() != SIZE || pixmap.getHeight() != SIZE) return null;
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++)
          for (int x = 0; x < SIZE; x++) pixels[y * SIZE + x] = argb(pixmap.getPixel(x, y));
        return pixels;
      } finally { pixmap.dispose(); }
    } catch (IOException | RuntimeException corrupt) {
      return null; // Unreadable cache files are treated as missing.
    }
  }

  void save(String accountId, int[] pixels) {
    Path target = fileFor(accountId);
    if (target == null || pixels == null || pixels.length != SIZE * SIZE) return;
    Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
    Path temporary = null;
    try {
      for (int y = 0; y < SIZE; y++)
        for (int x = 0; x < SIZE; x++) pixmap.drawPixel(x, y, rgba(pixels[y * SIZE + x]));
      Files.createDirectories(directory);
      // The temp file sits in the target directory, and its .tmp suffix keeps it out of trim's
      // .png listing.
      temporary = Files.createTempFile(directory, ".avatar-", ".tmp");
      PixmapIO.writePNG(new FileHandle(temporary.toFile()), pixmap);
      // An encoded PNG over the cap is discarded and any existing file for the account is kept.
      if (Files.size(temporary) > MAX_PNG_BYTES) {
        Files.deleteIfExists(temporary);
        return;
      }
      try {
        // Where atomic moves are supported, readers see the old file or the new one, never a
        // partly written one; otherwise a plain replace is used.
        Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING);
      } catch (AtomicMoveNotSupportedException unsupportedAtomicMove) {
        Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
      }
      trim();
    } catch (IOException | RuntimeException ignored) {
      // A disk failure loses only this optional cache entry.
    } finally {
      pixmap.dispose();
      // After a successful move the temp path no longer exists, so this delete only matters after
      // an early return or failure.
      if (temporary != null) try { Files.deleteIfExists(temporary); } catch (IOException ignored) { }
    }
  }

  private Path fileFor(String accountId) {
    if (!validAccountId(accountId)) return null;
    // URL-safe Base64 without padding yields filename-safe names: the id ab becomes YWI.png.
    String fileName = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(accountId.getBytes(StandardCharsets.UTF_8));
    return directory.resolve(fileName + ".png");
  }

  private static boolean validAccountId(String accountId) {
    if (accountId == null || accountId.isEmpty() || accountId.length() > 128) return false;
    for (int i = 0; i < accountId.length(); i++) {
      char c = accountId.charAt(i);
      boolean safe = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
          || c == '.' || c == '_' || c == '-';
      if (!safe) return false;
    }
    return true;
  }

  private void trim() throws IOException {
    List<Path> files = new ArrayList<>();
    try (Stream<Path> entries = Files.list(directory)) {
      entries.filter(path -> path.getFileName().toString().endsWith(".png")).forEach(files::add);
    }
    // Oldest modification first; files whose time cannot be read sort first and so are deleted
    // first.
    files.sort(Comparator.comparingLong(this::modified));
    // With 38 PNGs, indexes 0 and 1 are removed, leaving 36.
    for (int index = 0; index < files.size() - MAX_FILES; index++) Files.deleteIfExists(files.get(index));
  }

  private long modified(Path file) {
    try { return Files.getLastModifiedTime(file).toMillis(); }
    catch (IOException ignored) { return Long.MIN_VALUE; }
  }

  private static int rgba(int argb) {
    return (argb << 8) | (argb >>> 24);
  }

  private static int argb(int rgba) {
    // Inverse of rgba: 0xFF000080 becomes 0x80FF0000.
    return ((rgba & 0xff) << 24) | (rgba >>> 8);
  }
}
