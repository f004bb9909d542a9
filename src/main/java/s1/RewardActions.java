/*
 * Sends reward claims, card selection and the pet pull request through the Session_ME singleton;
 * both reward claims then reset the item button on the given screen.
 */
package s1;

/**
 * Reward and card selection requests.
 */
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

    public static void selectCard(GameScr screen) {
        // While a card's info is shown, a call acts as a dismiss: it clears the selection and the
        // info panel and restores the left command instead of sending anything.
        if (GameScr.selectedCardInfo != null) {
            screen.cardInfoOffset = 0;
            GameScr.isPaintItemInfo = false;
            GameScr.selectedCardIndex = -1;
            GameScr.selectedCardInfo = null;
            GameScr.gI().left = new Command1(mResources.selectLabel, 1506);
            return;
        }

        GameScr.selectedCardIndex = GameScr.indexSelect;
        ResourceRequests.selectCard(Session_ME.getInstance());
        GameCanvas.waitForResponse();
    }

    public static void sendPetPull() {
        ResourceRequests.sendCatkeo(Session_ME.getInstance(),
                Char.getMyChar().mobFocus.getTemplate().mobTemplateId);
    }
}
