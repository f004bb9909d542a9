package s2.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Vòng tab của một trang: giữ danh sách item, vị trí đang focus và việc có vẽ viền focus hay không.
 */
public final class FocusGroup {
    /**
     * index is -1 when nothing has focus; current() also returns null for any out-of-range index.
     */
    private final List<FocusItem> items = new ArrayList<>();
    private int index = -1;
    private boolean ring;

    /** Đổi trang: bỏ focus trang cũ rồi mới nhận vòng tab mới. */
    public void set(List<? extends FocusItem> stops) {
        clear();
        items.addAll(stops);
    }

    /** Giữ nút đang focus qua một lần {@code stops()} đổi giữa trang. */
    public void update(List<? extends FocusItem> stops) {
        // Focus stays only if the same item is still in the new list; otherwise index becomes -1.
        FocusItem keep = current();
        items.clear();
        items.addAll(stops);
        index = keep == null ? -1 : items.indexOf(keep);
    }

    public int size() {return items.size();}

    public int index() {return index;}

    public FocusItem current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Chuyển tới item kế (hoặc trước nếu backwards), vòng quanh; từ đây luôn vẽ viền focus. */
    public void move(boolean backwards) {
        if (items.isEmpty()) return;
        ring = true;
        int next;
        if (index < 0)
            next = backwards ? items.size() - 1 : 0;
        else
            next = (index + (backwards ? items.size() - 1 : 1)) % items.size();
        focus(next, true);
    }

    // next ngoài phạm vi: bỏ qua.
    public void focus(int next, boolean keyboard) {
        if (next < 0 || next >= items.size()) return;
        if (keyboard) ring = true;
        // Refocusing the same index skips the unfocus so the item is never briefly cleared.
        if (index >= 0 && index < items.size() && index != next)
            items.get(index).setFocused(false, false);
        index = next;
        items.get(index).setFocused(true, ring);
    }

    // Chuột: chuyển focus tới item, giữ nguyên trạng thái viền hiện tại.
    public void follow(FocusItem item) {
        int at = items.indexOf(item);
        // Unknown items and the already-focused one are ignored.
        if (at < 0 || at == index) return;
        if (index >= 0 && index < items.size())
            items.get(index).setFocused(false, false);
        index = at;
        items.get(index).setFocused(true, ring);
    }

    public void clear() {
        if (index >= 0 && index < items.size())
            items.get(index).setFocused(false, false);
        items.clear();
        index = -1;
        // Ring resets so a new page starts without focus rings until the keyboard is used.
        ring = false;
    }
}
