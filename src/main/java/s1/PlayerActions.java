/*
 * Turns menu choices about other characters into session requests and local focus changes.
 * performCharFocusAction reads the local character's charFocus and dispatches on the action index,
 * and case 5 goes to useSkillOnChar. selectCharInMap writes that same charFocus from the row
 * chosen in the in-map character list. Both the view-info action and selectCharInMap end by
 * resetting the item-focus buttons.
 */
package s1;

public final class PlayerActions {
    private PlayerActions() {
    }

    /**
     * Handles character action-menu selections for the focused character.
     *
     * @param gameScr current game screen
     * @param actionIndex selected action index (1-10)
     */
    public static void performCharFocusAction(GameScr gameScr, int actionIndex) {
        // Does nothing when no character is focused or the focus has isNhanban set, so every case
        // below may read charFocus without a null check.
        if (Char.getMyChar().charFocus == null || Char.getMyChar().charFocus.isNhanban) {
            return;
        }
        switch (actionIndex) {
            case 1:
                SocialRequests.addParty(Session_ME.getInstance(), Char.getMyChar().charFocus.cName);
                break;
            case 2:
                TradeRequests.tradeInvite(Session_ME.getInstance(), Char.getMyChar().charFocus.charID);
                break;
            case 3:
                ResourceRequests.testInvite(Session_ME.getInstance(), Char.getMyChar().charFocus.charID);
                break;
            case 4:
                ResourceRequests.addCuuSat(Session_ME.getInstance(), Char.getMyChar().charFocus.charID);
                break;
            case 5:
                useSkillOnChar(gameScr, Char.getMyChar().charFocus.charID);
                break;
            case 6:
                SocialRequests.addFriend(Session_ME.getInstance(), Char.getMyChar().charFocus.cName);
                break;
            case 7:
                WorldRequests.viewInfo(Session_ME.getInstance(), Char.getMyChar().charFocus.cName);
                ItemFocus.resetButton(GameScr.gI());
                break;
            case 8:
                SocialRequests.clanInvite(Session_ME.getInstance(), Char.getMyChar().charFocus.charID);
                break;
            case 9:
                SocialRequests.clanPlease(Session_ME.getInstance(), Char.getMyChar().charFocus.charID);
                break;
            case 10:
                // Flips the mark flag but always overwrites markedCharId. If a character is
                // already marked and this is chosen on a second character, the mark turns off and
                // the second character's id is recorded.
                Char.isCharMarked = !Char.isCharMarked;
                Char.markedCharId = Char.getMyChar().charFocus.charID;
                break;
            default:
                break;
        }
    }

    /**
     * Sends a buff to the given character at most once every 500 ms and
     * plays the buff skill animation.
     *
     * @param gameScr current game screen
     * @param charId target character id
     */
    public static void useSkillOnChar(GameScr gameScr, int charId) {
        // At most one buffLive request is sent per 500 ms of wall-clock time, while the animation
        // below plays on every call. For example, after a send at 1000, a call at 1400 sends
        // nothing and a call at 1501 sends and stores 1501.
        if (System.currentTimeMillis() - gameScr.lastBuffLiveTime > 500L) {
            CombatRequests.buffLive(Session_ME.getInstance(), charId);
            gameScr.lastBuffLiveTime = System.currentTimeMillis();
        }
        // Bit 2 of the tile type under the local character picks the second argument to
        // setSkillPaint: 0 when the bit is set, 1 otherwise.
        if ((TileMap.tileTypeAt(Char.getMyChar().cx, Char.getMyChar().cy) & 2) == 2) {
            Char.getMyChar().setSkillPaint(s1.GameAssets.skillPaints[49], 0);
        } else {
            Char.getMyChar().setSkillPaint(s1.GameAssets.skillPaints[49], 1);
        }
    }

    /**
     * Applies character selection from the in-map character panel.
     *
     * @param gameScr current game screen
     */
    public static void selectCharInMap(GameScr gameScr) {
        // indexRow must be a valid index into vCharInMap, because elementAt throws for an index
        // out of range.
        Char c = (Char) GameScr.vCharInMap.elementAt(GameScr.indexRow);
        // A row with isNhanban set is not focused, but the buttons are still reset below.
        if (!c.isNhanban) {
            gameScr.selectedCharId = c.charID;
            // Mob and item focus are cleared before charFocus is set, so the picked character is
            // the only focus target left.
            Char.getMyChar().mobFocus = null;
            CharacterCombat.resetFocus(Char.getMyChar());
            Char.getMyChar().itemFocus = null;
            Char.getMyChar();
            Char.focusFromCharList = true;
            GameScr.isPaintCharInMap = false;
            Char.getMyChar().charFocus = c;
        }
        ItemFocus.resetButton(gameScr);
    }
}
