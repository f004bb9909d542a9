/*
 * Abstract source of everything the link screen presenters read and do. It covers reads of
 * topology, device accounts, fleet status, config and conflicts, and lookups between accounts,
 * player ids and slots. It also covers actions for login, stop, logout, forget, device linking and
 * conflict resolution. LinkControlPlaneState implements it by forwarding to a FleetControlPlane,
 * and its version() combines all the read inputs into one change marker.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSnapshot;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkException;

abstract class LinkScreensData {
  /**
   * Must change whenever anything read through the other methods changes, or screens relying on it
   * will not refresh.
   */
  abstract long version();
  abstract TopologySnapshot topology();
  /**
   * The control-plane implementation returns null when link services are unavailable or nothing
   * has been polled yet.
   */
  abstract DeviceAccountsStatus accounts();
  abstract FleetStatus fleetStatus();
  abstract ConfigSnapshot config();
  abstract ConfigConflict conflict();
  abstract String accountOfPlayer(int playerId);
  abstract int playerIdOf(String accountId);
  /**
   * In the control-plane implementation, 0 means the account has no slot, and slot-based actions
   * then do nothing.
   */
  abstract int slotOfAccount(String accountId);
  abstract LoginState loginState(String accountId);
  abstract void accountsOpened();
  abstract void loginAccounts(int[] slots);
  abstract void loginPersistedAccounts(String[] accounts);
  abstract void stopAccount(String account);
  abstract void logoutAccount(String account);
  abstract void forgetAccount(String account);
  /**
   * The only member that declares LinkException, so callers must handle a failed link start
   * themselves.
   */
  abstract DeviceLinkClient.Session startLink(
      String displayName, DeviceLinkClient.Listener listener) throws LinkException;
  abstract void resolveConflict(boolean keepLocal);
  abstract String webBase();
  abstract String deviceOwnerEmail();
  abstract boolean belongsToDeviceOwner(DeviceAccountsStatus status, DeviceAccountStatus account);
  abstract boolean linkAvailable();
}
