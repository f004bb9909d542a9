package s1;

/** The party as the Tà Thú leader sees it. */
public interface AutoGroup {
    boolean isLeader();
    boolean membersNearby();
    /**
     * The text goes to the whole party, not to a single member.
     */
    void broadcast(String text);
}
