package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import s1.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * One page of the first-screen flow: a root actor plus the focus stops and
 * requests the scene reads from it.
 */
public interface PageView {

    /** The page's root actor. */
    Actor root();

    /** Per-frame refresh read off the flow. */
    void update(FirstScreenFlow flow, long nowMs);

    /** The ordered focus stops. */
    List<? extends FocusItem> stops();

    /** True once after {@link #stops()} changed, consuming the change. */
    boolean consumeStopsChanged();

    /** A stop this page asked to take focus, consuming the request, or null. */
    FocusItem consumeFocusRequest();

    /**
     * Called when focus moves to another stop, for example to scroll it into view; item may be
     * null.
     */
    default void focusChanged(FocusItem item) {
    }

    /** Triggers the page's main action. */
    void activateMain();

    /** Handles a back/escape request. */
    void escape();

    /** Called when the page is shown. */
    default void shown(FirstScreenFlow flow) {
    }

    /** Releases page-owned resources. */
    default void dispose() {
    }
}
