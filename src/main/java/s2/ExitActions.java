/*
 * Handles leaving the game. confirmExit asks the user, doExit tears down the session and in-game
 * state, and resetAccountState stops per-account automation and forgets saved credentials.
 */
package s2;

public final class ExitActions {
   private ExitActions() {
   }

   public static void confirmExit() {
      GameCanvas.showConfirmDialog(mResources.confirmExitText, new Command1(mResources.confirmLabel, 1100041), new Command1(mResources.cancelLabel, 1));
   }

   /**
    * Account state is reset before the session closes. The login screen is reset and shown only
    * when afselectsvScr exists, and the map and friend-wait lists are emptied last.
    */
   public static void doExit() {
      resetAccountState();
      ChatManager.clear();
      Session_ME.getInstance().close();
      GameCanvas.clearGameState();
      if (GameCanvas.afselectsvScr != null) {
         GameCanvas.instance.resetLoginScreen();
         GameCanvas.instance.showLoginScreen();
      }
      clearInGameLists();
   }

   private static void clearInGameLists() {
      if (GameScr.vPtMap != null) {
         GameScr.vPtMap.removeAllElements();
      }

      if (GameScr.vFriendWait != null) {
         GameScr.vFriendWait.removeAllElements();
      }
   }

   /**
    * Zeroes the session counter, timestamp and active flag, then stops each automation job and
    * clears reconnect, login and account data.
    */
   public static void resetAccountState() {
      mResources.sessionCounter = 0;
      mResources.sessionTimestamp = 0L;
      mResources.sessionActive = false;
      NSOT_MOB.releaseModule();
      AutoTaskMain.getInstance().stop();
      AnchorHuntJob.INSTANCE.leave();
      HuntSpec.active = null;
      PvpBehavior.INSTANCE.stop();
      TaThuFollowJob.getInstance().stop();
      UpkeepBehavior.INSTANCE.resetAccountState();
      AutoScheduler.resetAccountState();
      AutoInbox.clear();
      SocialRequests.clearPartyJoinIntent();
      DisposalCoordinator.getInstance().cancelAndReset();
      MutationGate.getInstance().resetBreaker();
      AutoReconnectSnapshot.clear();
      ReconnectTimer.cancelReconnect();
      CredentialLogin.reset();
      SelectServerScr.clearCredentials();
      SelectCharScr.clearAccount();
   }
}
