/*
 * Thin party-command wrappers. Each sends its request through the Session_ME singleton, taking its
 * target from GameScr.indexRow or GameScr.vPtMap.
 */
package s3;

/**
 * Party menu command wrappers.
 */
public final class PartyActions {

	private PartyActions() {}

	public static void createParty() {
		SocialRequests.createParty(Session_ME.getInstance());
	}

	public static void openFindParty() {
		// The selection resets to row 0 before the party list is requested.
		GameScr.indexRow = 0;
		SocialRequests.openFindParty(Session_ME.getInstance());
	}

	public static void requestJoinSelectedParty() {
		// Sends a join request only when indexRow lies within vPtMap and the entry is non-null;
		// otherwise nothing is sent.
		if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vPtMap.size()) {
			Party p = (Party) GameScr.vPtMap.elementAt(GameScr.indexRow);
			if (p != null) {
				SocialRequests.pleaseInputParty(Session_ME.getInstance(), p.name);
			}
		}
	}

	public static void leaveParty() {
		SocialRequests.outParty(Session_ME.getInstance());
	}

	public static void lockParty() {
		SocialRequests.lockParty(Session_ME.getInstance(), true);
	}

	public static void unlockParty() {
		SocialRequests.lockParty(Session_ME.getInstance(), false);
	}

	public static void invitePlayer(Object name) {
		// The cast throws ClassCastException if name is not a String.
		SocialRequests.addParty(Session_ME.getInstance(), (String) name);
	}

	public static void moveMember() {
		// Both this and changeLeader pass the selected row index, not a member name.
		WorldRequests.moveMember(Session_ME.getInstance(), GameScr.indexRow);
	}

	public static void changeLeader() {
		ResourceRequests.changeTeamLeader(Session_ME.getInstance(), GameScr.indexRow);
	}
}
