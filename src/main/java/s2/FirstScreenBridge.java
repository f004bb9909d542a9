/*
 * Adapts the first-screen UI's LoginPort calls to game state. Most actions are queued with
 * SafePoint.post and run later, while raiseWindow and the three state queries run on the caller's
 * thread. Each login method reports success through its callback from a finally block, so the
 * caller still hears false when the login call throws. Server selection writes the shared
 * GameMidlet connection fields.
 */
package s2;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import s2.xyz.torravia.gdx.SafePoint;
import s2.xyz.torravia.ui.first.LoginPort;

final class FirstScreenBridge implements LoginPort {
   private final Runnable exit;
   private final Runnable windowRaiser;

   FirstScreenBridge(Runnable exit, Runnable windowRaiser) {
      this.exit = exit;
      this.windowRaiser = windowRaiser;
   }

   @Override
   public void startTicketLogin(String ticket, String username, boolean wantRemember, BooleanSupplier wanted, Consumer<Boolean> sent) {
      SafePoint.post(() -> {
         boolean ok = false;
         try {
            // wanted is read only when the task runs, so a request withdrawn after posting is
            // skipped and reported as false.
            if (wanted.getAsBoolean()) {
               ok = CredentialLoginBridge.startTicketLogin(ticket, username, wantRemember);
            }
         } finally {
            if (sent != null) {
               sent.accept(ok);
            }

         }

      });
   }

   @Override
   public void continueSaved(Consumer<Boolean> started) {
      SafePoint.post(() -> {
         boolean ok = false;
         try {
            String user = SelectServerScr.savedAccount();
            if (user != null && user.length() > 0) {
               // A saved token is tried first; the stored password is the fallback when no token
               // exists or the token login did not start.
               if (CredentialLoginBridge.hasSavedToken()) {
                  ok = CredentialLoginBridge.startTokenLogin();
               }

               if (!ok && SelectServerScr.pass != null && SelectServerScr.pass.length() > 0) {
                  // Remember stays on unless the stored "check" record equals 2.
                  boolean remember = mResources.getRecordInt("check") != 2;
                  ok = CredentialLoginBridge.startPasswordLogin(user, SelectServerScr.pass, remember);
               }
            }
         } finally {
            if (started != null) {
               started.accept(ok);
            }

         }

      });
   }

   @Override
   public void startPasswordLogin(String username, String password, boolean remember, Consumer<Boolean> started) {
      SafePoint.post(() -> {
         boolean ok = false;
         try {
            ok = CredentialLoginBridge.startPasswordLogin(username, password, remember);
         } finally {
            if (started != null) {
               started.accept(ok);
            }

         }

      });
   }

   @Override
   public void dismissDialog() {
      SafePoint.post(() -> {
         // Leaves the dialog open while a waiting dialog is showing, and does nothing when no
         // dialog text is set.
         if (CredentialLoginBridge.currentDialogText() != null && !CredentialLoginBridge.isWaitingDialog()) {
            CredentialLoginBridge.dismissDialog();
         }

      });
   }

   @Override
   public void backToHome() {
      SafePoint.post(() -> {
         if (GameCanvas.currentScreen != GameCanvas.afselectsvScr) {
            GameCanvas.afselectsvScr.switchToMe();
         }

      });
   }

   @Override
   public void retryInstall() {
      SafePoint.post(Tier130StartupInstaller::retry);
   }

   @Override
   public void selectServer(int index) {
      SafePoint.post(() -> {
         // Out-of-range indexes are ignored. The four arrays are read at the same index, so they
         // must stay aligned.
         if (index >= 0 && index < GameMidlet.serverLoginList.length) {
            GameCanvas.menu.menuSelectedItem = GameMidlet.serverLoginList[index];
            GameMidlet.serverHost = GameMidlet.nameServer[index];
            GameMidlet.port = GameMidlet.portList[index];
            GameMidlet.serverLogin = GameMidlet.language[index];
            // Persists the chosen server entry under the "indServer" record.
            mResources.saveRecord("indServer", GameMidlet.serverLoginList[index]);
         }
      });
   }

   @Override
   public void exitApp() {
      SafePoint.post(this.exit);
   }

   @Override
   public void raiseWindow() {
      // Runs directly on the caller's thread, unlike the posted actions.
      this.windowRaiser.run();
   }

   @Override
   public int loginState() {
      return CredentialLoginBridge.state();
   }

   @Override
   public int lastResult() {
      return CredentialLoginBridge.lastResult();
   }

   @Override
   public boolean canLogin() {
      return FirstScreenGateProbe.snapshot.canLogin();
   }
}
