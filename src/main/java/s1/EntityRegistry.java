package s1;

/**
 * Looks up characters and NPCs of the current map by id.
 */
public class EntityRegistry {
    public static Char findChar(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static Npc findNpc(int value) {
        throw new UnsupportedOperationException("[world]");
    }

    public static Char resolveChar(int casterId) {
        throw new UnsupportedOperationException("[world]");
    }
}
