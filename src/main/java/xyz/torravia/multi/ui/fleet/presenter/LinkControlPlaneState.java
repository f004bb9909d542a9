/*
 * Adapts a FleetControlPlane to the LinkScreensData contract, so the link screens read data and
 * trigger actions through one object. Most reads and actions are passed straight through to the
 * control plane. Link-service lookups that throw LinkException come back as null instead.
 * version() folds model, topology, identity, fleet status, owner email, poller and config state
 * into one long that moves when any of them does. Actions keyed by account first map the account
 * to a slot, and slot 0 counts as no slot.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSnapshot;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.WebUserStatus;

final class LinkControlPlaneState extends LinkScreensData {
  /**
   * Every read and action goes through this; it is set once and never null.
   */
  private final FleetControlPlane control;

  LinkControlPlaneState(FleetControlPlane control) {
    // Failing here keeps every later call from having to check for a null control plane.
    if (control == null) throw new IllegalArgumentException("control is required");
    this.control = control;
  }

  // Folds every input the link screens read into one value that changes whenever any of them does.
  @Override long version() {
    // Each step multiplies the running value by 31 and adds the next input, so order matters:
    // model version 2 and topology version 5 give 2*31+5 = 67.
    long result = control.model().version() * 31L + control.topology().version();
    result = result * 31L + control.linkIdentityVersion();
    FleetStatus status = control.fleetStatus();
    // With no fleet status, its fields are skipped entirely rather than folded in as zeros.
    if (status != null) {
      result = result * 31L + status.accountCount();
      result = result * 31L + status.accountLimit();
      result = result * 31L + status.slotsUsed();
      result = result * 31L + status.slotsTotal();
      result = result * 31L + status.unassignedAccounts();
      result = result * 31L + status.devices();
      // A null masked email adds 0, the same as an email whose hash is 0.
      result = result * 31L + (status.emailMasked() == null ? 0L : status.emailMasked().hashCode());
      // Each pack adds its slot count and expiry in order, so adding, removing or reordering packs
      // changes the result.
      for (WebUserStatus.Pack pack : status.packs()) {
        result = result * 31L + pack.slotCount();
        result = result * 31L + pack.expiresAtMs();
      }
    }
    result = result * 31L + (control.deviceOwnerEmail() == null
        ? 0L : control.deviceOwnerEmail().hashCode());
    // Anything folded in before a LinkException is kept, and the catch adds one more multiply by
    // 31 to mark the failure.
    try {
      FleetControlPlane.LinkServices services = control.linkServices();
      result = result * 31L + services.statusPoller().version();
      DeviceAccountsStatus accounts = services.statusPoller().latest();
      // The poller may have no result yet, in which case only its version is counted.
      if (accounts != null) result = result * 31L + accounts.syncedAtMs();
      ConfigSnapshot config = services.configSync().current();
      result = result * 31L + config.revision();
      result = result * 31L + (config.pending() ? 1L : 0L);
      result = result * 31L + (config.offline() ? 1L : 0L);
      result = result * 31L + (config.conflicted() ? 1L : 0L);
    } catch (LinkException ignored) {
      result = result * 31L;
    }
    return result;
  }

  @Override TopologySnapshot topology() { return control.topology().snapshot(); }

  /**
   * Returns null both when the link services throw and when the poller has no result yet.
   */
  @Override DeviceAccountsStatus accounts() {
    try {
      return control.linkServices().statusPoller().latest();
    } catch (LinkException ignored) {
      return null;
    }
  }

  @Override FleetStatus fleetStatus() { return control.fleetStatus(); }

  /**
   * Returns null when the link services throw LinkException.
   */
  @Override ConfigSnapshot config() {
    try {
      return control.linkServices().configSync().current();
    } catch (LinkException ignored) {
      return null;
    }
  }

  @Override ConfigConflict conflict() { return control.configConflict(); }

  @Override String accountOfPlayer(int playerId) {
    return control.accountOfPlayer(playerId);
  }

  @Override int playerIdOf(String accountId) { return control.playerIdOf(accountId); }

  @Override int slotOfAccount(String accountId) { return control.slotOfAccount(accountId); }

  /**
   * Not part of LinkScreensData; it reads per-slot session telemetry straight from the model.
   */
  SessionTelemetrySnapshot telemetry(int slot) { return control.model().snapshot(slot); }

  @Override LoginState loginState(String accountId) {
    int slot = slotOfAccount(accountId);
    // Slot 0 means the account has no slot, so no telemetry is read; that case and a missing
    // snapshot both report OFFLINE.
    SessionTelemetrySnapshot snapshot = slot == 0 ? null : telemetry(slot);
    return snapshot == null ? LoginState.OFFLINE : snapshot.loginState();
  }

  @Override void accountsOpened() { control.accountsOpened(); }

  @Override void loginAccounts(int[] slots) {
    // An empty slot array is dropped here, so the control plane is never asked to log in nothing.
    if (slots.length > 0) control.loginSavedAccounts(slots);
  }

  @Override void loginPersistedAccounts(String[] accounts) {
    control.loginPersistedAccounts(accounts);
  }

  @Override void stopAccount(String accountId) {
    int slot = slotOfAccount(accountId);
    // Accounts without a slot are ignored; otherwise the login in that account's slot is closed.
    if (slot != 0) control.closeLogin(slot);
  }

  @Override void logoutAccount(String accountId) { control.logoutAccount(accountId); }

  @Override void forgetAccount(String accountId) { control.forgetAccount(accountId); }

  @Override DeviceLinkClient.Session startLink(
      String deviceLabel, DeviceLinkClient.Listener listener) throws LinkException {
    return control.startLink(deviceLabel, listener);
  }

  @Override void resolveConflict(boolean keepMine) {
    control.resolveConfigConflict(keepMine);
  }

  @Override String webBase() { return control.fleetWebBase(); }

  @Override String deviceOwnerEmail() { return control.deviceOwnerEmail(); }

  @Override boolean belongsToDeviceOwner(
      DeviceAccountsStatus status, DeviceAccountStatus account) {
    return control.belongsToDeviceOwner(status, account);
  }

  @Override boolean linkAvailable() { return control.linkStatus().available(); }

  /**
   * Looks the pool up in a fresh topology snapshot rather than through LinkScreensData.
   */
  FleetPool poolOfAccount(String accountId) { return topology().poolOfAccount(accountId); }
}
