package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import s3.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * A first-screen page — the scene2d view shown for one step of the flow,
 * together with its ordered focus stops.
 */
public interface PageView {

    /** The page's scene2d tree. */
    Actor root();

    /** Per-frame page reaction to the flow's current state. */
    void update(FirstScreenFlow flow, long nowMs);

    /** The page's ordered focus stops. */
    List<? extends FocusItem> stops();

    /** {@code true} once after {@link #stops()} changed since the last call. */
    boolean consumeStopsChanged();

    /**
     * A one-shot focus request raised by the page, or {@code null} when none is
     * pending; consuming resets it.
     */
    FocusItem consumeFocusRequest();

    /** The focused stop changed. Default no-op. */
    default void focusChanged(FocusItem item) {}

    /** The page's main action. */
    void activateMain();

    /** Back / escape on this page. */
    void escape();

    /** Called when the page is shown. Default no-op. */
    default void shown(FirstScreenFlow flow) {}

    /** Optional teardown. */
    default void dispose() {}
}
