package s1;

/** The character's task orders. */
public interface AutoTaskOrder {
    boolean present(int taskId);
    /**
     * Writes the order into the caller's object rather than returning one.
     */
    void copy(int taskId, TaskOrderInfo out);
}
