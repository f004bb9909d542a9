package s1;

/**
 * Guards the character selection request: one pending request per roster generation.
 */
public class CharacterSelectionGate {
    public int captureGeneration() {
        throw new UnsupportedOperationException("[login]");
    }

    public boolean isGeneration(int generation) {
        throw new UnsupportedOperationException("[login]");
    }

    public String request(ISession conn, String charName, boolean resourcesReady, int generation) {
        throw new UnsupportedOperationException("[login]");
    }

    public void reset() {
        throw new UnsupportedOperationException("[login]");
    }

    public String rosterReady(ISession conn, boolean resourcesReady) {
        throw new UnsupportedOperationException("[login]");
    }
}
