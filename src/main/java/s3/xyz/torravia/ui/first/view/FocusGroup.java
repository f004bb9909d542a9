package s3.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/** One page's ordered focus stops plus the keyboard focus ring. {@link #update} re-indexes a
 *  rebuilt stop list while keeping the focus on the same element, so rebuilds never make the
 *  ring jump. The ring appears once keyboard navigation starts and is hidden again by
 *  {@link #clear}. */
public final class FocusGroup {

    private final List<FocusItem> items = new ArrayList<>();
    /**
     * -1 means nothing is focused; every lookup checks the range because the list can change
     * underneath.
     */
    private int index = -1;
    private boolean ring;

    /** Replaces the stops, dropping the current focus and the ring. */
    public void set(List<? extends FocusItem> stops) {
        clear();
        items.addAll(stops);
    }

    /** Replaces the stop list, keeping the focused element focused when it survives the
     *  rebuild (same identity). The ring state is kept. */
    public void update(List<? extends FocusItem> stops) {
        FocusItem keep = current();
        items.clear();
        items.addAll(stops);
        // indexOf matches by equality, so a stop that did not survive the rebuild leaves the focus
        // at -1.
        index = keep == null ? -1 : items.indexOf(keep);
    }

    public int size() { return items.size(); }

    public int index() { return index; }

    public FocusItem current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** A Tab (or arrow) press: starts keyboard navigation, shows the ring and moves one stop
     *  (wrapping). With nothing focused it lands on the first stop — or the last, when going
     *  backwards. */
    public void move(boolean backwards) {
        if (items.isEmpty()) return;
        ring = true;
        int next;
        if (index < 0) {
            next = backwards ? items.size() - 1 : 0;
        } else {
            // Adding size - 1 steps back one stop without a negative remainder. With 4 stops,
            // index 0 going back gives (0 + 3) % 4 = 3.
            next = (index + (backwards ? items.size() - 1 : 1)) % items.size();
        }
        focus(next, true);
    }

    /** Focuses one stop; out-of-range indices are ignored. {@code keyboardRing} starts
     *  keyboard navigation (shows the ring). */
    public void focus(int i, boolean keyboardRing) {
        if (i < 0 || i >= items.size()) return;
        if (keyboardRing) ring = true;
        // Refocusing the same stop skips the unfocus so it is not briefly cleared.
        if (index >= 0 && index < items.size() && index != i)
            items.get(index).setFocused(false, false);
        index = i;
        // The ring shows only once keyboard navigation has started, even when focus is set by
        // other means.
        items.get(index).setFocused(true, ring);
    }

    /** Moves the focus to {@code keyboardFocused} when it is one of the stops and not already
     *  focused. Does not turn the ring on. */
    public void follow(FocusItem keyboardFocused) {
        int i = items.indexOf(keyboardFocused);
        if (i < 0 || i == index) return;
        if (index >= 0 && index < items.size()) items.get(index).setFocused(false, false);
        index = i;
        items.get(index).setFocused(true, ring);
    }

    /** Drops the focus and hides the ring. */
    public void clear() {
        if (index >= 0 && index < items.size()) items.get(index).setFocused(false, false);
        items.clear();
        index = -1;
        ring = false;
    }
}
