/*
 * Presenter contract for the link screens. version() gives a change marker for the screen state.
 * Each model method takes a fallback model of its own type. The remaining methods carry user
 * actions back from onboarding, account lists, pool logins, batch linking, the link dialog and
 * config conflict resolution.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;

public interface LinkScreens {
  /**
   * Lets a caller compare successive values to decide whether the screen models need rebuilding.
   */
  long version();

  OnboardingModel onboarding(OnboardingModel fallback);
  AccountsModel accounts(AccountsModel fallback);
  LinkSessionModel link(LinkSessionModel fallback);
  ConfigConflictModel conflict(ConfigConflictModel fallback);

  /**
   * A count for badges, separate from the full accounts model.
   */
  int accountIssueCount();
  List<String> heldAccounts();

  void accountsOpened();
  void loginAll();
  void poolLogin(String pool, PoolLoginAction action);
  void accountAction(String account, AccountAction action);
  /**
   * These three defaults do nothing, so an implementation may ignore per-account login, paging and
   * filter input.
   */
  default void accountLogin(String accountId, AccountLoginAction action) {}
  default void pageAccounts(int direction) {}
  default void selectAccountsFilter(String filterId) {}
  void openSlotsOnWeb();
  void openLinkOnThisDevice();
  void openLinkAccountsOnWeb();
  void openLinkHistory();
  void startBatchLink();
  void cancelBatchLink();
  /**
   * The flag tells the presenter whether the link had settled when the dialog closed.
   */
  void closeLinkDialog(boolean settled);
  void copyLinkUrl();
  void setLinkFillPools(boolean fillPools);
  void onboardingAction(OnboardingAction action);
  void resolveConfigConflict(boolean keepLocal);
}
