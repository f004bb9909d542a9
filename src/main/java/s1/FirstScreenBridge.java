/*
 * Implements LoginPort for the first screen. Each action is posted through SafePoint.post so it
 * runs on the legacy logic thread, and the result is reported back through the given callback on
 * that thread. The three login methods start with ok set to false and call the callback in a
 * finally block, so an exception still reports false. raiseWindow and the three state getters run
 * on the caller's thread without posting.
 */
package s1;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import s1.xyz.torravia.gdx.SafePoint;
import s1.xyz.torravia.ui.first.LoginPort;

/**
 * First-screen intents posted onto the legacy logic thread. Legacy code touches client state only
 * from its own main loop.
 */
final class FirstScreenBridge implements LoginPort {

    /**
     * exit is posted to the logic thread by exitApp. windowRaiser runs directly on the caller's
     * thread.
     */
    private final Runnable exit;
    private final Runnable windowRaiser;

    FirstScreenBridge(Runnable exit, Runnable windowRaiser) {
        this.exit = exit;
        this.windowRaiser = windowRaiser;
    }

    @Override public void startTicketLogin(String ticket, String username, boolean wantRemember,
                                           BooleanSupplier wanted, Consumer<Boolean> sent) {
        SafePoint.post(() -> {
            boolean ok = false;
            try {
                // wanted is checked when the posted task runs, so a login withdrawn while queued
                // is never started and sent receives false.
                if (wanted.getAsBoolean()) ok = CredentialLoginBridge.startTicketLogin(ticket, username, wantRemember);
            } finally {
                if (sent != null) sent.accept(ok);
            }
        });
    }

    @Override public void continueSaved(Consumer<Boolean> started) {
        SafePoint.post(() -> {
            boolean ok = false;
            try {
                // This needs a saved account name. It tries a token login first and falls back to
                // the stored password when there is no token or the token login does not start.
                String user = SelectServerScr.savedAccount();
                if (user != null && user.length() > 0) {
                    if (CredentialLoginBridge.hasSavedToken()) ok = CredentialLoginBridge.startTokenLogin();
                    if (!ok && SelectServerScr.pass != null && SelectServerScr.pass.length() > 0) {
                        // remember is true unless the saved "check" value is 2.
                        boolean remember = s1.mResources.loadInt("check") != 2;
                        ok = CredentialLoginBridge.startPasswordLogin(user, SelectServerScr.pass, remember);
                    }
                }
            } finally {
                if (started != null) started.accept(ok);
            }
        });
    }

    @Override public void startPasswordLogin(String username, String password, boolean remember,
                                             Consumer<Boolean> started) {
        SafePoint.post(() -> {
            boolean ok = false;
            try {
                ok = CredentialLoginBridge.startPasswordLogin(username, password, remember);
            } finally {
                if (started != null) started.accept(ok);
            }
        });
    }

    @Override public void dismissDialog() {
        SafePoint.post(() -> {
            // When there is no dialog text, nothing happens.
            if (CredentialLoginBridge.currentDialogText() != null) {
                // A waiting dialog cannot be dismissed.
                if (!CredentialLoginBridge.isWaitingDialog()) CredentialLoginBridge.dismissDialog();
            }
        });
    }

    @Override public void backToHome() {
        SafePoint.post(() -> {
            // Switches screens only when the selection screen is not already showing.
            if (s1.GameCanvas.currentScreen != s1.GameCanvas.afselectsvScr) {
                s1.GameCanvas.afselectsvScr.switchToMe();
            }
        });
    }

    @Override public void retryInstall() { SafePoint.post(Tier130StartupInstaller::retry); }

    @Override public void selectServer(int index) {
        SafePoint.post(() -> {
            // An out-of-range index is ignored. A valid index picks matching entries from the
            // parallel server arrays and saves the chosen serverLoginList value under "indServer".
            if (index < 0 || index >= s1.GameMidlet.serverLoginList.length) return;
            s1.GameCanvas.menu.menuSelectedItem = s1.GameMidlet.serverLoginList[index];
            s1.GameMidlet.host = s1.GameMidlet.nameServer[index];
            s1.GameMidlet.port = s1.GameMidlet.portList[index];
            s1.GameMidlet.serverLogin = s1.GameMidlet.language[index];
            s1.mResources.saveInt("indServer", s1.GameMidlet.serverLoginList[index]);
        });
    }

    @Override public void exitApp() { SafePoint.post(exit); }
    @Override public void raiseWindow() { windowRaiser.run(); }

    @Override public int loginState() { return CredentialLoginBridge.state(); }
    @Override public int lastResult() { return CredentialLoginBridge.lastResult(); }
    @Override public boolean canLogin() { return FirstScreenGateProbe.snapshot.canLogin(); }
}
