package s1;

/**
 * Guards the character selection request: one pending request per roster generation.
 *
 * <p>A name goes out only once the character list of the same connection is in and the resource
 * data is ready; until then it waits here, a later request replacing it. {@link #reset()} starts a
 * new generation and drops the roster and the waiting name, so a request captured before it is
 * never sent. The callers hold one lock around these calls; the generation alone is read outside
 * it.
 */
public class CharacterSelectionGate {
    /**
     * Volatile because the generation is read outside the callers' lock; the other fields rely on
     * that lock.
     */
    private volatile int generation;
    private ISession rosterConn;
    private String pending;

    public int captureGeneration() {
        return generation;
    }

    public boolean isGeneration(int generation) {
        return this.generation == generation;
    }

    /**
     * Returns the name to send now, or null when it is stale (another generation) or has to wait
     * for the roster or the resources.
     */
    public String request(ISession conn, String charName, boolean resourcesReady, int generation) {
        if (charName == null || !isGeneration(generation)) {
            return null;
        }
        // The name goes out only when the roster came from this same connection; a roster from an
        // earlier connection does not count.
        if (conn != null && conn == rosterConn && resourcesReady) {
            pending = null;
            return charName;
        }
        // Waiting names overwrite each other, so only the latest request goes out once the roster
        // arrives.
        pending = charName;
        return null;
    }

    public void reset() {
        generation++;
        rosterConn = null;
        pending = null;
    }

    /**
     * The character list of {@code conn} is in. Returns the waiting name when it can go now.
     */
    public String rosterReady(ISession conn, boolean resourcesReady) {
        // Recorded even when nothing waits, so a later request on this connection and generation
        // goes out at once.
        rosterConn = conn;
        if (pending == null || !resourcesReady) {
            return null;
        }
        String name = pending;
        pending = null;
        return name;
    }
}
