/*
 * Host callbacks the link presenters use to open URLs and copy text.
 */
package xyz.torravia.multi.ui.fleet.presenter;

public interface LinkHostActions {
  void openUrl(String url);
  void copyText(String text);
}
