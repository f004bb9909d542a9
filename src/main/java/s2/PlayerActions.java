/*
 * Runs player-to-player menu actions on the focused character and picks a focus target from the
 * in-map character list. performCharAction sends each menu index as a request over the shared
 * session. It routes the buff through applyBuff, which throttles sends with lastBuffTime.
 * focusSelectedChar sets the focus that performCharAction later acts on.
 */
package s2;

public final class PlayerActions {
   private PlayerActions() {
   }

   public static void performCharAction(GameScr gs, int index) {
      // Nothing happens with no focus or when the focus has isNhanban set, and an index outside 1
      // to 10 also does nothing.
      if (Char.getMyChar().charFocus != null && !Char.getMyChar().charFocus.isNhanban) {
         switch (index) {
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
               applyBuff(gs, Char.getMyChar().charFocus.charID);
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
               // Toggles following, but the focused id is recorded in both directions, so turning
               // following off still overwrites followCharId.
               Char.followChar = !Char.followChar;
               Char.followCharId = Char.getMyChar().charFocus.charID;
         }
      }
   }

   // Sends the buff at most once per 500 ms, then sets the skill paint according to the tile under the player.
   public static void applyBuff(GameScr gs, int charId) {
      // Within 500 ms of the last send no request goes out, yet the skill paint below is still set
      // on every call.
      if(System.currentTimeMillis() - gs.lastBuffTime > 500L) {
         CombatRequests.buffLive(Session_ME.getInstance(), charId);
         gs.lastBuffTime = System.currentTimeMillis();
      }

      // Bit 2 of the tile type under the player picks paint variant 0; any other tile picks
      // variant 1.
      if((TileMap.tileTypeAt(Char.getMyChar().cx, Char.getMyChar().cy) & 2) == 2) {
         Char.getMyChar().setSkillPaint(GameAssets.skillPaints[49], 0);
      } else {
         Char.getMyChar().setSkillPaint(GameAssets.skillPaints[49], 1);
      }

   }

   // Focuses the character selected in the in-map list, skipping clones, and hides the list.
   public static void focusSelectedChar(GameScr gs) {
      Char ch;
      // elementAt throws if indexRow is outside the list; a clone is not focused, but the buttons
      // are still reset below.
      if(!(ch = (Char)GameScr.vCharInMap.elementAt(GameScr.indexRow)).isNhanban) {
         gs.focusedCharId = ch.charID;
         // Mob, combat and item focus are cleared first so that only the chosen character stays
         // focused.
         Char.getMyChar().mobFocus = null;
         CharacterCombat.clearFocus(Char.getMyChar());
         Char.getMyChar().itemFocus = null;
         Char.getMyChar();
         Char.isManualFocus = true;
         GameScr.isPaintCharInMap = false;
         Char.getMyChar().charFocus = ch;
      }

      ItemFocus.resetButton(gs);
   }
}
