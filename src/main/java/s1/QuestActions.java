/*
 * Static handlers that turn lucky-draw, quest, NPC and panel actions into requests on the shared
 * session, casting untyped NPC arguments to Npc first.
 */
package s1;

public final class QuestActions {
    private QuestActions() {}

    public static void drawLuckySpin() {
        QuestRequests.luckyDraw(Session_ME.getInstance(), (short) 102, "", GameScr.luckyDrawExtra);
    }

    public static void openLuckySpinInput() {
        // The confirm command carries action 1700 with a boxed count of 1.
        Short spinCount = new Short((short) 1);
        GameCanvas.inputDlg.show(mResources.luckyDrawPrompt,
                new Command1(mResources.luckyDrawConfirm, GameCanvas.instance(), 1700, spinCount), 1);
    }

    public static void acceptNpcTask(Object npcObj) {
        Npc npc = (Npc) npcObj;
        // The task index sent is whichever menu item is currently selected.
        QuestRequests.getTask(Session_ME.getInstance(),
                npc.template.npcTemplateId, GameCanvas.menu.menuSelectedItem);
    }

    public static void acceptNpcTaskFromChat(GameScr screen, Object npcObj) {
        Npc npc = (Npc) npcObj;
        // From chat the task index is 0, and the chat popup is cleared afterwards.
        QuestRequests.getTask(Session_ME.getInstance(), npc.template.npcTemplateId, 0);
        npc.chatPopup = null;
        ItemFocus.resetButton(screen);
    }

    public static void openNpcMenuNearby(Object npcObj) {
        Npc npc;
        if ((npc = (Npc) npcObj) != null) {
            // Walks only when the horizontal gap exceeds 22 px; the menu request follows at once
            // without waiting for the walk.
            if (Math.abs(npc.cx - Char.getMyChar().cx) > 22) {
                Char.walkMyCharTo(npc.cx, npc.cy);
            }
            QuestRequests.openMenu(Session_ME.getInstance(), npc.template.npcTemplateId);
        }
    }

    public static void openEnemiesPanel(GameScr screen) {
        ItemFocus.resetButton(screen);
        GameScr.isPaintEnemies = true;
        screen.enemiesPanelOpen = true;
        LayoutMetrics.setPopupSize(175, 200);
        screen.right = screen.cmdClosePanel;
        screen.left = new Command1(mResources.enemiesMenuCaption, 14017);
        screen.center = null;
        // Row selection restarts at the top before the enemy list is requested.
        GameScr.indexRow = 0;
        QuestRequests.requestEnemies(Session_ME.getInstance());
    }

    public static void requestFocusedMatchInfo() {
        // An out-of-range row, including an empty list, sends nothing.
        if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vList.size()) {
            int matchId = ((DunItem) GameScr.vList.elementAt(GameScr.indexRow)).id;
            QuestRequests.requestMatchInfo(Session_ME.getInstance(), matchId);
        }
    }
}
