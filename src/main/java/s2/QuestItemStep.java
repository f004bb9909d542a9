/*
 * Runs one item row of a quest step as a polled state machine that wears, takes off or upgrades
 * the item in the row's body slot. enter reads the row's action, slot and credit flag and opens a
 * 30 s row window. The caller then calls tick repeatedly: tick either polls the single outstanding
 * request, tracked by waitKind and requestDeadline, or sends the next request, at most once every
 * 500 ms. Upgrades go through the panel, which stages stones and later settles, unstages or
 * abandons them; leave, which enter also calls first, resolves that panel state. When a row
 * blocks, reasonText reports the reason together with the attempt, candidate, percent and stone
 * counters.
 */
package s2;

/**
 * Bounded executor for one task-item row: wears, takes off or upgrades the
 * item in the row's body slot, with a fixed number of attempts, a per-request
 * wait and a window for the whole row.
 */
public final class QuestItemStep {

    /**
     * Status codes returned by enter and tick; RUNNING means tick should be called again.
     */
    public static final int RUNNING = 0;
    public static final int TASK_CHANGED = 1;
    public static final int STEP_DONE = 2;
    public static final int BLOCKED = 3;
    public static final int CANCELLED = 4;

    /**
     * Each reason code indexes REASON_TEXT, so the order of these constants must match the order
     * of the messages there.
     */
    public static final int REASON_NONE = 0;
    public static final int REASON_INVALID_ENTRY = 1;
    public static final int REASON_NO_RUN = 2;
    public static final int REASON_NO_CANDIDATE = 3;
    public static final int REASON_AMBIGUOUS = 4;
    public static final int REASON_NOT_ENOUGH_STONES = 5;
    public static final int REASON_STONE_OVERSHOOT = 6;
    public static final int REASON_NOT_ENOUGH_COINS = 7;
    public static final int REASON_BAG_FULL = 8;
    public static final int REASON_PANEL_BUSY = 9;
    public static final int REASON_PANEL_TAKEN = 10;
    public static final int REASON_COST_TABLE = 11;
    public static final int REASON_REQUEST_UNANSWERED = 12;
    public static final int REASON_ATTEMPTS_EXHAUSTED = 13;
    public static final int REASON_ROW_EXPIRED = 14;
    public static final int REASON_PANEL_ABANDONED = 15;

    /**
     * One message per reason code, in code order; entry 0 is also what reasonText shows for an
     * out-of-range code.
     */
    private static final String[] REASON_TEXT = {
            "bước trang bị bị huỷ",
            "bước trang bị không có hồ sơ đã bật",
            "bước trang bị không còn lượt chạy hợp lệ",
            "không có vật phẩm hợp lệ ở ô trang bị của bước này",
            "nhiều vật phẩm cùng ô trang bị, không xác định được món cần dùng",
            "không đủ đá nâng cấp",
            "viên đá rẻ nhất đã vượt quá tỉ lệ cho phép, không nâng cấp để tránh phí đá",
            "không đủ xu/yên để nâng cấp",
            "hành trang đã đầy, không thể tháo trang bị",
            "bảng nâng cấp đang giữ vật phẩm khác",
            "bảng nâng cấp bị thay đổi khi đang chờ kết quả, không thể đối soát",
            "chưa đọc được bảng chi phí nâng cấp từ server",
            "server không phản hồi yêu cầu trang bị sau 15 giây",
            "đã dùng hết số lượt cho phép",
            "nhiệm vụ không ghi nhận bước trang bị sau 30 giây",
            "lần nâng cấp trước bị bỏ dở vẫn chưa có kết quả, chưa thể nâng cấp tiếp"
    };

    /**
     * Bounds each single request; pollRequest uses whichever comes first, this wait or the row
     * deadline.
     */
    private static final long REQUEST_WAIT_MS = 15000L;
    private static final long ROW_WINDOW_MS = 30000L;
    private static final long ACTION_INTERVAL_MS = 500L;
    /**
     * After an upgrade result arrives, the next action waits 1.5 s instead of the usual 0.5 s.
     */
    private static final long ACK_SETTLE_MS = 1500L;
    private static final int UPGRADE_ATTEMPTS = 3;
    private static final int SWAP_ATTEMPTS = 2;
    /**
     * A template gender with this value matches characters of either gender in isCandidate.
     */
    private static final int GENDER_ANY = 2;
    /**
     * An upgrade candidate needs a template level of at least 10 and a template type below 10.
     */
    private static final int UPGRADE_MIN_LEVEL = 10;
    private static final int UPGRADE_MAX_TYPE = 10;

    /**
     * Kind of the outstanding request; only WAIT_NONE lets tick send a new one.
     */
    private static final int WAIT_NONE = 0;
    private static final int WAIT_UNEQUIP = 1;
    private static final int WAIT_EQUIP = 2;
    private static final int WAIT_UPGRADE = 3;

    private final QuestUpgradePanel panel = new QuestUpgradePanel();
    /**
     * One-element out parameter for countCandidates; it is cleared after every selection so it
     * holds no item between calls.
     */
    private final Item[] picked = new Item[1];

    private boolean running = false;
    private int reason = REASON_NONE;
    private int action = -1;
    private int bodySlot = -1;
    /**
     * When set, tick ignores whether the slot already looks right and keeps acting until the task
     * id or step index changes.
     */
    private boolean credited = false;
    /**
     * Task id and step index recorded by enter; tick compares them with the current ones to detect
     * quest progress. leave keeps them, so reasonText can still show them, and only resetRun
     * clears them.
     */
    private int keyTaskId = -1;
    private int keyTaskIndex = -1;
    private Item target;
    /**
     * Set when an upgrade had to take the target off; together with restoreSent it limits
     * re-wearing to a single request.
     */
    private boolean targetWasWorn = false;
    private boolean restoreSent = false;
    /**
     * Set once a wear or take-off is acknowledged; sendNext then sends nothing more, so the row
     * ends by a key change or by expiry.
     */
    private boolean swapAcked = false;
    private int candidates = 0;
    private int attempts = 0;
    private int maxAttempts = 0;
    private int lastPercent = -1;
    private int stonesUsed = 0;
    private long rowDeadline = 0L;
    private long requestDeadline = 0L;
    private long nextActionTime = 0L;
    private int waitKind = WAIT_NONE;
    private Item pendingUnequip;
    /**
     * Item removed by a take-off row. leave keeps it, and later wear rows skip it until resetRun,
     * so they do not put it straight back on.
     */
    private Item runUnequipped;

    /**
     * Starts a row after clearing the previous one. The key is recorded even when the row is
     * rejected, so the block message can show it. A negative task id or a disabled row blocks at
     * once; otherwise nextActionTime = now lets the first tick send immediately.
     */
    public int enter(long now, int taskId, int stepIndex, int row) {
        leave();
        keyTaskId = taskId;
        keyTaskIndex = stepIndex;
        if (taskId < 0 || !TaskTransitionTable.isItemRowEnabled(row)) {
            reason = REASON_INVALID_ENTRY;
            return BLOCKED;
        }
        running = true;
        action = TaskTransitionTable.itemAction(row);
        bodySlot = TaskTransitionTable.itemBodySlot(row);
        credited = TaskTransitionTable.isItemStepCredited(row);
        maxAttempts = attemptLimit(action);
        rowDeadline = now + ROW_WINDOW_MS;
        nextActionTime = now;
        reason = REASON_NONE;
        return RUNNING;
    }

    // Actions: 0 = wear, 1 = take off, 2 = upgrade.
    static int attemptLimit(int action) {
        return action == 2
                ? UPGRADE_ATTEMPTS : SWAP_ATTEMPTS;
    }

    /**
     * Cancels when no row runs or when the character's bag or body array is missing. A pending
     * request is polled first, and tick returns while it is still outstanding, so a key change is
     * noticed only after the request is answered or times out.
     */
    public int tick(long now, Char myChar, Task task, int taskId,
                    int stepIndex) {
        if (!running) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        if (myChar == null || myChar.inv == null
                || myChar.inv.arrItemBag == null
                || myChar.arrItemBody == null) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        if (waitKind != WAIT_NONE) {
            int pending = pollRequest(now, myChar);
            if (pending != RUNNING) return pending;
            // pollRequest may have cleared the wait in this call; if it has not, nothing more
            // happens this tick.
            if (waitKind != WAIT_NONE) return RUNNING;
        }

        boolean keyMoved = taskId != keyTaskId
                || stepIndex != keyTaskIndex;
        // Example: for an uncredited take-off row, once the slot is empty objectiveMet is true and
        // tick falls through to STEP_DONE before the key moves. objectiveMet is always false for
        // upgrades, so an upgrade row ends only when the key changes.
        if (!keyMoved && (credited || !objectiveMet(myChar))) {
            if (now >= rowDeadline) {
                reason = REASON_ROW_EXPIRED;
                return blockRestoring(myChar);
            }
            if (now < nextActionTime) return RUNNING;
            nextActionTime = now + ACTION_INTERVAL_MS;
            return sendNext(now, myChar);
        }
        // Put an item that was taken off for the upgrade back on.
        if (restorePending(myChar)) {
            restoreSent = true;
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return keyMoved ? TASK_CHANGED : STEP_DONE;
    }

    /**
     * The limit is the earlier deadline. For example, a request sent 25 s into the 30 s row gets 5
     * s rather than 15.
     */
    private int pollRequest(long now, Char myChar) {
        long limit = requestDeadline < rowDeadline
                ? requestDeadline : rowDeadline;
        if (waitKind == WAIT_UPGRADE) {
            // 1 = upgrade result arrived, 2 = panel no longer holds the target.
            int seen = panel.observe(target);
            if (seen == 2) {
                panel.abandon();
                waitKind = WAIT_NONE;
                reason = REASON_PANEL_TAKEN;
                return BLOCKED;
            }
            if (seen == 1) {
                // Stones are counted from the panel before settle releases them.
                stonesUsed += panel.stoneCount();
                panel.settle(myChar.inv.arrItemBag);
                waitKind = WAIT_NONE;
                requestDeadline = 0L;
                nextActionTime = now + ACK_SETTLE_MS;
                return RUNNING;
            }
            if (now >= limit) {
                panel.abandon();
                QuestUpgradePanel.clearWaitDialog();
                waitKind = WAIT_NONE;
                reason = REASON_REQUEST_UNANSWERED;
                return BLOCKED;
            }
            return RUNNING;
        }

        // Wear and take-off are confirmed by the body slot itself: empty after a take-off, holding
        // the target after a wear.
        if (swapAckObserved(myChar)) {
            if (waitKind == WAIT_UNEQUIP && action == 1) {
                // Only a take-off row records the removed item; the take-off that comes before an
                // upgrade leaves runUnequipped untouched.
                runUnequipped = pendingUnequip;
            }
            pendingUnequip = null;
            waitKind = WAIT_NONE;
            requestDeadline = 0L;
            // An upgrade row keeps sending after its swap because the take-off only prepares the
            // upgrade; other rows stop here.
            if (action != 2) swapAcked = true;
            return RUNNING;
        }
        if (now >= limit) {
            waitKind = WAIT_NONE;
            reason = REASON_REQUEST_UNANSWERED;
            return BLOCKED;
        }
        return RUNNING;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Resolves panel state before resetting. A pending upgrade is settled if its result has
     * arrived and abandoned otherwise. A staged but unsent upgrade is unstaged back into the bag,
     * or abandoned when there is no bag. An earlier abandoned upgrade is reconciled. The key,
     * reason and runUnequipped survive the reset.
     */
    public void leave() {
        if (waitKind == WAIT_UPGRADE || panel.isStaged()
                || panel.isAwaitingAbandoned()) {
            Char myChar = Char.peekMyChar();
            Item[] bag = myChar != null && myChar.inv != null
                    ? myChar.inv.arrItemBag : null;
            if (waitKind == WAIT_UPGRADE) {
                if (bag != null
                        && panel.observe(target) == 1) {
                    stonesUsed += panel.stoneCount();
                    panel.settle(bag);
                } else {
                    panel.abandon();
                }
                QuestUpgradePanel.clearWaitDialog();
            } else if (panel.isStaged()) {
                if (bag != null) panel.unstage(bag);
                else panel.abandon();
            } else if (bag != null) {
                panel.reconcile(bag);
            }
        }
        running = false;
        action = -1;
        bodySlot = -1;
        credited = false;
        target = null;
        targetWasWorn = false;
        restoreSent = false;
        swapAcked = false;
        candidates = 0;
        attempts = 0;
        lastPercent = -1;
        stonesUsed = 0;
        rowDeadline = 0L;
        requestDeadline = 0L;
        nextActionTime = 0L;
        waitKind = WAIT_NONE;
        pendingUnequip = null;
    }

    /**
     * Also forgets what persists across rows: the item taken off and the task key.
     */
    public void resetRun() {
        leave();
        runUnequipped = null;
        keyTaskId = -1;
        keyTaskIndex = -1;
        reason = REASON_NONE;
    }

    /**
     * Pushes every set deadline forward by the length of a pause. Zero means unset and stays zero;
     * for example, a 4000 ms pause moves a row deadline from 30000 to 34000.
     */
    public void shiftDeadline(long deltaMs) {
        if (!running || deltaMs <= 0L) return;
        if (rowDeadline != 0L) rowDeadline += deltaMs;
        if (requestDeadline != 0L) requestDeadline += deltaMs;
        if (nextActionTime != 0L) nextActionTime += deltaMs;
    }

    /**
     * Returns a pause message, or null if the row may continue. While a request is pending, it
     * polls that request, which can settle or abandon the panel, and reports only a non-RUNNING
     * result; with no usable character it returns null without polling.
     */
    public String pauseIfExpired(long now) {
        if (!running) return null;
        if (waitKind != WAIT_NONE) {
            Char myChar = Char.peekMyChar();
            if (myChar == null || myChar.inv == null
                    || myChar.inv.arrItemBag == null
                    || myChar.arrItemBody == null) return null;
            return pollRequest(now, myChar) == RUNNING
                    ? null : reasonText();
        }
        if (now >= rowDeadline) {
            reason = REASON_ROW_EXPIRED;
            return reasonText();
        }
        return null;
    }

    /**
     * The attempt limit is checked before any request is sent. A take-off works on the slot
     * directly, a wear counts an attempt and uses the selected bag item, and an upgrade goes
     * through sendUpgrade.
     */
    private int sendNext(long now, Char myChar) {
        if (swapAcked) return RUNNING;
        if (attempts >= maxAttempts) {
            reason = REASON_ATTEMPTS_EXHAUSTED;
            return blockRestoring(myChar);
        }
        if (action == 1) {
            return sendUnequip(now, myChar);
        }
        // The target is chosen once per row and then reused for later attempts.
        if (!selectTarget(myChar)) return BLOCKED;
        if (action == 0) {
            attempts++;
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return sendUpgrade(now, myChar);
    }

    /**
     * Needs an item in the slot and a free bag slot; the worn item is remembered so that its
     * acknowledgement can store it in runUnequipped.
     */
    private int sendUnequip(long now, Char myChar) {
        Item worn = bodyItem(myChar);
        if (worn == null) {
            reason = REASON_NO_CANDIDATE;
            return BLOCKED;
        }
        if (Char.freeBagSlots() <= 0) {
            reason = REASON_BAG_FULL;
            return BLOCKED;
        }
        pendingUnequip = worn;
        attempts++;
        return send(now, WAIT_UNEQUIP, bodySlot);
    }

    /**
     * Works in two phases: a worn target is taken off first without counting an attempt, and a
     * later tick stages and sends the upgrade from the bag.
     */
    private int sendUpgrade(long now, Char myChar) {
        // A worn target is taken off first and put back on afterwards.
        if (bodyItem(myChar) == target) {
            if (Char.freeBagSlots() <= 0) {
                reason = REASON_BAG_FULL;
                return BLOCKED;
            }
            targetWasWorn = true;
            return send(now, WAIT_UNEQUIP, bodySlot);
        }
        // A need of zero or less, a negative coin cost or a missing stone table means the costs
        // are unknown, and the row blocks.
        int need = QuestUpgradePanel.tableValue(target,
                GameScr.stoneCostTableFirst, GameScr.stoneCostTableSecond, GameScr.stoneCostTableThird);
        int coin = QuestUpgradePanel.tableValue(target,
                GameScr.coinCostTableFirst, GameScr.coinCostTableSecond, GameScr.coinCostTableThird);
        if (need <= 0 || coin < 0 || GameScr.upgradeStoneTable == null) {
            reason = REASON_COST_TABLE;
            return blockRestoring(myChar);
        }
        // The balances are added as a long, so two large values cannot wrap before the comparison.
        if (coin > (long) myChar.inv.xu + myChar.inv.yen) {
            reason = REASON_NOT_ENOUGH_COINS;
            return blockRestoring(myChar);
        }
        // A result of 0 means staged; any other value is mapped by stageReason. The percent is
        // kept even on failure so reasonText can show it.
        int staged = panel.stage(myChar.inv.arrItemBag, target, need,
                GameScr.upgradeStoneTable);
        lastPercent = panel.percent();
        if (staged != 0) {
            reason = stageReason(staged);
            return blockRestoring(myChar);
        }
        // An attempt counts only once the panel is staged and the request is actually sent.
        attempts++;
        waitKind = WAIT_UPGRADE;
        requestDeadline = now + REQUEST_WAIT_MS;
        ItemRequests.upgradeItem(Session_ME.getInstance(), target,
                panel.slots(), false);
        return RUNNING;
    }

    // A target taken off the body for this upgrade is worn again before blocking.
    private int blockRestoring(Char myChar) {
        // The restore is sent without setting waitKind, so no acknowledgement is awaited before
        // returning BLOCKED.
        if (restorePending(myChar)) {
            restoreSent = true;
            ItemRequests.useItem(Session_ME.getInstance(), target.indexUI);
        }
        return BLOCKED;
    }

    // Maps a non-zero staging result of the upgrade panel to a reason code.
    private static int stageReason(int staged) {
        if (staged == 2) {
            return REASON_NOT_ENOUGH_STONES;
        }
        if (staged == 3) {
            return REASON_STONE_OVERSHOOT;
        }
        if (staged == 4) {
            return REASON_PANEL_ABANDONED;
        }
        // 5 maps to an invalid entry, and any other non-zero value maps to a busy panel.
        return staged == 5
                ? REASON_INVALID_ENTRY : REASON_PANEL_BUSY;
    }

    /**
     * Arms the wait and its deadline, then sends. A take-off addresses the body slot, and a wear
     * addresses the item's bag index.
     */
    private int send(long now, int kind, int index) {
        waitKind = kind;
        requestDeadline = now + REQUEST_WAIT_MS;
        if (kind == WAIT_UNEQUIP) {
            ItemRequests.itemBodyToBag(Session_ME.getInstance(), index);
        } else {
            ItemRequests.useItem(Session_ME.getInstance(), index);
        }
        return RUNNING;
    }

    private boolean swapAckObserved(Char myChar) {
        if (waitKind == WAIT_UNEQUIP) return bodyItem(myChar) == null;
        return target != null && bodyItem(myChar) == target;
    }

    /**
     * A wear counts as done when any item fills the slot, not necessarily the selected one; an
     * upgrade never counts as done here.
     */
    private boolean objectiveMet(Char myChar) {
        if (action == 1) {
            return bodyItem(myChar) == null;
        }
        return action == 0
                && bodyItem(myChar) != null;
    }

    /**
     * True only after an upgrade took the target off, while no restore has been sent, no request
     * is pending and the target is not already worn.
     */
    private boolean restorePending(Char myChar) {
        return targetWasWorn && !restoreSent && target != null
                && waitKind == WAIT_NONE && bodyItem(myChar) != target;
    }

    /**
     * Only upgrades also consider the worn item; zero candidates or more than one sets the
     * matching reason and returns false.
     */
    private boolean selectTarget(Char myChar) {
        if (target != null) return true;
        boolean upgrade = action == 2;
        candidates = countCandidates(myChar.inv.arrItemBag,
                upgrade ? myChar.arrItemBody : null, bodySlot,
                myChar.clevel, myChar.cgender, upgrade,
                runUnequipped, picked);
        if (candidates != 1) {
            reason = candidates == 0
                    ? REASON_NO_CANDIDATE : REASON_AMBIGUOUS;
            picked[0] = null;
            return false;
        }
        target = picked[0];
        picked[0] = null;
        return true;
    }

    /**
     * Holds the highest-level bag candidate while counting. Several candidates
     * collapse to one only when a single item has the highest level, or when
     * all of them at that level are the wooden sword template; among wooden
     * swords the one with more options wins.
     */
    private static final Item[] best = new Item[1];
    private static final int WOODEN_SWORD_TEMPLATE_ID = 194;

    /**
     * Returns the number of candidates, with the chosen one in out[0]. Example for a wear row: bag
     * candidates at levels 5 and 10 collapse to the level 10 item and return 1. Two non-sword
     * candidates at level 10 return the full count, so the row is ambiguous. For an upgrade, a bag
     * candidate plus the worn item gives 2, because no collapsing is done.
     */
    static int countCandidates(Item[] bag, Item[] body, int slot,
                               int clevel, int cgender, boolean upgrade,
                               Item excluded, Item[] out) {
        out[0] = null;
        int count = 0;
        int bestLevel = -1;
        int atBest = 0;
        boolean allBestWoodenSword = false;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (isCandidate(bag[i], slot, clevel, cgender, upgrade, excluded)) {
                count++;
                out[0] = bag[i];
                int lv = bag[i].template.level;
                if (lv > bestLevel) {
                    bestLevel = lv; atBest = 1; best[0] = bag[i];
                    // A new highest level restarts the wooden sword check from this item alone.
                    allBestWoodenSword = bag[i].template.id == WOODEN_SWORD_TEMPLATE_ID;
                } else if (lv == bestLevel) {
                    atBest++;
                    if (bag[i].template.id != WOODEN_SWORD_TEMPLATE_ID) {
                        allBestWoodenSword = false;
                    } else if (optionScore(bag[i]) > optionScore(best[0])) {
                        best[0] = bag[i];
                    }
                }
            }
        }
        // The worn item is counted, and it replaces out[0], but it never takes part in the
        // highest-level choice.
        Item worn = body != null && slot >= 0 && slot < body.length
                ? body[slot] : null;
        if (isCandidate(worn, slot, clevel, cgender, upgrade, excluded)) {
            count++;
            out[0] = worn;
        }
        if (!upgrade && count > 1 && (atBest == 1 || allBestWoodenSword)) {
            out[0] = best[0];
            count = 1;
        }
        // best is a static shared by all calls, so it is cleared in order not to hold an item
        // between them.
        best[0] = null;
        return count;
    }

    private static int optionScore(Item item) {
        return item == null || item.options == null ? 0 : item.options.size();
    }

    /**
     * The slot is compared with the template type. The excluded item is skipped only outside
     * upgrades, and the template level must not exceed the character level. Upgrades also need an
     * item still below its maximum upgrade.
     */
    static boolean isCandidate(Item item, int slot, int clevel,
                               int cgender, boolean upgrade, Item excluded) {
        if (item == null || item.template == null
                || item.template.type != slot
                || (!upgrade && item == excluded)) return false;
        if (item.template.level > clevel) return false;
        if (item.template.gender != GENDER_ANY
                && item.template.gender != cgender) return false;
        if (upgrade) {
            return item.template.level >= UPGRADE_MIN_LEVEL
                    && item.template.type < UPGRADE_MAX_TYPE
                    && item.upgrade < item.getUpMax();
        }
        return true;
    }

    /**
     * Returns null when the slot is out of range, such as -1 after leave.
     */
    private Item bodyItem(Char myChar) {
        Item[] body = myChar.arrItemBody;
        return body != null && bodySlot >= 0 && bodySlot < body.length
                ? body[bodySlot] : null;
    }

    /**
     * Status line for the start of a row, naming the action read from the row.
     */
    public static String enteredText(int taskId, int stepIndex, int row) {
        return "[NV 1-20] Bắt đầu thao tác trang bị nhiệm vụ (NV " + taskId
                + ", bước " + stepIndex + ", "
                + actionName(TaskTransitionTable.itemAction(row)) + ").";
    }

    public static String finishedText(int taskId, int stepIndex) {
        return "[NV 1-20] Kết thúc bước trang bị, đọc lại trạng thái nhiệm vụ (NV "
                + taskId + ", bước " + stepIndex + ").";
    }

    public static String failedText(int taskId, int stepIndex) {
        return "Tạm dừng: lỗi khi thao tác trang bị nhiệm vụ (NV " + taskId
                + ", bước " + stepIndex + ").";
    }

    private static String actionName(int action) {
        if (action == 0) return "mặc trang bị";
        if (action == 1) return "tháo trang bị";
        return action == 2
                ? "nâng cấp trang bị" : "không rõ";
    }

    /**
     * Reads the current counters, so it must be called before leave resets the action, slot,
     * attempt, candidate, percent and stone fields. An out-of-range reason falls back to message
     * 0.
     */
    public String reasonText() {
        int code = reason >= 0 && reason < REASON_TEXT.length
                ? reason : REASON_NONE;
        return "Tạm dừng: " + REASON_TEXT[code]
                + " (hồ sơ item-2026-09-22a"
                + ", NV " + keyTaskId + ", bước " + keyTaskIndex
                + ", " + actionName(action)
                + ", ô " + bodySlot + ", lần " + attempts
                + "/" + maxAttempts + ", ứng viên " + candidates
                + ", tỉ lệ " + lastPercent + "%"
                + ", đá " + stonesUsed + ").";
    }
}
