package s3;

/** Live {@link AutoNpc}.
 *
 *  <p>The menu reply arrives asynchronously. {@link #openMenu} focuses a
 *  virtual NPC at the player's position and parks this adapter as the
 *  awaiting target; {@link #deliverCaptions} later assembles the captions,
 *  which {@link #pollCaptions} hands out once. */
public final class LiveAutoNpc implements AutoNpc {

    /** Non-null while an {@link #openMenu} is awaiting the server reply. */
    private static volatile LiveAutoNpc waitingForMenu;

    /**
     * The virtual NPC from the last openMenu. Its template is paired with the received captions.
     */
    private Npc waiting;
    private AutoMenuCaptions pendingCaptions;

    /** npcAt. */
    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        // Reports the player's own spot for any npcId; the id is not looked up.
        final Char me = Char.peekMyChar();
        if (me == null) return false;
        out.x = me.cx;
        out.y = me.cy;
        return true;
    }

    /** openMenu. */
    @Override
    public void openMenu(int npcId) {
        final Char me = Char.peekMyChar();
        if (me == null) return;
        // A virtual NPC at the player's spot stands in for the real one and becomes the focus.
        final Npc virtual = new Npc(0, me.cx, me.cy, npcId);
        me.npcFocus = virtual;
        waiting = virtual;
        // Set before the request goes out, so an early reply finds a target. Only one adapter
        // waits at a time, and a later openMenu replaces the earlier one.
        LiveAutoNpc.waitingForMenu = this;
        SessionTrace.record("NPC MENU REQUEST npc=" + npcId);
        QuestRequests.openMenu(Session_ME.getInstance(), npcId);
    }

    /** pollCaptions. */
    @Override
    public boolean pollCaptions(AutoMenuCaptions out) {
        if (pendingCaptions == null) return false;
        out.count = pendingCaptions.count;
        // Copies into the caller's array, which must hold at least count entries.
        for (int i = 0; i < out.count; i++) out.captions[i] = pendingCaptions.captions[i];
        // Cleared so each delivery is handed out only once.
        pendingCaptions = null;
        return true;
    }

    /** select. */
    @Override
    public void select(int npcId, int optionIndex) {
        QuestRequests.menu(Session_ME.getInstance(), npcId, optionIndex, 0);
    }

    /** Package-private reply-catcher probe: a menu-open is currently awaited. */
    static boolean isWaitingForMenu() {
        return LiveAutoNpc.waitingForMenu != null;
    }

    /** Package-private reply-catcher delivery: assembles the received
     *  captions with the awaited NPC's template and stores them for the
     *  waiting adapter. Ignored when nothing is awaited. */
    static void deliverCaptions(String[] dynamicCaptions) {
        final LiveAutoNpc target = LiveAutoNpc.waitingForMenu;
        // Cleared first, so a second reply for the same request is ignored.
        LiveAutoNpc.waitingForMenu = null;
        if (target == null) return;
        final NpcTemplate template = target.waiting == null ? null : target.waiting.template;
        target.waiting = null;
        final AutoMenuCaptions caps = new AutoMenuCaptions();
        NpcMenuCaptionAssembly.assemble(caps, dynamicCaptions, template);
        SessionTrace.record("NPC MENU CAPTIONS count=" + caps.count);
        target.pendingCaptions = caps;
    }
}
