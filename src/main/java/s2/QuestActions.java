package s2;

/**
 * Named gameplay actions for code-owned quest steps.
 */
public final class QuestActions {

    private QuestActions() {
    }

    /** Submit a lucky draw request. */
    public static void drawLuckySpin() {
        QuestRequests.luckyDraw(Session_ME.getInstance(), (short) 102, "",
                GameScr.luckyDrawValue);
    }

    /** Open the lucky draw input dialog. */
    public static void openLuckySpinInput() {
        Short cmd = new Short((short) 1);
        GameCanvas.inputDlg.show(
                mResources.luckySpinInputTitle,
                new Command1(mResources.inputOkCaption, GameCanvas.instance,
                        1700, cmd),
                1);
    }

    /** Accept the task of the given NPC with the currently selected menu item. */
    public static void acceptNpcTask(Object npcRef) {
        Npc npc = (Npc) npcRef;
        // The request uses whatever menu item is selected at call time. A non-Npc argument throws
        // ClassCastException.
        QuestRequests.getTask(Session_ME.getInstance(), npc.template.npcTemplateId, GameCanvas.menu.menuSelectedItem);
    }

    /** Accept the task of the given NPC from its chat popup, then close the popup. */
    public static void acceptNpcTaskFromChat(GameScr screen, Object npcRef) {
        Npc npc = (Npc) npcRef;
        QuestRequests.getTask(Session_ME.getInstance(), npc.template.npcTemplateId, 0);
        // The popup is cleared only after the request is sent, using menu index 0.
        npc.chatPopup = null;
        ItemFocus.resetButton(screen);
    }

    /** Walk to the NPC when it is more than 22 px away, then request its menu. */
    public static void openNpcMenuNearby(Object npcRef) {
        Npc npc;
        if ((npc = (Npc) npcRef) != null) {
            // Only horizontal distance is checked, and the menu request is sent in the same call
            // without waiting for the walk to finish. A null argument does nothing.
            if (Math.abs(npc.cx - Char.getMyChar().cx) > 22) {
                Char.moveMyCharTo(npc.cx, npc.cy);
            }
            QuestRequests.openMenu(Session_ME.getInstance(), npc.template.npcTemplateId);
        }
    }

    /** NV 18: open the enemy panel and request the enemy list. */
    public static void openEnemiesPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintEnemies = true;
        screen.enemiesPopupOpen = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.closeCommand;
        screen.left = new Command1(mResources.enemiesLeftCaption, 14017);
        screen.center = null;
        // Focus resets to the top row before the enemy list is requested, so a stale row index is
        // not kept.
        GameScr.indexRow = 0;
        QuestRequests.requestEnemies(Session_ME.getInstance());
    }

    /**
     * NV 18: request info for the focused row of the list, if the row is in range.
     */
    public static void requestFocusedMatchInfo() {
        // Guards an empty or shrunk list. The list elements are read as DunItem.
        if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vList.size()) {
            int exceptId = ((DunItem) GameScr.vList.elementAt(GameScr.indexRow)).id;
            QuestRequests.requestMatchInfo(Session_ME.getInstance(), exceptId);
        }
    }
}
