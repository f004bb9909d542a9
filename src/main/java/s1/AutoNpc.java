package s1;

/** Opening an NPC menu and choosing one of its captions. */
public interface AutoNpc {
    boolean npcAt(int npcId, AutoNpcSpot out);
    /**
     * The captions of the opened menu arrive later through pollCaptions.
     */
    void openMenu(int npcId);
    /** Fills {@code out} with the captions of the menu that opened; false while none arrived. */
    boolean pollCaptions(AutoMenuCaptions out);
    void select(int npcId, int optionIndex);
}
