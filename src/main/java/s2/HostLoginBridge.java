/*
 * Implements the session login port by forwarding to CredentialLoginBridge and steering game
 * screens through static GameCanvas state. post queues a task on SafePoint and then wakes the game
 * loop. Both login starts fill in a missing host and port and cancel any pending auto-reconnect
 * before starting. preparedAccount is written by prepareSavedTokenLogin and is volatile so other
 * threads see it; startTokenLogin reads it again to re-prepare that account.
 */
package s2;

import s2.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.kernel.SessionLoginPort;

final class HostLoginBridge implements SessionLoginPort {

  private final Runnable wakeGameLoop;

  private volatile String preparedAccount;

  HostLoginBridge(Runnable wakeGameLoop) {
    if (wakeGameLoop == null) throw new IllegalArgumentException("wakeGameLoop is required");
    this.wakeGameLoop = wakeGameLoop;
  }

  private static void ensureEndpointConfigured() {
    // Fills only missing values: an empty host takes nameServer[0] or ServerEndpoints.ip_sv1, and
    // a non-positive port takes portList[0] or 14444.
    if (GameMidlet.currentHost == null || GameMidlet.currentHost.length() == 0) {
      GameMidlet.currentHost = GameMidlet.nameServer != null
          && GameMidlet.nameServer.length > 0 ? GameMidlet.nameServer[0] : ServerEndpoints.ip_sv1;
    }
    if (GameMidlet.port <= 0) {
      GameMidlet.port = GameMidlet.portList != null
          && GameMidlet.portList.length > 0 ? GameMidlet.portList[0] : 14444;
    }
  }

  @Override
  public void post(Runnable task) {
    if (task == null) throw new IllegalArgumentException("task is required");
    SafePoint.post(task);
    // Waking after posting means the loop finds the task already queued when it runs.
    wakeGameLoop.run();
  }

  @Override
  public boolean startTicketLogin(String ticket, String username, boolean wantRemember) {
    ensureEndpointConfigured();
    AutoReconnect.cancelReconnect();
    return CredentialLoginBridge.startTicketLogin(ticket, username, wantRemember);
  }

  @Override
  public boolean startTokenLogin() {
    ensureEndpointConfigured();
    AutoReconnect.cancelReconnect();
    String target = preparedAccount;
    // Account choice: the prepared account first, else the saved username when the select-server
    // screen has no username; a typed username is left to CredentialLoginBridge.
    if (target != null && target.length() > 0) {
      CredentialLoginBridge.prepareSavedTokenLogin(target);
    } else if (SelectServerScr.uname == null || SelectServerScr.uname.length() == 0) {
      String saved = CredentialLoginBridge.savedUsername();
      if (saved != null && saved.length() > 0) {
        CredentialLoginBridge.prepareSavedTokenLogin(saved);
      }
    }
    return CredentialLoginBridge.startTokenLogin();
  }

  @Override
  public void prepareSavedTokenLogin(String accountId) {
    preparedAccount = accountId;
    CredentialLoginBridge.prepareSavedTokenLogin(accountId);
  }

  @Override
  public boolean isBootReady() {
    if (GameCanvas.languageScr != null && GameCanvas.currentScreen == GameCanvas.languageScr) {
      // While the language screen is current, each call sends it action 1000; readiness is true
      // only on the after-select-server or login screen.
      GameCanvas.languageScr.perform(1000, null);
    }
    return GameCanvas.afselectsvScr != null
        && (GameCanvas.currentScreen == GameCanvas.afselectsvScr
        || GameCanvas.currentScreen == GameCanvas.loginScr);
  }

  @Override
  public boolean enterGame() {
    // Already being in game counts as success; any screen other than character select fails.
    if (GameCanvas.currentScreen instanceof GameScr) return true;
    if (!(GameCanvas.currentScreen instanceof SelectCharScr)) return false;
    SelectCharScr screen = SelectCharScr.gI();
    String[] names = screen.name;
    if (names == null) return false;
    // First non-empty slot, unless the last used character name is found.
    int pick = -1;
    for (int i = 0; i < names.length; i++) {
      if (names[i] == null) continue;
      if (pick < 0 || names[i].equals(SelectCharScr.lastCharName)) pick = i;
    }
    if (pick < 0) return false;
    screen.indexSelect = pick;
    screen.perform(1000, null);
    return true;
  }

  @Override
  public int state() {
    return CredentialLoginBridge.state();
  }

  @Override
  public int lastResult() {
    return CredentialLoginBridge.lastResult();
  }
}
