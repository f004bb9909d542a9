/*
 * The single navigation request link screens raise: opening the roster.
 */
package xyz.torravia.multi.ui.fleet.presenter;

public interface LinkNavigationRequests {
  void openRoster();
}
