/*
 * Handles leaving the game. confirmExit asks with yes and no commands, and doExit resets account
 * state, chat, session and canvas, returns to server selection when that screen exists, and
 * empties the party and friend-wait lists.
 */
package s3;

public final class ExitActions {

	private ExitActions() {
	}

	public static void confirmExit() {
		GameCanvas.showConfirmDialog(
				mResources.exitQuestion,
				new Command1(mResources.yesText, 1100041),
				new Command1(mResources.noText, 1));
	}

	public static void doExit() {
		resetAccountState();
		ChatManager.clear();
		Session_ME.getInstance().close();
		GameCanvas.resetOnExit();
		if (GameCanvas.afselectsvScr != null) {
			GameCanvas.instance.resetSelectServer();
			GameCanvas.instance.showSelectServer();
		}
		clearInGameLists();
	}

	private static void clearInGameLists() {
		if (GameScr.vPtMap != null)
			GameScr.vPtMap.removeAllElements();
		if (GameScr.vFriendWait != null)
			GameScr.vFriendWait.removeAllElements();
	}

	/**
	 * Stops automation jobs and scheduling, cancels the disposal coordinator, resets the gate
	 * breaker, and clears reconnect and login credentials; it is public, so it can also run
	 * without a full exit.
	 */
	public static void resetAccountState() {
		mResources.accountStateId = 0;
		mResources.accountStateTime = 0L;
		mResources.accountStateFlag = false;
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
		// Returns the gate arm and automation hold that an unfinished disposal batch may still
		// hold.
		DisposalCoordinator.getInstance().cancelAndReset();
		MutationGate.getInstance().resetBreaker();
		AutoReconnectSnapshot.clear();
		ReconnectScheduler.cancelReconnect();
		CredentialLogin.reset();
		SelectServerScr.clearCredentials();
		SelectCharScr.clearAccount();
	}
}
