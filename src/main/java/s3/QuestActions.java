package s3;

/**
 * Actions invoked by quest conditions/actions: the lucky-spin draw and input
 * dialog, accepting an NPC task, opening a nearby NPC's menu, the enemies
 * panel and the focused match-info request.
 *
 * <p>Session writes go through {@link QuestRequests}; only the dialog/UI
 * logic (input dialog, popups, walking) is inline.
 */
public final class QuestActions {

    private QuestActions() {}

    /** Sends the lucky-spin draw request. */
    public static void drawLuckySpin() {
        // The option id is read from GameScr at call time, so it must be set before the draw.
        QuestRequests.luckyDraw(Session_ME.getInstance(), (short) 102, "", GameScr.inputOptionId);
    }

    /** Opens the number-input dialog for the lucky spin. */
    public static void openLuckySpinInput() {
        // The boxed option id travels with the confirm command and is handed back when the dialog
        // is confirmed.
        Short optionId = new Short((short) 1);
        GameCanvas.inputDlg.show(mResources.inputPrompt,
                new Command1(mResources.confirmCaption, GameCanvas.instance, 1700, optionId), 1);
    }

    /** Accepts the task from the given NPC using the currently selected menu row. */
    public static void acceptNpcTask(Object npc) {
        // A non-Npc argument throws ClassCastException; a null one fails when reading its
        // template.
        Npc n = (Npc) npc;
        QuestRequests.getTask(Session_ME.getInstance(), n.template.npcTemplateId,
                GameCanvas.menu.menuSelectedItem);
    }

    /** Chat-quest accept: task request with row 0; chatPopup=null; resetButton. */
    public static void acceptNpcTaskFromChat(GameScr gameScr, Object npc) {
        Npc n = (Npc) npc;
        QuestRequests.getTask(Session_ME.getInstance(), n.template.npcTemplateId, 0);
        // Cleared after the request so the chat popup does not stay open.
        n.chatPopup = null;
        ItemFocus.resetButton(gameScr);
    }

    /**
     * Opens the menu of the given NPC, first moving toward it when it is more
     * than 22 px away horizontally.
     */
    public static void openNpcMenuNearby(Object npc) {
        Npc n = (Npc) npc;
        if (n == null) {
            return;
        }
        // Only horizontal distance is checked; the menu request is sent at once, without waiting
        // for the walk to finish.
        if (Math.abs(n.cx - Char.getMyChar().cx) > 22) {
            Char.walkTo(n.cx, n.cy);
        }
        QuestRequests.openMenu(Session_ME.getInstance(), n.template.npcTemplateId);
    }

    /** Opens the enemies panel — resetButton, paint flags, commands and list request. */
    public static void openEnemiesPanel(GameScr gameScr) {
        ItemFocus.resetButton(gameScr);
        GameScr.isPaintEnemies = true;
        gameScr.popupOpen = true;
        LayoutMetrics.setPopupSize(175, 200);
        gameScr.right = gameScr.cmdBack;
        gameScr.left = new Command1(mResources.enemiesCommand, 14017);
        gameScr.center = null;
        GameScr.indexRow = 0;
        QuestRequests.requestEnemies(Session_ME.getInstance());
    }

    /** Requests match info for the list entry at GameScr.indexRow. */
    public static void requestFocusedMatchInfo() {
        // An out-of-range row, including an empty list, sends nothing.
        if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vList.size()) {
            int id = ((DunItem) GameScr.vList.elementAt(GameScr.indexRow)).id;
            QuestRequests.requestMatchInfo(Session_ME.getInstance(), id);
        }
    }
}
