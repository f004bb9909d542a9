package s1;

/**
 * Live {@link AutoTaskNpc}: locates a quest NPC by id through {@link EntityRegistry},
 * moves to it, focuses it and sends the two-packet menu flow:
 * {@link QuestRequests#openMenu} then {@link QuestRequests#menu} with the option index.
 */
public final class LiveAutoTaskNpc implements AutoTaskNpc {

    @Override
    public boolean npcAt(int npcId, AutoNpcSpot out) {
        // When the NPC is not found this returns false and out is left unchanged.
        Npc n = EntityRegistry.findNpc(npcId);
        if (n == null) return false;
        out.x = n.cx;
        out.y = n.cy;
        return true;
    }

    @Override
    public void sendMenu(int npcId, int menuId, int subIndex) {
        Npc n = EntityRegistry.findNpc(npcId);
        // Nothing is sent when the NPC or the character is missing.
        if (n == null) return;
        // open the quest-NPC dialog (position + interact).
        Char me = Char.peekMyChar();
        if (me == null) return;
        // The move is requested, then both packets go out back to back without waiting for the
        // menu reply.
        Char.moveTo(n.cx, n.cy);
        me.npcFocus = n;
        ISession session = Session_ME.getInstance();
        QuestRequests.openMenu(session, npcId);
        QuestRequests.menu(session, npcId, menuId, subIndex);
    }
}
