/*
 * Serves fixed-size account avatars as cells of one shared texture atlas. The first request for an
 * account creates an entry and queues a disk load on a single daemon thread; when the account maps
 * to a slot with a port, each request may also post a throttled capture task to that port. Loads
 * and captures replace the entry's pixels under one lock and bump its version, and captures are
 * written back to disk. avatar then copies changed pixels into the entry's atlas cell and reloads
 * the texture, taking the region away from any account it displaced. Pixel arrays held in memory
 * are trimmed toward the atlas capacity, and close frees the GPU objects and stops the IO thread.
 */
package xyz.torravia.multi.ui.fleet.avatar;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;
import java.util.function.LongSupplier;

import xyz.torravia.multi.fleet.FleetSlots;
import xyz.torravia.multi.ui.fleet.model.AvatarSource;

/**
 * A constant-size avatar system: a bounded CPU cache loads/saves PNG files on a background thread,
 * while live captures are posted to each account's port at most once per capture interval.
 */
public final class AvatarCache implements AvatarSource, AutoCloseable {
  public static final int AVATAR_SIZE = 48;
  /**
   * 36 cells in a 6-column grid give the 6×6 atlas of 288×288 pixels built in ensureAtlas.
   */
  public static final int ATLAS_CAPACITY = 36;
  private static final int ATLAS_COLUMNS = 6;
  private static final long CAPTURE_INTERVAL_MS = 1_000L;

  private final Object lock = new Object();
  private final FleetSlots slots;
  private final IntFunction<AvatarPort> ports;
  private final LongSupplier clock;
  private final AvatarDiskStore disk;
  private final ExecutorService io;
  /**
   * Access-ordered map: each get moves an entry to the end, so iteration in trimCpuEntriesLocked
   * starts at the least recently requested account.
   */
  private final Map<String, Entry> entries = new LinkedHashMap<>(ATLAS_CAPACITY, .75f, true);
  private final AvatarAtlasSlots atlasSlots = new AvatarAtlasSlots(ATLAS_CAPACITY);
  private Pixmap atlasPixels;
  private Texture atlasTexture;

  public AvatarCache(Path dataDirectory, FleetSlots slots, IntFunction<AvatarPort> ports) {
    this(dataDirectory, slots, ports, System::currentTimeMillis);
  }

  AvatarCache(Path dataDirectory, FleetSlots slots, IntFunction<AvatarPort> ports, LongSupplier clock) {
    if (slots == null || ports == null || clock == null) throw new IllegalArgumentException("nguồn avatar không được rỗng");
    this.slots = slots;
    this.ports = ports;
    this.clock = clock;
    this.disk = new AvatarDiskStore(dataDirectory);
    this.io = Executors.newSingleThreadExecutor(daemonFactory());
  }

  /** Starts loading the cached avatar of an account in the background. */
  public void prime(String accountId) {
    // Creating the entry is what queues the disk load; the returned entry is not needed here.
    entry(accountId);
  }

  @Override
  public TextureRegion avatar(String accountId) {
    Entry entry = entry(accountId);
    if (entry == null) return null;
    requestLiveCapture(entry);
    int[] pixels;
    synchronized (lock) {
      pixels = entry.pixels;
    }
    // Pixels stay null until a disk load or capture supplies them, so callers get no region
    // meanwhile.
    return pixels == null ? null : upload(entry, pixels);
  }

  private Entry entry(String accountId) {
    if (!validAccountId(accountId)) return null;
    Entry entry;
    synchronized (lock) {
      Entry existing = entries.get(accountId);
      // An existing entry never queues a second disk load, even if its first load found no file.
      if (existing != null) return existing;
      entry = new Entry(accountId);
      entry.loadPending = true;
      entries.put(accountId, entry);
    }
    // The entry is already in the map, so concurrent requests for the same id reuse it instead of
    // queuing another load.
    io.execute(() -> loadFromDisk(entry));
    return entry;
  }

  private void loadFromDisk(Entry entry) {
    int[] pixels = disk.load(entry.accountId);
    synchronized (lock) {
      entry.loadPending = false;
      // A capture that finished while the file was loading wins: disk pixels only fill an entry
      // that still has none.
      if (entry.pixels == null && pixels != null) {
        entry.pixels = pixels;
        // The version bump makes the next upload redraw this account's cell.
        entry.rasterVersion++;
        trimCpuEntriesLocked();
      }
    }
  }

  private void requestLiveCapture(Entry entry) {
    AvatarPort port = livePort(entry.accountId);
    if (port == null) return;
    long now = clock.getAsLong();
    synchronized (lock) {
      // At most one capture is in flight per entry, and none before nextCaptureAtMs; a request at
      // 5000 ms posts and blocks further posts until 6000 ms.
      if (entry.capturePending || now < entry.nextCaptureAtMs) return;
      entry.capturePending = true;
      entry.nextCaptureAtMs = now + CAPTURE_INTERVAL_MS;
    }
    try {
      port.post(() -> captureAtSafePoint(entry, port));
    } catch (RuntimeException ignored) {
      synchronized (lock) {
        entry.capturePending = false;
      }
    }
  }

  private AvatarPort livePort(String accountId) {
    try {
      int slot = slots.slotOf(accountId);
      // A slot below 1, or any runtime failure in the lookup, yields no port and so no capture.
      return slot < 1 ? null : ports.apply(slot);
    } catch (RuntimeException ignored) {
      return null;
    }
  }

  /**
   * Pixels are replaced only when the part signature changed or the entry has none, so an
   * unchanged outfit is not rewritten to disk on every capture.
   */
  private void captureAtSafePoint(Entry entry, AvatarPort port) {
    AvatarCapture capture = null;
    try {
      capture = port.capture();
    } catch (RuntimeException ignored) {
      // A failed capture leaves the current avatar in place.
    }
    int[] normalized = capture == null ? null : normalize(capture);
    boolean persist = false;
    synchronized (lock) {
      entry.capturePending = false;
      if (capture != null && normalized != null
          && (entry.signature != capture.signature || entry.pixels == null)) {
        entry.signature = capture.signature;
        entry.pixels = normalized;
        entry.rasterVersion++;
        trimCpuEntriesLocked();
        persist = true;
      }
    }
    // Saved on the IO thread after the lock is released; normalized may be the capture's own array
    // when it is already 48×48.
    if (persist) io.execute(() -> disk.save(entry.accountId, normalized));
  }

  /**
   * Re-reads the entry's pixels and version under the lock and snapshots them together, so the
   * copy below works from one consistent pair even if a capture lands meanwhile.
   */
  private TextureRegion upload(Entry entry, int[] ignoredPixels) {
    ensureAtlas();
    Raster raster;
    int slot;
    synchronized (lock) {
      if (entry.pixels == null) return null;
      raster = new Raster(entry.pixels, entry.rasterVersion);
      // When the atlas is full, a new account reuses the least-recently-used slot. The evicted
      // entry loses its region and must be redrawn when it gets a slot again, but keeps its pixels.
      slot = atlasSlots.claim(entry.accountId);
      String evicted = atlasSlots.evicted();
      if (evicted != null) {
        Entry removed = entries.get(evicted);
        if (removed != null) {
          removed.atlasSlot = -1;
          removed.region = null;
          removed.uploadedVersion = -1;
        }
      }
      entry.atlasSlot = slot;
      if (entry.region == null) {
        // Cells fill row by row: slot 13 is column 1, row 2, so its region starts at x 48, y 96.
        int x = (slot % ATLAS_COLUMNS) * AVATAR_SIZE;
        int y = (slot / ATLAS_COLUMNS) * AVATAR_SIZE;
        entry.region = new TextureRegion(atlasTexture, x, y, AVATAR_SIZE, AVATAR_SIZE);
      }
      // Already uploaded at this version, so no pixel copy or texture reload is needed.
      if (entry.uploadedVersion == raster.version) return entry.region;
    }

    // Copy the raster into its atlas cell and re-upload the texture.
    int slot0 = slot;
    int originX = (slot0 % ATLAS_COLUMNS) * AVATAR_SIZE;
    int originY = (slot0 / ATLAS_COLUMNS) * AVATAR_SIZE;
    // Each ARGB value is rotated into the RGBA order of the RGBA8888 atlas pixmap.
    for (int y = 0; y < AVATAR_SIZE; y++)
      for (int x = 0; x < AVATAR_SIZE; x++)
        atlasPixels.drawPixel(originX + x, originY + y, rgba(raster.pixels[y * AVATAR_SIZE + x]));
    // Reloading the texture from its own pixmap data sends the whole atlas to the GPU again, not
    // just the changed cell.
    atlasTexture.load(atlasTexture.getTextureData());
    synchronized (lock) {
      // If a newer raster arrived during the copy, uploadedVersion stays behind so the next call
      // redraws the cell.
      if (entry.rasterVersion == raster.version) entry.uploadedVersion = raster.version;
      return entry.region;
    }
  }

  private void ensureAtlas() {
    if (atlasTexture != null) return;
    atlasPixels = new Pixmap(AVATAR_SIZE * ATLAS_COLUMNS, AVATAR_SIZE * 6, Pixmap.Format.RGBA8888);
    // The pixmap is not disposed with the texture data, because later uploads draw into it and
    // reload the same data.
    atlasTexture = new Texture(new PixmapTextureData(atlasPixels, null, false, false, true));
  }

  /**
   * Nearest-neighbour resampling: for a 96×96 capture, target pixel (x, y) reads source (2x, 2y).
   */
  private static int[] normalize(AvatarCapture capture) {
    if (capture.width == AVATAR_SIZE && capture.height == AVATAR_SIZE) return capture.argb;
    int[] scaled = new int[AVATAR_SIZE * AVATAR_SIZE];
    for (int y = 0; y < AVATAR_SIZE; y++) {
      int sourceY = y * capture.height / AVATAR_SIZE;
      for (int x = 0; x < AVATAR_SIZE; x++) {
        int sourceX = x * capture.width / AVATAR_SIZE;
        scaled[y * AVATAR_SIZE + x] = capture.argb[sourceY * capture.width + sourceX];
      }
    }
    return scaled;
  }

  private static boolean validAccountId(String accountId) {
    // Accepts only ASCII letters, digits, dot, underscore and hyphen, up to 128 characters, the
    // same rule the disk store applies.
    if (accountId == null || accountId.isEmpty() || accountId.length() > 128) return false;
    for (int i = 0; i < accountId.length(); i++) {
      char c = accountId.charAt(i);
      boolean safe = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
          || c == '.' || c == '_' || c == '-';
      if (!safe) return false;
    }
    return true;
  }

  private static int rgba(int argb) {
    // Moves alpha from the top byte to the bottom: 0x80FF0000 becomes 0xFF000080.
    return (argb << 8) | (argb >>> 24);
  }

  @Override
  public void close() {
    if (atlasTexture != null) {
      atlasTexture.dispose();
      atlasTexture = null;
    }
    if (atlasPixels != null) {
      atlasPixels.dispose();
      atlasPixels = null;
    }
    // shutdown lets already queued loads and saves finish but accepts no new tasks.
    io.shutdown();
    synchronized (lock) {
      // Entries keep their pixels; only atlas bookkeeping is reset.
      atlasSlots.clear();
      for (Entry entry : entries.values()) {
        entry.atlasSlot = -1;
        entry.region = null;
        entry.uploadedVersion = -1;
      }
    }
  }

  /**
   * Called under lock after pixels are added; drops the least recently requested entries first and
   * skips any that hold an atlas cell or await a capture, so the count can stay above 36 when
   * every candidate is protected.
   */
  private void trimCpuEntriesLocked() {
    int retained = 0;
    for (Entry entry : entries.values()) if (entry.pixels != null) retained++;
    if (retained <= ATLAS_CAPACITY) return;
    for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
      Entry entry = it.next();
      if (retained <= ATLAS_CAPACITY) return;
      if (entry.pixels == null || entry.atlasSlot >= 0 || entry.capturePending) continue;
      entry.pixels = null;
      entry.uploadedVersion = -1;
      // Removed from the map, so the next request creates a fresh entry and reloads from disk.
      it.remove();
      retained--;
    }
  }

  private static ThreadFactory daemonFactory() {
    AtomicInteger sequence = new AtomicInteger();
    // Daemon threads do not keep the JVM running if close is never called.
    return task -> { Thread thread = new Thread(task, "nso-avatar-io-" + sequence.incrementAndGet());
      thread.setDaemon(true); return thread; };
  }

  private static final class Raster {
    private final int[] pixels;
    private final long version;
    private Raster(int[] pixels, long version) { this.pixels = pixels; this.version = version; }
  }

  /**
   * Per-account state shared by the render caller, the IO thread and capture tasks; its mutable
   * fields are accessed under lock.
   */
  private static final class Entry {
    private final String accountId;
    private int[] pixels;
    private long signature = Long.MIN_VALUE;
    private long rasterVersion;
    /**
     * -1 means never uploaded; rasterVersion is at least 1 once pixels exist, so they always get a
     * first upload.
     */
    private long uploadedVersion = -1;
    private long nextCaptureAtMs;
    private boolean capturePending;
    private boolean loadPending;
    /**
     * -1 means no atlas cell; trimming never drops an entry that holds one.
     */
    private int atlasSlot = -1;
    private TextureRegion region;
    private Entry(String accountId) { this.accountId = accountId; }
  }
}
