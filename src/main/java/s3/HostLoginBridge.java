/*
 * Connects the multi-session login port to the game's static screens and CredentialLoginBridge.
 * Both login starts first make sure a host and port are set and cancel any pending reconnect, so a
 * reconnect cannot race the new login. Tasks posted from outside run at the game loop's SafePoint,
 * and the loop is woken each time.
 */
package s3;

import s3.xyz.torravia.gdx.SafePoint;

import xyz.torravia.multi.kernel.SessionLoginPort;

final class HostLoginBridge implements SessionLoginPort {
    private final Runnable wakeGameLoop;
    private volatile String preparedAccount;

    HostLoginBridge(Runnable wakeGameLoop) {
        if (wakeGameLoop == null) throw new IllegalArgumentException("wakeGameLoop is required");
        this.wakeGameLoop = wakeGameLoop;
    }

    /**
     * Fills only missing values: the host falls back to nameServer[0], then
     * ServerEndpoints.ip_sv1; a non-positive port falls back to portList[0], then 14444.
     */
    private static void ensureEndpointConfigured() {
        if (GameMidlet.currentHost == null || GameMidlet.currentHost.length() == 0) {
            GameMidlet.currentHost = GameMidlet.nameServer != null && GameMidlet.nameServer.length > 0
                    ? GameMidlet.nameServer[0] : ServerEndpoints.ip_sv1;
        }
        if (GameMidlet.port <= 0) {
            GameMidlet.port = GameMidlet.portList != null && GameMidlet.portList.length > 0
                    ? GameMidlet.portList[0] : 14444;
        }
    }

    /**
     * Waking the loop right after queueing lets the task run without waiting for the next natural
     * tick.
     */
    @Override
    public void post(Runnable task) {
        if (task == null) throw new IllegalArgumentException("task is required");
        SafePoint.post(task);
        wakeGameLoop.run();
    }

    @Override
    public boolean startTicketLogin(String ticket, String username, boolean wantRememberPassword) {
        ensureEndpointConfigured();
        ReconnectManager.cancelReconnect();
        return CredentialLoginBridge.startTicketLogin(ticket, username, wantRememberPassword);
    }

    @Override
    public boolean startTokenLogin() {
        ensureEndpointConfigured();
        ReconnectManager.cancelReconnect();
        // The account is chosen in this order: the one given to prepareSavedTokenLogin, else the
        // last saved username, but only when no name is typed on the server screen. The field is
        // volatile, so a value set on one thread is seen here.
        String account = preparedAccount;
        if (account != null && account.length() > 0) CredentialLoginBridge.prepareSavedTokenLogin(account);
        else if (SelectServerScr.uname == null || SelectServerScr.uname.length() == 0) {
            String lastUser = CredentialLoginBridge.savedUsername();
            if (lastUser != null && lastUser.length() > 0) CredentialLoginBridge.prepareSavedTokenLogin(lastUser);
        }
        return CredentialLoginBridge.startTokenLogin();
    }

    @Override
    public void prepareSavedTokenLogin(String username) {
        preparedAccount = username;
        CredentialLoginBridge.prepareSavedTokenLogin(username);
    }

    /**
     * Has a side effect: when the language screen is showing, it calls perform(1000, null) on it
     * so boot can move past it.
     */
    @Override
    public boolean isBootReady() {
        if (GameCanvas.languageScr != null && GameCanvas.currentScreen == GameCanvas.languageScr) {
            GameCanvas.languageScr.perform(1000, null);
        }
        return GameCanvas.afselectsvScr != null
                && (GameCanvas.currentScreen == GameCanvas.afselectsvScr
                || GameCanvas.currentScreen == GameCanvas.loginScr);
    }

    /**
     * Returns true when already in game and false off the character screen, or when it has no
     * names or no filled slot.
     */
    @Override
    public boolean enterGame() {
        if (GameCanvas.currentScreen instanceof GameScr) return true;
        if (!(GameCanvas.currentScreen instanceof SelectCharScr)) return false;
        SelectCharScr selectChar = SelectCharScr.gI();
        if (selectChar.name == null) return false;
        int picked = -1;
        // First non-empty slot, or the one matching the selected name.
        for (int i = 0; i < selectChar.name.length; i++) {
            if (selectChar.name[i] == null) continue;
            // With names [null, "A", "B"] and selectedName "B", picked becomes 1 at "A", then 2 at
            // "B"; if nothing matches, it stays 1.
            if (picked < 0 || selectChar.name[i].equals(SelectCharScr.selectedName)) picked = i;
        }
        if (picked < 0) return false;
        selectChar.indexSelect = picked;
        selectChar.perform(1000, null);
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
