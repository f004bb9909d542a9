package s1;

/**
 * The item upgrade panel as the quest automation uses it: staging, cost tables, results.
 *
 * <p>{@link #stage} picks upgrade stones from the bag whose value reaches what the target's next
 * level needs and takes them out of the bag into the panel's slots, which the upgrade request
 * sends. The answer is a new bag from the server: {@link #observe} sees it and {@link #settle}
 * closes the panel on it (the stones are spent). A staged panel that is never sent goes back into
 * the bag with {@link #unstage}; one whose answer is given up on is {@link #abandon}ed and kept
 * as awaiting until a later bag arrives ({@link #reconcile}).
 */
public class QuestUpgradePanel {
    /** Item type of the upgrade stones. */
    private static final int TYPE_STONE = 26;
    /** The panel's material slots, as the upgrade panel has. */
    private static final int SLOTS = 18;
    /** A stage over this percentage of the need wastes stones and is refused. */
    private static final int MAX_PERCENT = 250;

    /**
     * The panel's three states. STAGED and AWAITING_ABANDONED both mean the stones are out of the
     * bag and the server has not yet answered with a new bag.
     */
    private static final int IDLE = 0;
    private static final int STAGED = 1;
    private static final int AWAITING_ABANDONED = 2;

    private int state = IDLE;
    private final Item[] slots = new Item[SLOTS];
    /** The bag slot each staged stone came from. */
    private final int[] from = new int[SLOTS];
    private int stones;
    private int percent;
    /** The bag array the stage was made from; a different one is the server's answer. */
    private Item[] stagedBag;
    private int stagedUpgrade;

    /** Closes the game's wait dialog, if one is up, and the small wait box. */
    public static void clearWaitDialog() {
        if (GameCanvas.currentDialog == GameCanvas.msgdlg && GameCanvas.msgdlg.isWait) {
            GameCanvas.endDialog();
        }
        InfoDlg.hide();
    }

    /**
     * The value for the target's current upgrade level from the table of its kind: {@code co} for
     * clothes, {@code cp} for adornments, {@code cq} for weapons; -1 when there is none.
     */
    public static int tableValue(Item target, int[] co, int[] cp, int[] cq) {
        if (target == null) {
            return -1;
        }
        // Clothes are tested first, then adornments, then weapons. An item of none of these kinds
        // has no table.
        int[] table = target.isTypeClothe() ? co : target.isTypeAdorn() ? cp : target.isTypeWeapon() ? cq : null;
        // An upgrade level outside the table also gives -1. So level 5 with a 5-entry table gives
        // -1, not an exception.
        return table == null || target.upgrade < 0 || target.upgrade >= table.length ? -1 : table[target.upgrade];
    }

    /** Gives up on the answer; staged stones stay out of the bag until the server's next bag. */
    public void abandon() {
        // Only a staged panel moves to awaiting. An idle one just has its slots emptied.
        if (state == STAGED) {
            state = AWAITING_ABANDONED;
        }
        // The bag entries the stones came from stay null. Only a later bag from the server fills
        // them again.
        clearSlots();
    }

    public boolean isAwaitingAbandoned() {
        return state == AWAITING_ABANDONED;
    }

    public boolean isStaged() {
        return state == STAGED;
    }

    /**
     * 0 while the answer to the staged upgrade is still out, 1 when it came (the server sent a new
     * bag, or the target's level changed), 2 when the player's own upgrade panel took over.
     */
    public int observe(Item target) {
        if (state != STAGED) {
            return 0;
        }
        // This is checked before the bag, so an open player panel reports 2 even if a new bag has
        // also come.
        if (GameScr.isPaintUpGrade) {
            return 2;
        }
        Char me = Char.peekMyChar();
        Item[] bag = me == null || me.inv == null ? null : me.inv.arrItemBag;
        // The bags are compared by reference, not by content. With no character or no bag this
        // reads null, which never equals the staged bag, so it counts as an answer.
        return bag != stagedBag || target != null && target.upgrade != stagedUpgrade ? 1 : 0;
    }

    /** The upgrade percentage of the last stage. */
    public int percent() {
        return percent;
    }

    /** An abandoned panel is over once a bag other than the staged one has come. */
    public void reconcile(Item[] bag) {
        // Compared by reference: the same array coming back does not end the wait.
        if (state == AWAITING_ABANDONED && bag != stagedBag) {
            state = IDLE;
            stagedBag = null;
        }
    }

    /** The answer came: the stones are spent and the panel is free. */
    public void settle(Item[] bag) {
        // This frees the panel from any state, not only STAGED.
        state = IDLE;
        stagedBag = null;
        clearSlots();
    }

    /** The staged stones, in the panel's slots. */
    public Item[] slots() {
        return slots;
    }

    /**
     * Stages stones of {@code arrItemBag} (each worth {@code cn[template id]}) for {@code target},
     * which needs {@code need}: the smallest stone that reaches what is missing without passing
     * {@code MAX_PERCENT} of the need, else the largest that does not reach it, until the need is
     * reached. 0 on success;
     * 1 the panel is busy (staged, or the player's own upgrade panel is open), 2 the bag's stones
     * do not reach the need, 3 the smallest reaching set overshoots it, 4 an abandoned answer is
     * still out, 5 a bad entry (no target in the bag, no need or values).
     */
    public int stage(Item[] arrItemBag, Item target, int need, int[] cn) {
        // Checked before busy, so an abandoned panel reports 4 even while the player's panel is
        // open.
        if (state == AWAITING_ABANDONED) {
            return 4;
        }
        if (state == STAGED || GameScr.isPaintUpGrade) {
            return 1;
        }
        // The target must be in this bag by reference, not merely an equal item.
        if (arrItemBag == null || target == null || need <= 0 || cn == null || indexOf(arrItemBag, target) < 0) {
            return 5;
        }
        clearSlots();
        boolean[] used = new boolean[arrItemBag.length];
        int total = 0;
        // The most that may be staged, for example need 40 gives room 100.
        int room = need * MAX_PERCENT / 100;
        // The loop stops at 18 stones even if the need is not yet reached.
        while (total < need && stones < SLOTS) {
            int best = -1;
            for (int i = 0; i < arrItemBag.length; i++) {
                int v = value(arrItemBag[i], cn);
                // `used` keeps a bag slot from being picked twice. Non-stones and stones worth 0
                // are never picked.
                if (!used[i] && v > 0 && (best < 0 || better(v, value(arrItemBag[best], cn), need - total, room - total))) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            used[best] = true;
            slots[stones] = arrItemBag[best];
            from[stones] = best;
            stones++;
            total += value(arrItemBag[best], cn);
        }
        // Integer percentage, for example total 55 of need 40 gives 137.
        percent = total * 100 / need;
        if (total < need) {
            clearSlots();
            return 2;
        }
        // This happens when only stones that overshoot are left. For example, need 40 and one
        // stone worth 120 gives 300, over 250.
        if (percent > MAX_PERCENT) {
            clearSlots();
            return 3;
        }
        // The bag is only changed once the stage succeeds, so every refusal leaves it untouched.
        for (int i = 0; i < stones; i++) {
            arrItemBag[from[i]] = null;
        }
        state = STAGED;
        stagedBag = arrItemBag;
        // A later level different from this one counts as the answer in observe.
        stagedUpgrade = target.upgrade;
        return 0;
    }

    /** How many stones the panel holds. */
    public int stoneCount() {
        return stones;
    }

    /** Puts the staged stones back into their bag slots and frees the panel. */
    public void unstage(Item[] bag) {
        if (state != STAGED) {
            return;
        }
        for (int i = 0; i < stones; i++) {
            // A slot the bag has filled again, or one past the end of a shorter bag, keeps its
            // content. That stone is not put back.
            if (from[i] < bag.length && bag[from[i]] == null) {
                bag[from[i]] = slots[i];
            }
        }
        state = IDLE;
        stagedBag = null;
        clearSlots();
    }

    private static int value(Item item, int[] cn) {
        // 0 for an empty slot, a non-stone, or a template id outside cn.
        return item != null && item.template != null && item.template.type == TYPE_STONE && item.template.id >= 0
                && item.template.id < cn.length ? cn[item.template.id] : 0;
    }

    /**
     * Whether a stone worth {@code v} is a better next pick than one worth {@code old} while
     * {@code missing} is still needed and {@code room} may still be added: a stone that finishes
     * within the room beats one that only helps, which beats one that overshoots; the smaller of
     * two that finish or overshoot, the larger of two that help.
     */
    private static boolean better(int v, int old, int missing, int room) {
        int rank = rank(v, missing, room);
        int oldRank = rank(old, missing, room);
        if (rank != oldRank) {
            return rank > oldRank;
        }
        // For example, with 30 missing and room 70, stones 10, 40 and 80 rank 1, 2 and 0, so 40 is
        // picked. Among finishers or overshooters the smaller wins; among helpers the larger wins.
        return rank == 1 ? v > old : v < old;
    }

    private static int rank(int v, int missing, int room) {
        // Rank 2 finishes within the room, rank 1 only helps, rank 0 overshoots the room.
        return v >= missing && v <= room ? 2 : v < missing ? 1 : 0;
    }

    private static int indexOf(Item[] bag, Item item) {
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == item) {
                return i;
            }
        }
        return -1;
    }

    private void clearSlots() {
        // `from` is not cleared. Entries at and after `stones` are simply not read.
        java.util.Arrays.fill(slots, null);
        stones = 0;
    }
}
