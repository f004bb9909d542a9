package s3;

/** Dialog answers. Each touches the live connection. */
public final class RewardActions
{
    private RewardActions() {}

    /** Claims the PB reward, then resets the item focus button. */
    public static void claimRewardPB(GameScr s)
    {
        // The reward request goes out before the focus button resets.
        ResourceRequests.rewardPB(Session_ME.getInstance());
        ItemFocus.resetButton(s);
    }

    /** Claims the CT reward, then resets the item focus button. */
    public static void claimRewardCT(GameScr s)
    {
        ResourceRequests.rewardCT(Session_ME.getInstance());
        ItemFocus.resetButton(s);
    }

    /** Closes the open card info, or sends the selected card. */
    public static void selectCard(GameScr s)
    {
        // Card info is open: close it and restore the left command.
        if (GameScr.selectedCardInfo != null)
        {
            s.cardInfoState = 0;
            GameScr.isPaintItemInfo = false;
            // -1 means no card is selected.
            GameScr.selectedCardIndex = -1;
            GameScr.selectedCardInfo = null;
            GameScr.gI().left = new Command1(mResources.cardCommandCaption, 1506);
            return;
        }
        // Otherwise send the selected card index.
        GameScr.selectedCardIndex = GameScr.indexSelect;
        ResourceRequests.selectCard(Session_ME.getInstance());
        // Key state is cleared only after the request is sent.
        GameCanvas.clearKeyState();
    }

    /** Sends a catkeo request for the focused mob's template. */
    public static void sendPetPull()
    {
        // Needs a focused mob; if mobFocus is null this throws NullPointerException.
        ResourceRequests.sendCatkeo(Session_ME.getInstance(),
                                   Char.getMyChar().mobFocus.getTemplate().mobTemplateId);
    }
}
