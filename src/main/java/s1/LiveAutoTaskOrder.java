package s1;

/**
 * Live {@link AutoQuest} + {@link AutoTaskOrder} over the same engine read,
 * {@code Char.findTaskOrder(int)}.
 *
 * <ul>
 *   <li>{@link #count} is the order's count when present, {@code 0} when absent.</li>
 *   <li>{@link #present} is {@code findTaskOrder(id) != null} — distinct from
 *       {@code count > 0} (an absent order and a present order with count 0 both read
 *       {@code count == 0}).</li>
 *   <li>{@link #copy} fills the bundle from the order; an absent order yields zero counts
 *       and the {@code killId=-1}/{@code mapId=-1} "no current order" sentinel.</li>
 * </ul>
 */
public final class LiveAutoTaskOrder implements AutoQuest, AutoTaskOrder {

    @Override
    public int count(int kind) {
        // An absent order and an order with count 0 both give 0; use present to tell them apart.
        TaskOrder o = Char.findTaskOrder(kind);
        return o == null ? 0 : o.count;
    }

    @Override
    public boolean present(int taskId) {
        // Separates an absent order from a present order whose count is 0.
        return Char.findTaskOrder(taskId) != null;
    }

    @Override
    public void copy(int taskId, TaskOrderInfo out) {
        TaskOrder o = Char.findTaskOrder(taskId);
        if (o == null) {
            // no current order: zero counts, -1 ids.
            out.count = 0; out.maxCount = 0; out.killId = -1; out.mapId = -1;
            return;
        }
        // Copies the order's fields as they stand; the -1 sentinel is used only when the order is
        // absent.
        out.count = o.count; out.maxCount = o.maxCount;
        out.killId = o.killId; out.mapId = o.mapId;
    }
}
