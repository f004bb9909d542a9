package s2;

/**
 * Live NPC interaction backed by the client's own menu conversation.
 *
 * <p>This parks a virtual {@link Npc} on the local character's {@code npcFocus} and sends
 * the menu request; when the response arrives, {@link #deliverCaptions} assembles the
 * captions with the template the virtual NPC carried and hands them to {@link #pollCaptions}.
 */
public final class LiveAutoNpc implements AutoNpc {

    /**
     * One waiter for the whole process. A later openMenu from any instance replaces the earlier
     * waiter, whose captions are then never delivered.
     */
    private static volatile LiveAutoNpc waitingForMenu;

    private Npc waiting;
    private AutoMenuCaptions pendingCaptions;

    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        Char me = Char.peekMyChar();
        if (me == null) {
            return false;
        }
        // Reports the character's own position, not a looked-up NPC's. The virtual NPC in openMenu
        // is placed at the same spot.
        out.x = me.cx;
        out.y = me.cy;
        return true;
    }

    @Override
    public void openMenu(int npcId) {
        Char me = Char.peekMyChar();
        if (me == null) {
            return;
        }
        // The template of this virtual NPC is what deliverCaptions() assembles the captions with.
        Npc virtual = new Npc(0, me.cx, me.cy, npcId);
        me.npcFocus = virtual;
        waiting = virtual;
        // Registered before the request is sent, so a response always finds its waiter.
        waitingForMenu = this;
        SessionTrace.record("NPC MENU REQUEST npc=" + npcId);
        QuestRequests.openMenu(Session_ME.getInstance(), npcId);
    }

    @Override
    public boolean pollCaptions(AutoMenuCaptions out) {
        if (pendingCaptions == null) {
            return false;
        }
        out.count = pendingCaptions.count;
        for (int i = 0; i < out.count; i++) {
            // Copies references into the caller's array, which must hold at least count entries.
            out.captions[i] = pendingCaptions.captions[i];
        }
        // Each delivery is returned once; the next poll returns false until another response
        // arrives.
        pendingCaptions = null;
        return true;
    }

    @Override
    public void select(int npcId, int optionIndex) {
        QuestRequests.menu(Session_ME.getInstance(), npcId, optionIndex, 0);
    }

    /** Process-wide: is any instance waiting for a menu response? */
    static boolean isWaitingForMenu() {
        return waitingForMenu != null;
    }

    /**
     * Completion path for the menu request: assembles the raw captions using the template the
     * virtual NPC carried. Consumes the waiting state.
     */
    static void deliverCaptions(String[] dynamicCaptions) {
        LiveAutoNpc target = waitingForMenu;
        // Cleared first, so a second response without a new request is ignored.
        waitingForMenu = null;
        if (target == null) {
            return; // no menu was requested through this binding
        }
        // The template is null when the waiting NPC was already consumed.
        NpcTemplate template = target.waiting == null ? null : target.waiting.template;
        target.waiting = null;
        AutoMenuCaptions caps = new AutoMenuCaptions();
        NpcMenuCaptionAssembly.assemble(caps, dynamicCaptions, template);
        SessionTrace.record("NPC MENU CAPTIONS count=" + caps.count);
        target.pendingCaptions = caps;
    }
}
