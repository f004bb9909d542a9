package s1;

/**
 * Looks up characters and NPCs of the current map by id.
 */
public class EntityRegistry {
    /** The other character with id {@code value} on this map, or null. */
    public static Char findChar(int value) {
        // Returns null when the map's character list does not exist yet, as well as when no
        // character has the id.
        MyVector chars = GameScr.vCharInMap;
        for (int i = 0; chars != null && i < chars.size(); i++) {
            Char c = (Char) chars.elementAt(i);
            if (c != null && c.charID == value) {
                return c;
            }
        }
        return null;
    }

    /** The NPC of this map with template id {@code value}, or null. */
    public static Npc findNpc(int value) {
        MyVector npcs = GameScr.vSet;
        for (int i = 0; npcs != null && i < npcs.size(); i++) {
            Npc npc = (Npc) npcs.elementAt(i);
            // NPCs without a template are passed over rather than matched, so an NPC whose
            // template has not arrived yet is never found.
            if (npc.template != null && npc.template.npcTemplateId == value) {
                return npc;
            }
        }
        return null;
    }

    /** The character with id {@code casterId}: the own character or another on this map. */
    public static Char resolveChar(int casterId) {
        Char me = Char.peekMyChar();
        // The own character is checked first because findChar searches only the map's other
        // characters and would never return it.
        return me != null && me.charID == casterId ? me : findChar(casterId);
    }
}
