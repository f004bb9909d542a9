package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** One keyboard-focusable page element — a text field or a button. Keyboard navigation
 *  ({@link FocusGroup#move}) walks these in order and shows a ring on the current one. */
public interface FocusItem {

    Actor actor();

    /**
     * The second flag says whether to draw the keyboard ring for this focus.
     */
    void setFocused(boolean focused, boolean keyboardNavigation);

    /** The Enter key on a focused button. */
    void activate();

    /** Whether this stop takes text input rather than being a button. */
    default boolean isTextField() { return false; }
}
