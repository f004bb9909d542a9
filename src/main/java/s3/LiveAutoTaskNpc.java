package s3;

/** Live {@link AutoTaskNpc}: resolves an NPC by id in the live
 *  map, exposes its position, and injects a menu dispatch. */
public final class LiveAutoTaskNpc implements AutoTaskNpc {

    /** npcAt. */
    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        // Returns false when the id is not found in EntityRegistry.
        final Npc n = EntityRegistry.findNpc(npcId);
        if (n == null) return false;
        out.x = n.cx;
        out.y = n.cy;
        return true;
    }

    /** sendMenu — select the NPC's spot, focus it, open its menu, then
     *  dispatch the menu choice. */
    @Override
    public void sendMenu(int npcId, int menuId, int subIndex) {
        final Npc n = EntityRegistry.findNpc(npcId);
        // Nothing is sent when the NPC or the player is missing.
        if (n == null) return;
        final Char me = Char.peekMyChar();
        if (me == null) return;
        Char.selectAt(n.cx, n.cy);
        me.npcFocus = n;
        final ISession session = Session_ME.getInstance();
        // The choice is sent right after the open request, without waiting for the menu reply.
        QuestRequests.openMenu(session, npcId);
        QuestRequests.menu(session, npcId, menuId, subIndex);
    }
}
