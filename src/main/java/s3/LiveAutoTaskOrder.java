/*
 * Each method looks up Char.taskOrder with the given id. A missing order gives count 0 and present
 * false, and copy reports zero counts with -1 kill and map ids.
 */
package s3;

/** Live {@link AutoTaskOrder}: reads the in-memory {@link TaskOrder} entries
 *  held by {@link Char}. */
public final class LiveAutoTaskOrder implements AutoQuest, AutoTaskOrder {

    /** count. */
    @Override
    public int count(int kind) {
        final TaskOrder o = Char.taskOrder(kind);
        return o == null ? 0 : o.count;
    }

    /** present. */
    @Override
    public boolean present(int taskId) {
        return Char.taskOrder(taskId) != null;
    }

    /** copy. */
    @Override
    public void copy(int taskId, TaskOrderInfo out) {
        final TaskOrder o = Char.taskOrder(taskId);
        // The out object is always fully overwritten, so values from an earlier copy never leak
        // through.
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
