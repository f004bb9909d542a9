package s1;

/**
 * The popup menu of commands. {@link #startAt} opens it with a list of {@link Command1}; up and
 * down move the selection, fire or the left soft key run the selected command (the menu is closed
 * first, and {@link #menuSelectedItem} still tells the command which row it was), the right soft
 * key closes it. A click runs the row under the pointer; a click outside closes the menu.
 */
public class Menu {
    private static final int ROW_H = 18;
    private static final int PAD = 8;

    /** The menu belongs to an open panel and is drawn over its middle, not at the menu key. */
    public boolean isCustomMenu;
    public int menuSelectedItem;
    public boolean showMenu;

    private MyVector items = new MyVector();
    /** First row shown when the list is longer than the screen. */
    private int firstRow;

    public void startAt(MyVector myVector) {
        items = myVector == null ? new MyVector() : myVector;
        menuSelectedItem = 0;
        firstRow = 0;
        isCustomMenu = false;
        // An empty list leaves the menu hidden.
        showMenu = items.size() > 0;
        // Keys are cleared so the key that opened the menu does not also act on it.
        GameCanvas.clearKeyPressed();
    }

    public void updateMenu() {
        int n = items.size();
        if (n == 0) {
            showMenu = false;
            return;
        }
        if (GameCanvas.keyPressed[2]) {
            // Adding n keeps the index non-negative: up from row 0 wraps to row n-1.
            menuSelectedItem = (menuSelectedItem + n - 1) % n;
        } else if (GameCanvas.keyPressed[8]) {
            menuSelectedItem = (menuSelectedItem + 1) % n;
        } else if (GameCanvas.keyPressed[GameCanvas.KEY_FIRE] || GameCanvas.keyPressed[GameCanvas.KEY_SOFT_LEFT]) {
            // Keys are cleared before the command runs, so it does not see the same press.
            GameCanvas.clearKeyPressed();
            pick();
            return;
        } else if (GameCanvas.keyPressed[GameCanvas.KEY_SOFT_RIGHT]) {
            GameCanvas.clearKeyPressed();
            showMenu = false;
            return;
        }
        // A click is handled even after an up or down move in the same tick.
        if (GameCanvas.isPointerClick) {
            GameCanvas.isPointerClick = false;
            int row = rowAt(GameCanvas.pointerX, GameCanvas.pointerY);
            if (row < 0) {
                showMenu = false;
                return;
            }
            menuSelectedItem = row;
            pick();
            return;
        }
        keepSelectionInView();
        GameCanvas.clearKeyPressed();
    }

    public void paintMenu(mGraphics gr) {
        Res.resetTrans(gr);
        int x = boxX();
        int y = boxY();
        int w = boxWidth();
        int shown = visibleRows();
        gr.setColor(0x2A2118);
        gr.fillRect(x - 1, y - 1, w + 2, shown * ROW_H + 2);
        for (int i = 0; i < shown; i++) {
            int row = firstRow + i;
            // Rows are drawn from firstRow; keepSelectionInView keeps the selected row among them.
            Command1 c = (Command1) items.elementAt(row);
            gr.setColor(row == menuSelectedItem ? 0xB07A2A : 0x5A4630);
            gr.fillRect(x, y + i * ROW_H, w, ROW_H - 1);
            mFont font = row == menuSelectedItem ? mFont.tahoma_7b_yellow : mFont.tahoma_7b_white;
            font.drawString(gr, c.caption, x + PAD, y + i * ROW_H + (ROW_H - font.getHeight()) / 2, 0);
        }
        // The counter shows only while some rows are scrolled out of view.
        if (firstRow > 0 || firstRow + shown < items.size()) {
            mFont.tahoma_7_white.drawString(gr, (menuSelectedItem + 1) + "/" + items.size(), x + w - 4,
                    y - mFont.tahoma_7_white.getHeight() - 1, 1);
        }
    }

    private void pick() {
        showMenu = false;
        if (menuSelectedItem >= 0 && menuSelectedItem < items.size()) {
            ((Command1) items.elementAt(menuSelectedItem)).performAction();
        }
    }

    private void keepSelectionInView() {
        int shown = visibleRows();
        if (menuSelectedItem < firstRow) {
            firstRow = menuSelectedItem;
        } else if (menuSelectedItem >= firstRow + shown) {
            firstRow = menuSelectedItem - shown + 1;
        }
    }

    private int rowAt(int px, int py) {
        int x = boxX();
        int y = boxY();
        // A click below the box is caught by the visible-row check below.
        if (px < x || px > x + boxWidth() || py < y) {
            return -1;
        }
        int i = (py - y) / ROW_H;
        return i < visibleRows() ? firstRow + i : -1;
    }

    private int visibleRows() {
        // Rows that fit above the field base; at least one is shown even when none fit.
        int room = (GameCanvas.screenHeight - mScreen.fieldBaseHeight - 8) / ROW_H;
        return Math.max(1, Math.min(items.size(), room));
    }

    private int boxWidth() {
        // Width is at least 80 and never more than the screen width minus 4.
        int w = 80;
        for (int i = 0; i < items.size(); i++) {
            w = Math.max(w, mFont.tahoma_7b_white.getWidth(((Command1) items.elementAt(i)).caption) + 2 * PAD);
        }
        return Math.min(w, GameCanvas.screenWidth - 4);
    }

    private int boxX() {
        return isCustomMenu ? (GameCanvas.screenWidth - boxWidth()) / 2 : 2;
    }

    private int boxY() {
        int h = visibleRows() * ROW_H;
        // A custom menu is centred; otherwise the box sits at x=2, just above the field base.
        return isCustomMenu ? (GameCanvas.screenHeight - h) / 2
                : GameCanvas.screenHeight - mScreen.fieldBaseHeight - 4 - h;
    }
}
