package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import s2.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * One page of the first-run flow: a root actor, an {@link #update} that
 * refreshes the page from the flow's state, and a list of focus stops.
 */
public interface PageView {

  Actor root();

  /** Refreshes live content from the flow. */
  void update(FirstScreenFlow flow, long nowMs);

  /** Ordered focus stops; topmost first. Empty for read-only pages. */
  List<? extends FocusItem> stops();

  /** True once when the stop list changed shape since the last call. */
  boolean consumeStopsChanged();

  /** Focus this page asks to own next, or null. */
  FocusItem consumeFocusRequest();

  /** Keeps the focused stop's page region scrolled into view (default no-op). */
  default void focusChanged(FocusItem item) {}

  /** Fires the page's main action. */
  void activateMain();

  /** Page-internal back action. */
  void escape();

  /** Called when the page becomes visible. */
  default void shown(FirstScreenFlow flow) {}

  /**
   * Called when the page is torn down; default does nothing.
   */
  default void dispose() {}
}
