package s2;

/**
 * Màn hình quản lý Custom Filter — cho phép user xem danh sách vật phẩm đã
 * thêm vào bộ lọc đồ cụ thể (CustomFilterStore) và xóa từng item.
 *
 * <p>Dùng singleton để tái sử dụng giao diện — bấm "Quay lại" quay về đúng
 * màn hình đã mở trước đó.
 */
public final class CustomFilterScreen extends mScreen implements IActionListener {

  /**
   * One shared screen object; show() records the screen to return to, so reopening it from another
   * screen returns there.
   */
  private static CustomFilterScreen instance;
  private mScreen lastScreen;

  private int selectedIndex = 0;
  private int scrollY = 0;
  /**
   * Sized to CustomFilterStore.MAX_CAPACITY (64), so a snapshot from the store always fits.
   */
  private int[] cachedItems = new int[64];
  private int cachedCount = 0;

  private CustomFilterScreen() {
    // Right = Quay lại, Left = Xóa vật phẩm đang trỏ
    this.right = new Command1(mResources.aq, this, 1000, null);
    this.left = new Command1("Xóa", this, 1001, null);
  }

  /** Lấy singleton — tạo lần đầu, dùng lại các lần sau. */
  public static synchronized CustomFilterScreen getInstance() {
    if (instance == null) {
      instance = new CustomFilterScreen();
    }
    return instance;
  }

  /**
   * Each visit starts at the top with a fresh copy of the list.
   */
  public void show() {
    this.lastScreen = GameCanvas.currentScreen;
    this.selectedIndex = 0;
    this.scrollY = 0;
    refreshCache();
    this.switchToMe();
  }

  /**
   * Falls back to GameScr when no previous screen was recorded.
   */
  public void close() {
    if (lastScreen != null) {
      lastScreen.switchToMe();
    } else {
      GameScr.gI().switchToMe();
    }
  }

  /**
   * The screen works from this copy, so it must be refreshed after every store change or the row
   * indexes go stale.
   */
  private void refreshCache() {
    int[] snap = CustomFilterStore.getItemsSnapshot();
    if (snap != null) {
      cachedCount = snap.length;
      for (int i = 0; i < snap.length; i++)
        cachedItems[i] = snap[i];
    } else {
      cachedCount = 0;
    }
  }

  @Override
  public void perform(int actionId, Object param) {
    if (actionId == 1000) {
      close();
    } else if (actionId == 1001) {
      // Ignores the delete key when the list is empty or the index is out of range.
      if (cachedCount > 0 && selectedIndex >= 0 && selectedIndex < cachedCount) {
        int templateId = cachedItems[selectedIndex];
        CustomFilterStore.remove(templateId);
        ChatActions.addChatPopup("[Lọc Đồ] Đã xóa ID " + templateId + " khỏi bộ lọc.");
        refreshCache();
        // After deleting the last row the index would point past the end, so it steps back one,
        // but never below 0.
        if (selectedIndex >= cachedCount && selectedIndex > 0) {
          selectedIndex--;
        }
      }
    }
  }

  @Override
  public void updateKey() {
    // With nothing listed, navigation is skipped but the base class still handles the command
    // keys.
    if (cachedCount == 0) {
      super.updateKey();
      return;
    }

    if (GameCanvas.k[2]) { // BTN_2 (Up)
      if (selectedIndex > 0)
        selectedIndex--;
    } else if (GameCanvas.k[8]) { // BTN_8 (Down)
      if (selectedIndex < cachedCount - 1)
        selectedIndex++;
    }

    // Tự động cuộn (scroll) để hiển thị hàng đang được chọn
    int itemY = selectedIndex * 16;
    // Keeps the selected row inside a window of GameCanvas.aa - 70 pixels at 16 pixels per row.
    // Example: with GameCanvas.aa = 320 the window is 250; selecting row 20 (itemY 320) sets
    // scrollY to 70.
    if (itemY < scrollY) {
      scrollY = itemY;
    } else if (itemY > scrollY + (GameCanvas.aa - 70)) {
      scrollY = itemY - (GameCanvas.aa - 70);
    }

    super.updateKey();
  }

  @Override
  public void paint(mGraphics g) {
    g.translate(-g.b(), -g.c());
    g.d(0, 0, GameCanvas.z, GameCanvas.aa);
    g.a(0x111111);
    g.c(0, 0, GameCanvas.z, GameCanvas.aa);

    // ── Thanh tiêu đề ──────────────────────────────────────────
    g.a(0x000000);
    g.c(0, 0, GameCanvas.z, 22);
    // The count shown is the cached one, so it matches the rows drawn below.
    mFont.tahoma_7b_yellow.a(g, "DANH SÁCH LỌC ĐỒ TÙY CHỌN (" + cachedCount + "/" + CustomFilterStore.MAX_CAPACITY + ")",
        GameCanvas.z / 2, 4, 2);

    if (cachedCount == 0) {
      mFont.tahoma_7_white.a(g, "Chưa có vật phẩm nào trong danh sách lọc.", GameCanvas.z / 2, 50, 2);
      mFont.tahoma_7_white.a(g, "Mẹo: Mở Hành trang -> Chọn item -> Chọn 'Thêm Lọc Đồ'", GameCanvas.z / 2, 70, 2);
    } else {
      // Vẽ danh sách (có hỗ trợ cuộn dọc khi nội dung vượt vùng hiển thị)
      g.d(5, 25, GameCanvas.z - 10, GameCanvas.aa - 50);
      for (int i = 0; i < cachedCount; i++) {
        // Rows outside 10..GameCanvas.aa - 35 after scrolling are skipped, not drawn.
        int y = 28 + i * 16 - scrollY;
        if (y < 10 || y > GameCanvas.aa - 35)
          continue;

        boolean isSelected = (i == selectedIndex);
        if (isSelected) {
          g.a(0x333366);
          g.c(8, y - 2, GameCanvas.z - 16, 15);
        }

        int templateId = cachedItems[i];
        // Lấy tên từ ItemTemplate; nếu không có thì hiển thị mã số vật phẩm.
        ItemTemplate tmpl = ItemTemplates.get((short) templateId);
        String name = (tmpl != null && tmpl.name != null) ? tmpl.name : ("Item ID " + templateId);

        mFont font = isSelected ? mFont.tahoma_7_yellow : mFont.tahoma_7_white;
        font.a(g, (i + 1) + ". " + name + " (ID: " + templateId + ")", 12, y, 0);
      }
    }

    // ── Footer Hướng dẫn ─────────────────────────────────────────
    g.d(0, 0, GameCanvas.z, GameCanvas.aa);
    g.a(0x222222);
    g.c(0, GameCanvas.aa - 22, GameCanvas.z, 22);
    super.paint(g);
  }
}
