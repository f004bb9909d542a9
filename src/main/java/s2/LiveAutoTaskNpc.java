package s2;

/**
 * Binds the {@link AutoTaskNpc} surface to the live NPC table: position lookup by NPC id,
 * and sending a menu answer to a quest NPC.
 */
public final class LiveAutoTaskNpc implements AutoTaskNpc {

    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        Npc n = EntityRegistry.findNpc(npcId);
        // If the NPC or the character is missing, nothing is sent and the character does not move.
        if (n == null) {
            return false;
        }
        out.x = n.cx;
        out.y = n.cy;
        return true;
    }

    @Override
    public void sendMenu(int npcId, int menuId, int subIndex) {
        Npc n = EntityRegistry.findNpc(npcId);
        if (n == null) {
            return;
        }
        Char me = Char.peekMyChar();
        if (me == null) {
            return;
        }
        // Move to the NPC and focus it before opening its menu.
        Char.moveTo(n.cx, n.cy);
        me.npcFocus = n;
        ISession session = Session_ME.getInstance();
        QuestRequests.openMenu(session, npcId);
        QuestRequests.menu(session, npcId, menuId, subIndex);
    }
}
