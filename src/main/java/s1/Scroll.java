package s1;

/**
 * Scroll state of a list or panel. {@link #setStyle} gives the list its rows and its box on
 * screen; {@link #cmy} is how far the list is scrolled, in pixels. The pointer drags the list and
 * picks a row; the keys move the selection and the caller keeps it in view with {@link #moveTo}.
 */
public class Scroll {
    public int cmy;
    public int itemHeight;
    public int xPos;
    public int yPos;

    private int count;
    private int width;
    private int height;
    /**
     * setStyle keeps this at least 1, which the divisions in rowAt and clamp rely on.
     */
    private int columns = 1;
    /** Pointer y where the current drag started, and the scroll offset then; -1 when none. */
    private int dragStartY = -1;
    private int dragStartCmy;
    private boolean dragged;

    /** Back to the top with no drag in progress. */
    public void clear() {
        cmy = 0;
        dragStartY = -1;
        dragged = false;
    }

    /** Scrolls the least needed so that the row starting at {@code y} (list pixels) is in view. */
    public void moveTo(int y) {
        if (y < cmy) {
            cmy = y;
        } else if (y + itemHeight > cmy + height) {
            // For example, rows of 20 in a box 100 high: a row at 200 gives cmy 120, putting it at
            // the bottom.
            cmy = y + itemHeight - height;
        }
        clamp();
    }

    /**
     * Sets the list: {@code count} entries in rows of {@code rowHeight}, drawn in the box
     * {@code x, y, w, h}, {@code columns} entries per row. The scroll offset is kept (clamped to the
     * new length) when {@code keep} is true and reset otherwise.
     */
    public void setStyle(int count, int rowHeight, int x, int y, int w, int h, boolean keep, int columns) {
        this.count = count;
        this.itemHeight = rowHeight;
        this.xPos = x;
        this.yPos = y;
        this.width = w;
        this.height = h;
        this.columns = Math.max(1, columns);
        if (!keep) {
            cmy = 0;
        }
        clamp();
    }

    /**
     * Follows the pointer: a drag inside the box scrolls, a press on a row reports it as
     * {@code isDowning}, and a release that did not drag reports it as {@code isFinish}.
     */
    public ScrollResult updateScroll() {
        ScrollResult r = new ScrollResult();
        // With no pointer activity the result reports nothing.
        if (!GameCanvas.hasPointerEvent && !GameCanvas.isPointerDown) {
            return r;
        }
        if (GameCanvas.isPointerJustDown) {
            // A press outside the box also ends any drag left from before.
            if (!GameCanvas.isPointerInRect(xPos, yPos, width, height)) {
                dragStartY = -1;
                return r;
            }
            dragStartY = GameCanvas.pointerY;
            dragStartCmy = cmy;
            dragged = false;
        }
        if (dragStartY < 0) {
            return r;
        }
        int dy = GameCanvas.pointerY - dragStartY;
        // For example, rows of 20 need more than 11 pixels. Once set, `dragged` stays set until
        // the next press.
        if (Res.abs(dy) > itemHeight / 2 + 1) {
            dragged = true;
        }
        if (dragged) {
            // The list follows the pointer: moving down by 30 lowers cmy by 30.
            cmy = dragStartCmy - dy;
            clamp();
        }
        int row = rowAt(GameCanvas.pointerX, GameCanvas.pointerY);
        if (GameCanvas.isPointerJustRelease) {
            // Releasing ends the drag either way. Only a release without dragging picks a row.
            dragStartY = -1;
            if (!dragged && row >= 0) {
                r.isFinish = true;
                r.selected = row;
            }
        } else if (!dragged && row >= 0) {
            r.isDowning = true;
            r.selected = row;
        }
        return r;
    }

    /** The entry under the screen point, or -1. */
    private int rowAt(int x, int y) {
        if (itemHeight <= 0 || !GameCanvas.isPointerInRect(xPos, yPos, width, height)) {
            return -1;
        }
        int row = (y - yPos + cmy) / itemHeight;
        // Clamped so that a point on the right edge stays in the last column.
        int col = Math.min(columns - 1, (x - xPos) * columns / Math.max(1, width));
        int index = row * columns + col;
        // Points past the last entry of a partly filled last row give -1.
        return index < count ? index : -1;
    }

    private void clamp() {
        // Rows rounded up: 7 entries in 3 columns make 3 rows.
        int rows = (count + columns - 1) / columns;
        int max = Math.max(0, rows * itemHeight - height);
        if (cmy > max) {
            cmy = max;
        }
        // Checked after the maximum, so a list shorter than the box always ends at 0.
        if (cmy < 0) {
            cmy = 0;
        }
    }
}
