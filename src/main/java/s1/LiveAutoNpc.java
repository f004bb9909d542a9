package s1;

/**
 * Live {@link AutoNpc}: opens an NPC menu (virtual NPC focus + menu request) and hands the
 * captions of the resulting option list back through {@link #pollCaptions}.
 *
 * <p>The menu-request packet is sent via {@link QuestRequests#openMenu(ISession, int)}
 * and option selection via {@link QuestRequests#menu(ISession, int, int, int)}.
 *
 * <p>This class also carries the push-based plumbing for the menu-open transaction:
 * a static "waiting for the next option list" handshake and the
 * {@link #deliverCaptions(String[])} hook that the option-list parser feeds.
 */
public final class LiveAutoNpc implements AutoNpc {

    /** Set for exactly one open-menu round trip; the next option list's captions are
     *  delivered to this instance's {@link #pollCaptions} slot and the flag clears. */
    private static volatile LiveAutoNpc waitingForMenu;

    /** NPC focused at {@link #openMenu} — carries the NPC template used to assemble
     *  the captions. */
    private Npc waiting;

    /** Assembled captions awaiting the poll. */
    private AutoMenuCaptions pendingCaptions;

    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        Char me = Char.peekMyChar();
        if (me == null) return false;
        out.x = me.cx;
        out.y = me.cy;
        return true;
    }

    @Override
    public void openMenu(int npcId) {
        // Focus a virtual NPC with the requested id at the character's own position,
        // then request that NPC's menu.
        Char me = Char.peekMyChar();
        if (me == null) return;
        Npc virtual = new Npc(0, me.cx, me.cy, npcId);
        me.npcFocus = virtual;
        // Park before the request goes out so the answer cannot arrive ahead of the flag.
        waiting = virtual;
        // Only one request can wait: a second openMenu before delivery replaces this slot, and the
        // earlier instance never receives captions.
        LiveAutoNpc.waitingForMenu = this;
        SessionTrace.record("NPC MENU REQUEST npc=" + npcId);
        QuestRequests.openMenu(Session_ME.getInstance(), npcId);
    }

    @Override
    public boolean pollCaptions(AutoMenuCaptions out) {
        if (pendingCaptions == null) return false;
        out.count = pendingCaptions.count;
        // Copies into the caller's array, which must hold at least count entries.
        for (int i = 0; i < out.count; i++) out.captions[i] = pendingCaptions.captions[i];
        // Consumed once: a second poll returns false until another list is delivered.
        pendingCaptions = null;
        return true;
    }

    @Override
    public void select(int npcId, int optionIndex) {
        // Sends the selection directly; nothing here checks that a menu was opened first.
        QuestRequests.menu(Session_ME.getInstance(), npcId, optionIndex, 0);
    }

    /** True while a menu request is parked for its option list. */
    static boolean isWaitingForMenu() {
        return waitingForMenu != null;
    }

    /** Deliver a parsed option list: assemble the captions with the focused NPC's
     *  template and stash them for the poll. */
    static void deliverCaptions(String[] dynamicCaptions) {
        LiveAutoNpc target = waitingForMenu;
        // The flag is cleared before anything else, so one waiter receives exactly one option
        // list; a list arriving with no waiter is dropped.
        waitingForMenu = null;
        if (target == null) return;
        // With no focused NPC the captions are assembled with a null template.
        NpcTemplate template = target.waiting == null ? null : target.waiting.template;
        target.waiting = null;
        AutoMenuCaptions caps = new AutoMenuCaptions();
        NpcMenuCaptionAssembly.assemble(caps, dynamicCaptions, template);
        // Count only — captions are not logged.
        SessionTrace.record("NPC MENU CAPTIONS count=" + caps.count);
        // Published only after assembly, so a poll never sees a half-built list.
        target.pendingCaptions = caps;
    }

}
