package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** Something a keyboard/gamepad index can stop on; all stops of a page are
 *  navigated by one {@link FocusGroup}. */
public interface FocusItem {

    Actor actor();

    /** Whether this stop is focused and whether the keyboard/gamepad ring is shown on it. */
    void setFocused(boolean focused, boolean showRing);

    /** Press the stop the way a click would. */
    void activate();

    /** True only for text entry. */
    default boolean isTextField() {
        return false;
    }
}
