package s1;

/** Where an NPC stands; filled by {@code npcAt}. */
public final class AutoNpcSpot {
    /**
     * Written by npcAt into the caller's instance, which can be reused between calls.
     */
    public int x;
    public int y;
}
