package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Một stop của vòng tab.
 */
public interface FocusItem {
    Actor actor();

    /** {@code showRing} false = focus không vẽ viền. */
    void setFocused(boolean focused, boolean showRing);

    void activate();

    /**
     * Default false; only items that override this count as text fields.
     */
    default boolean isTextField() {
        return false;
    }
}
