/*
 * Maps the quest and task-order queries onto Char's task-order lookup, returning zero counts when
 * no order matches the given id.
 */
package s2;

/**
 * Live bridge from the quest and task-order autos to {@code Char}'s task-order state.
 */
public final class LiveAutoTaskOrder implements AutoQuest, AutoTaskOrder {
    public LiveAutoTaskOrder() {
    }

    @Override
    public int count(int kind) {
        TaskOrder o = Char.findTaskOrder(kind);
        return o == null ? 0 : o.count;
    }

    @Override
    public boolean present(int taskId) {
        return Char.findTaskOrder(taskId) != null;
    }

    @Override
    public void copy(int taskId, TaskOrderInfo out) {
        TaskOrder o = Char.findTaskOrder(taskId);
        // With no matching order, the output is reset to zero counts and -1 ids so stale values
        // from an earlier call do not remain.
        if (o == null) {
            out.count = 0;
            out.maxCount = 0;
            out.killId = -1;
            out.mapId = -1;
            return;
        }
        out.count = o.count;
        out.maxCount = o.maxCount;
        out.killId = o.killId;
        out.mapId = o.mapId;
    }
}
