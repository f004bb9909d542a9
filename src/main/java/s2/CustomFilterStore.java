package s2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Lưu trữ danh sách ID vật phẩm cần lọc cho
 * từng nhân vật riêng (RMS: record prefix {@code custfiltc}).
 *
 * Kích thước tối đa: 64 vật phẩm.
 * Lưu trữ: mảng short (2 bytes mỗi ID) -> tối đa 128 bytes + 2 bytes kích thước = 130 bytes.
 */
public final class CustomFilterStore {

  public static final int MAX_CAPACITY = 64;
  /** Prefix RMS per-nhân vật. */
  private static final String RECORD_PREFIX = "custfiltc";
  /** Bản ghi toàn cục cũ trước đây (dùng chung cho mọi nhân vật). */
  private static final String LEGACY_GLOBAL_KEY = "custfilt";

  /**
   * Only the first count slots are meaningful; removal keeps them packed and in insertion order,
   * and freed slots are zeroed.
   */
  private static final int[] items = new int[MAX_CAPACITY];
  private static int count = 0;

  /** Key nhân vật đang nằm trong mảng trên; null = chưa nhận ra nhân vật nào. */
  private static String loadedCharKey;
  private static AutoCharIdentity identity = new LiveAutoCharIdentity();
  private static AutoCharSettingsStore store = new RmsAutoCharSettingsStore();

  private CustomFilterStore() {
  }

  /**
   * Hoán đổi nguồn nhận diện nhân vật + lớp lưu trữ RMS (dùng trong
   * unit test) và buộc nạp lại ở lần truy cập sau.
   *
   * @param testIdentity  nguồn nhận diện nhân vật mới
   * @param testStore     lớp lưu trữ mới
   */
  public static synchronized void setTestSeams(AutoCharIdentity testIdentity,
      AutoCharSettingsStore testStore) {
    identity = testIdentity;
    store = testStore;
    // Clearing the loaded key makes ensureLoaded read again on the next call.
    loadedCharKey = null;
    count = 0;
  }

  /**
   * Thêm templateId vào bộ lọc.
   * @return true nếu đã thêm hoặc đã có sẵn, false nếu đầy, ID âm hoặc chưa có nhân vật.
   */
  public static synchronized boolean add(int templateId) {
    // Every public method loads first, so a character switch is picked up before any check.
    ensureLoaded();
    if (templateId < 0) return false;
    if (identity.key() == null) return false;
    for (int i = 0; i < count; i++) {
      // A duplicate counts as success and is not saved again, even when the list is full.
      if (items[i] == templateId) return true;
    }
    if (count >= MAX_CAPACITY) return false;

    items[count++] = templateId;
    saveRMS();
    return true;
  }

  /**
   * Xóa templateId khỏi bộ lọc.
   * @return true nếu tìm thấy và xóa thành công, false nếu không tìm thấy hoặc chưa có nhân vật.
   */
  public static synchronized boolean remove(int templateId) {
    ensureLoaded();
    if (identity.key() == null) return false;
    for (int i = 0; i < count; i++) {
      if (items[i] == templateId) {
        // Later entries shift down one to keep their order, then the vacated last slot is cleared.
        for (int j = i; j < count - 1; j++) {
          items[j] = items[j + 1];
        }
        items[--count] = 0;
        saveRMS();
        return true;
      }
    }
    return false;
  }

  /** Kiểm tra vật phẩm có nằm trong bộ lọc không. */
  public static synchronized boolean contains(int templateId) {
    ensureLoaded();
    for (int i = 0; i < count; i++) {
      if (items[i] == templateId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Xóa sạch danh sách cho nhân vật đang đăng nhập.
   * RMS của nhân vật khác (hoặc RMS toàn cục cũ) không bị động đến.
   */
  public static synchronized void clear() {
    ensureLoaded();
    if (identity.key() == null) return;
    for (int i = 0; i < count; i++) {
      items[i] = 0;
    }
    count = 0;
    saveRMS();
  }

  /**
   * Ghi đè danh sách của nhân vật đang đăng nhập bằng [templateIds].
   * Bỏ qua ID ngoài khoảng 0..32767 và ID trùng; dừng khi đạt [MAX_CAPACITY].
   * Không làm gì nếu chưa có nhân vật đang đăng nhập.
   *
   * @return số mục thực tế được lưu trữ
   */
  public static synchronized int replaceAll(int[] templateIds) {
    ensureLoaded();
    if (identity.key() == null) return 0;

    for (int i = 0; i < count; i++) {
      items[i] = 0;
    }
    count = 0;

    for (int i = 0; templateIds != null && i < templateIds.length && count < MAX_CAPACITY; i++) {
      int id = templateIds[i];
      // Only values that fit a short are kept, matching the 2-byte entries on disk.
      if (id < 0 || id > Short.MAX_VALUE) continue;
      boolean present = false;
      for (int j = 0; j < count; j++) {
        if (items[j] == id) {
          present = true;
          break;
        }
      }
      if (!present) {
        items[count++] = id;
      }
    }
    // Saved even when the input is null or yields nothing, which leaves an empty list on disk.
    saveRMS();
    return count;
  }

  /** Số lượng vật phẩm đang có. */
  public static synchronized int getCount() {
    ensureLoaded();
    return count;
  }

  /** Mảng template các vật phẩm trong bộ lọc (bản sao). */
  public static synchronized int[] getItemsSnapshot() {
    ensureLoaded();
    // Callers get their own array of exactly count entries; changing it does not touch the store.
    int[] snapshot = new int[count];
    System.arraycopy(items, 0, snapshot, 0, count);
    return snapshot;
  }

  public static synchronized int itemAt(int index) {
    ensureLoaded();
    // Returns -1 for an index outside 0..count-1.
    if (index < 0 || index >= count) return -1;
    return items[index];
  }

  /**
   * Nạp danh sách của key nhân vật hiện tại. Dữ liệu per-char đã lưu thì
   * dùng; nếu chưa có bản per-char mà còn bản toàn cục cũ thì lấy bản toàn
   * cục làm dữ liệu ban đầu và ghi về per-char. Bản toàn cục cũ không bị xóa.
   */
  private static void ensureLoaded() {
    String key = identity.key();
    // Reloads only when the character key changes; with no character the list stays empty and
    // nothing is read.
    if (key != null && key.equals(loadedCharKey)) return;
    loadedCharKey = key;
    count = 0;

    if (key == null) return;

    byte[] data = store.read(AutoCharRecordName.forChar(RECORD_PREFIX, key));
    if (data != null) {
      applyBytes(data);
      return;
    }

    byte[] legacy = store.read(LEGACY_GLOBAL_KEY);
    // Runs once per character: after saveRMS the per-char record exists and is read first next
    // time.
    if (legacy != null) {
      applyBytes(legacy);
      // Ghi sang per-char; bản toàn cục giữ nguyên.
      saveRMS();
    }
  }

  /** Đọc byte dạng [count(short)][itemId(short)]* vào mảng đang nạp. */
  private static void applyBytes(byte[] data) {
    if (data.length < 2) return;
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      // A negative count from a damaged record makes the loop run zero times.
      int n = dis.readShort();
      // Giới hạn theo MAX_CAPACITY để không tràn mảng items khi bản ghi hỏng.
      if (n > MAX_CAPACITY) n = MAX_CAPACITY;
      count = 0;
      for (int i = 0; i < n; i++) {
        items[count++] = dis.readShort();
      }
      dis.close();
      bais.close();
    } catch (Throwable ignored) {
      // Bản ghi RMS hỏng -> giữ những gì đã đọc được.
    }
  }

  /** Ghi danh sách đang nạp sang bản ghi per-char. */
  private static void saveRMS() {
    String key = identity.key();
    if (key == null) return;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // Layout must match applyBytes: the count, then one short per ID.
      dos.writeShort(count);
      for (int i = 0; i < count; i++) {
        dos.writeShort(items[i]);
      }
      dos.flush();
      store.write(AutoCharRecordName.forChar(RECORD_PREFIX, key),
          baos.toByteArray());
      dos.close();
      baos.close();
    } catch (Throwable ignored) {
      // Lỗi ghi bị bỏ qua.
    }
  }
}
