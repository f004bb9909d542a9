package s1.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/** Keeps a keyboard/gamepad index over the live stops of the active page.
 *  <p>
 *  It owns the ring's lifetime instead of the buttons: keyboard moves show it, a
 *  pointer hover never does, and clearing the group drops it. */
public final class FocusGroup {

    private final List<FocusItem> items = new ArrayList<FocusItem>();
    /**
     * -1 means no stop is focused.
     */
    private int index = -1;
    /** Whether the ring shows. Sticky once a keyboard action happens; a pointer
     *  hover must never fake it. */
    private boolean ring;

    /** Replace the whole set, dropping the ring. */
    public void set(List<? extends FocusItem> stops) {
        // Clearing first unfocuses the old stop and drops the ring before the new stops arrive.
        clear();
        items.addAll(stops);
    }

    /** Re-collect the stops of the same page whose control set changed and keep
     *  the stop the user was on; only the index is remapped. */
    public void update(List<? extends FocusItem> stops) {
        FocusItem keep = current();
        items.clear();
        items.addAll(stops);
        // If the kept stop is not in the new list, indexOf returns -1 and focus is lost without
        // clearing the ring.
        index = keep == null ? -1 : items.indexOf(keep);
    }

    public int size() {
        return items.size();
    }

    public int index() {
        return index;
    }

    public FocusItem current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Arrows and gamepad D-pad: the ring appears and wraps around. */
    public void move(boolean backwards) {
        if (items.isEmpty()) return;
        ring = true;
        int to;
        if (index < 0) to = backwards ? items.size() - 1 : 0;
        else to = (index + (backwards ? items.size() - 1 : 1)) % items.size();
        focus(to, true);
    }

    /** Move focus to an exact stop; a keyboard move turns the ring on. */
    public void focus(int to, boolean show) {
        // An out-of-range target is ignored, which leaves focus unchanged.
        if (to < 0 || to >= items.size()) return;
        if (show) ring = true;
        // Re-focusing the current stop skips the unfocus so it does not flicker off and back on.
        if (index >= 0 && index < items.size() && index != to) {
            items.get(index).setFocused(false, false);
        }
        index = to;
        // Passes the group's sticky ring flag, so a stop focused with show=false still shows the
        // ring once any keyboard move has happened.
        items.get(index).setFocused(true, ring);
    }

    /** Mouse/touch hover moves the index without changing whether the ring shows.
     *  Does nothing for stops outside this set. */
    public void follow(FocusItem stop) {
        int to = items.indexOf(stop);
        // Hovering the stop that is already focused does nothing.
        if (to < 0 || to == index) return;
        if (index >= 0 && index < items.size()) items.get(index).setFocused(false, false);
        index = to;
        items.get(index).setFocused(true, ring);
    }

    /** Drop the ring and stops; called when a page is left or rebuilt. */
    public void clear() {
        if (index >= 0 && index < items.size()) items.get(index).setFocused(false, false);
        items.clear();
        index = -1;
        ring = false;
    }
}
