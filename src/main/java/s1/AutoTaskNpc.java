package s1;

/** The task NPC (Rikudou) of the daily and Tà Thú quests. */
public interface AutoTaskNpc {
    /**
     * The spot is written into the caller's object; the boolean is the call's result.
     */
    boolean npcAt(int npcId, AutoNpcSpot out);
    void sendMenu(int npcId, int menuId, int subIndex);
}
