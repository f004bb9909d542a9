/*
 * Shows the current character's custom filter list as a scrollable, full-screen list, with a close
 * command and a delete command. show saves the screen to return to, resets the selection and
 * scroll, and copies the store's snapshot into a local cache before switching to this screen.
 * updateKey moves the selection and scroll within that cache, paint draws from it, and perform
 * removes the selected id from the store and then re-reads it. The cache is refreshed only in show
 * and after a delete, so changes made to the store elsewhere while the screen is open are not
 * shown.
 */
package s1;

/**
 * Màn hình hiển thị danh sách vật phẩm đã thêm vào bộ lọc tùy chỉnh.
 * Hỗ trợ cuộn danh sách và xóa vật phẩm khỏi danh sách lọc.
 */
public final class CustomFilterScreen extends mScreen implements IActionListener {

    /**
     * Created lazily by getInstance and reused on every open, which is why show resets selection,
     * scroll and cache on each visit.
     */
    private static CustomFilterScreen instance;
    /**
     * Screen that was active when show ran; close returns to it, or to the game screen when it is
     * null.
     */
    private mScreen lastScreen;
    private int selectedIndex = 0;
    
    // Biến phục vụ cuộn
    private int scrollY = 0;
    
    // Bộ nhớ cache danh sách
    private int[] cachedItems = new int[CustomFilterStore.MAX_CAPACITY];
    /**
     * Sized to the store's capacity so any snapshot fits without reallocating; slots at or beyond
     * cachedCount hold stale ids and are not read by paint or perform.
     */
    private int cachedCount = 0;

    private CustomFilterScreen() {
        // The action ids 1000 and 1001 given here are the ones perform dispatches on.
        right = new Command1(mResources.CLOSE, this, 1000, null); // Nút "Đóng"
        left = new Command1("Xóa", this, 1001, null);          // Nút "Xóa"
    }

    public static synchronized CustomFilterScreen getInstance() {
        if (instance == null) {
            instance = new CustomFilterScreen();
        }
        return instance;
    }

    public void show() {
        // Must be captured before switchToMe, otherwise currentScreen would already be this
        // screen.
        lastScreen = GameCanvas.currentScreen;
        selectedIndex = 0;
        scrollY = 0;
        refreshCache();
        switchToMe();
    }

    public void close() {
        if (lastScreen != null) {
            lastScreen.switchToMe();
        } else {
            GameScr.gI().switchToMe();
        }
    }

    private void refreshCache() {
        int[] snap = CustomFilterStore.getItemsSnapshot();
        if (snap != null) {
            cachedCount = snap.length;
            for (int i = 0; i < snap.length; i++) {
                cachedItems[i] = snap[i];
            }
        } else {
            cachedCount = 0;
        }
    }

    @Override
    public void perform(int actionId, Object param) {
        if (actionId == 1000) { // Đóng
            close();
        } else if (actionId == 1001) { // Xóa
            // Ignores a delete on an empty list or an out-of-range selection.
            if (cachedCount > 0 && selectedIndex >= 0 && selectedIndex < cachedCount) {
                int templateId = cachedItems[selectedIndex];
                CustomFilterStore.remove(templateId);
                ChatActions.addChatPopup("[Lọc Đồ] Đã xóa ID " + templateId + " khỏi bộ lọc.");
                
                // Cập nhật lại danh sách
                refreshCache();
                // Keeps the selection on a real row after the list shrinks: with 3 items and index
                // 2 selected, count becomes 2 and the index moves to 1; when the only item is
                // removed the index stays 0.
                if (selectedIndex >= cachedCount && selectedIndex > 0) {
                    selectedIndex--;
                }
            }
        }
    }

    @Override
    public void updateKey() {
        // With an empty list only the base key handling runs, so the close command still works.
        if (cachedCount == 0) {
            super.updateKey();
            return;
        }
        // Điều hướng lên/xuống
        if (GameCanvas.keyStates[2]) { // lên
            if (selectedIndex > 0) selectedIndex--;
        } else if (GameCanvas.keyStates[8]) { // xuống
            if (selectedIndex < cachedCount - 1) selectedIndex++;
        }
        
        // Rows are 16 px apart and the visible window is screenHeight minus 70; e.g. with
        // screenHeight 240 the window is 170, so selecting index 12 gives itemY 192 and scrollY
        // becomes 22.
        int itemY = selectedIndex * 16;
        if (itemY < scrollY) {
            scrollY = itemY;
        } else if (itemY > scrollY + GameCanvas.screenHeight - 70) {
            scrollY = itemY - (GameCanvas.screenHeight - 70);
        }
        
        super.updateKey();
    }

    @Override
    public void paint(mGraphics g) {
        // Reset tọa độ tuyệt đối để vẽ full màn hình mà không bị lệch
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0x111111); // Màu nền xám đen
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Tiêu đề
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, 22);
        mFont.tahoma_7b_yellow.drawString(g, "DANH SÁCH LỌC ĐỒ TÙY CHỌN (" + cachedCount + "/" + CustomFilterStore.MAX_CAPACITY + ")", GameCanvas.screenWidth / 2, 4, 2);

        if (cachedCount == 0) {
            mFont.tahoma_7_white.drawString(g, "Chưa có vật phẩm nào trong danh sách lọc.", GameCanvas.screenWidth / 2, 50, 2);
            mFont.tahoma_7_white.drawString(g, "Mẹo: Mở Hành trang -> Chọn item -> Chọn 'Thêm Lọc Đồ'", GameCanvas.screenWidth / 2, 70, 2);
        } else {
            // Limits row drawing to the band between the title bar and the bottom bar.
            g.setClip(5, 25, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 50);
            for (int i = 0; i < cachedCount; i++) {
                // Row position is 28 + i*16 shifted up by scrollY; rows outside
                // 10..screenHeight-35 are skipped rather than drawn and clipped.
                int y = 28 + i * 16 - scrollY;
                if (y < 10 || y > GameCanvas.screenHeight - 35) continue;
                
                boolean isSelected = (i == selectedIndex);
                if (isSelected) {
                    g.setColor(0x333366);
                    g.fillRect(8, y - 2, GameCanvas.screenWidth - 16, 15);
                }
                
                int templateId = cachedItems[i];
                // When the template or its name is missing, the raw id is shown instead.
                ItemTemplate tmpl = ItemTemplates.get((short) templateId);
                String name = (tmpl != null && tmpl.name != null) ? tmpl.name : ("Item ID " + templateId);
                
                mFont font = isSelected ? mFont.tahoma_7_yellow : mFont.tahoma_7_white;
                font.drawString(g, (i + 1) + ". " + name + " (ID: " + templateId + ")", 12, y, 0);
            }
        }

        // Thanh nút điều khiển phía dưới
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Drawn after the clip is reset to the full screen; super.paint runs last, so its drawing
        // sits on top of this bar.
        g.setColor(0x222222);
        g.fillRect(0, GameCanvas.screenHeight - 22, GameCanvas.screenWidth, 22);
        
        super.paint(g);
    }
}
