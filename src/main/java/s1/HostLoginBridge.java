/*
 * Implements SessionLoginPort by forwarding login calls to CredentialLoginBridge and steering
 * GameCanvas screens. post queues a task through SafePoint and then wakes the game loop. Both
 * login starts first make sure GameMidlet has a host and port. prepareSavedTokenLogin records an
 * account that a later startTokenLogin prepares again before it starts.
 */
package s1;

import s1.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.kernel.SessionLoginPort;

/** Engine-side implementation of SessionLoginPort. */
final class HostLoginBridge implements SessionLoginPort {
    /**
     * Run after every posted task so that the game loop notices the queued work.
     */
    private final Runnable wakeGameLoop;
    /**
     * volatile makes an account set on one thread visible to startTokenLogin running on another.
     */
    private volatile String preparedAccount;

    HostLoginBridge(Runnable wakeGameLoop) {
        if (wakeGameLoop == null) throw new IllegalArgumentException("wakeGameLoop is required");
        this.wakeGameLoop = wakeGameLoop;
    }

    private static void ensureEndpointConfigured() {
        // Host fallback order is the current value, then the first nameServer entry, then
        // ServerEndpoints.ip_sv1. Port falls back to the first portList entry, then 14444.
        if (GameMidlet.host == null || GameMidlet.host.length() == 0) {
            GameMidlet.host = (GameMidlet.nameServer != null && GameMidlet.nameServer.length > 0)
                ? GameMidlet.nameServer[0] : ServerEndpoints.ip_sv1;
        }
        if (GameMidlet.port <= 0) {
            GameMidlet.port = (GameMidlet.portList != null && GameMidlet.portList.length > 0)
                ? GameMidlet.portList[0] : 14444;
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (runnable == null) throw new IllegalArgumentException("task is required");
        SafePoint.post(runnable);
        wakeGameLoop.run();
    }

    @Override
    public boolean startTicketLogin(String ticket, String username, boolean remember) {
        ensureEndpointConfigured();
        // A ticket login cancels any pending reconnect outright. A token login yields to it
        // instead.
        Reconnector.cancelReconnect();
        return CredentialLoginBridge.startTicketLogin(ticket, username, remember);
    }

    @Override
    public boolean startTokenLogin() {
        ensureEndpointConfigured();
        // A pending reconnect watches this login as its attempt, and goes on should it be refused.
        Reconnector.yieldAttempt();
        // Account choice: the prepared account wins. Otherwise the saved username is used, but
        // only when no username is set in SelectServerScr.uname. If a username is set, nothing is
        // prepared.
        String account = preparedAccount;
        if (account != null && account.length() > 0) {
            CredentialLoginBridge.prepareSavedTokenLogin(account);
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
            // Sends action 1000 to the language screen whenever it is showing. Readiness is true
            // only once the select-server or login screen is current.
            GameCanvas.languageScr.perform(1000, null);
        }
        return GameCanvas.afselectsvScr != null
            && (GameCanvas.currentScreen == GameCanvas.afselectsvScr
                || GameCanvas.currentScreen == GameCanvas.loginScr);
    }

    @Override
    public boolean enterGame() {
        // Already in game, so the method succeeds without selecting anything.
        if (GameCanvas.currentScreen instanceof GameScr) return true;
        if (!(GameCanvas.currentScreen instanceof SelectCharScr)) return false;
        SelectCharScr selector = SelectCharScr.gI();
        String[] names = selector.name;
        if (names == null) return false;
        // First named character, or the preferred one when it is present.
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) continue;
            if (index < 0 || names[i].equals(SelectCharScr.preferredName)) index = i;
        }
        if (index < 0) return false;
        selector.indexSelect = index;
        selector.perform(1000, null);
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
