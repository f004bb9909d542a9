package s1;

/** Kill progress of a task order, by kind. */
public interface AutoQuest {
    /**
     * AutoTaskMain's implementation ignores kind and returns the main task's count.
     */
    int count(int kind);
}
