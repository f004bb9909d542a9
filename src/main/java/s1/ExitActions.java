/*
 * Handles leaving the game. confirmExit shows a yes/no dialog whose confirm command carries
 * 1100041. doExit notes the logout, resets account state, closes the session and returns to the
 * first screen. resetAccountState stops the automation jobs named in it and clears auto-filter,
 * reconnect and credential state, so none of it carries over to the next account.
 */
package s1;

public final class ExitActions {

    private ExitActions() {
    }

    public static void confirmExit() {
        GameCanvas.showYesNo(mResources.textExitConfirm, new Command1(mResources.textConfirm, 1100041), new Command1(mResources.textCancel, 1));
    }

    public static void doExit() {
        // A wanted logout: the host does not take it for a lost connection.
        HostControlBridge.noteLogoutRequested();
        // Account state is reset before the session is closed.
        resetAccountState();
        ChatManager.clear();
        Session_ME.getInstance().close();
        GameCanvas.onDisconnect();
        // Screens are reset only when the server selection screen exists.
        if (GameCanvas.afselectsvScr != null) {
            GameCanvas.instance().resetScreens();
            GameCanvas.instance().showFirstScreen();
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

    public static void resetAccountState() {
        mResources.accountCounter = 0;
        mResources.accountTime = 0L;
        mResources.accountFlag = false;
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
        // This empties the disposal queue and skip list, disarms the gate and calls release(4).
        // The line after it then resets the gate's breaker.
        DisposalCoordinator.getInstance().cancelAndReset();
        MutationGate.getInstance().resetBreaker();
        AutoReconnectSnapshot.clear();
        Class_Reconnect.cancelReconnect();
        CredentialLogin.reset();
        SelectServerScr.clearCredentials();
        SelectCharScr.clearAccount();
    }
}
