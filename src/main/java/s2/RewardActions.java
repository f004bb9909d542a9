/*
 * Sends reward claims, card choices and a pet pull through ResourceRequests on the Session_ME
 * instance. Claims and card choices also reset screen state afterwards.
 */
package s2;

/** Reward and card-selection actions. */
public final class RewardActions {
    private RewardActions() {
    }

    public static void claimRewardPB(GameScr screen) {
        ResourceRequests.rewardPB(Session_ME.getInstance());
        ItemFocus.resetButton(screen);
    }

    public static void claimRewardCT(GameScr screen) {
        ResourceRequests.rewardCT(Session_ME.getInstance());
        ItemFocus.resetButton(screen);
    }

    /** Closes a shown card item if there is one; otherwise sends the highlighted card choice. */
    public static void selectCard(GameScr screen) {
        if (GameScr.infoItem != null) {
            // While an info item is shown, this branch only closes it. It sends no request and
            // restores the left command to the card command with id 1506.
            screen.itemInfoState = 0;
            GameScr.isPaintItemInfo = false;
            GameScr.selectedCardIndex = -1;
            GameScr.infoItem = null;
            GameScr.gI().left = new Command1(mResources.cardCommandText, 1506);
            return;
        }
        // The highlighted index becomes the chosen card before the request is sent and
        // afterCardSelect runs.
        GameScr.selectedCardIndex = GameScr.indexSelect;
        ResourceRequests.selectCard(Session_ME.getInstance());
        GameCanvas.afterCardSelect();
    }

    public static void sendPetPull() {
        // Needs a focused mob, because mobFocus is read without a null check.
        ResourceRequests.sendCatkeo(
                Session_ME.getInstance(),
                Char.getMyChar().mobFocus.getTemplate().mobTemplateId);
    }
}
