package s3;

/**
 * Drives one item step of a quest (NV 1-20): wearing, taking off or upgrading
 * the item of a given body slot. Wear and unequip requests get no answer
 * packet, so their success is observed in the body slot; an upgrade is
 * staged in the upgrade panel and settled from its result. Every request
 * has its own time limit, and the whole row has one as well.
 */
public final class QuestItemStep {

    // Return codes of tick() (anything but RUNNING ends the subflow).
    public static final int RUNNING = 0;       // in flight, keep driving
    public static final int TASK_CHANGED = 1;  // task or step differs from the entered one
    public static final int STEP_DONE = 2;     // the row's objective is met
    public static final int BLOCKED = 3;       // pause with reasonText()
    public static final int CANCELLED = 4;     // not running, or no character data

    // Block reasons, indexes into REASON_TEXT.
    public static final int REASON_NONE = 0;
    public static final int REASON_INVALID_ENTRY = 1;    // refused enter()
    public static final int REASON_NO_RUN = 2;           // not running / character data missing
    public static final int REASON_NO_CANDIDATE = 3;     // no fitting item
    public static final int REASON_AMBIGUOUS = 4;        // more than one fitting item
    public static final int REASON_NOT_ENOUGH_STONES = 5;
    public static final int REASON_STONE_OVERSHOOT = 6;  // cheapest stone exceeds the allowed rate
    public static final int REASON_NOT_ENOUGH_COINS = 7;
    public static final int REASON_BAG_FULL = 8;         // unequip needs a free slot
    public static final int REASON_PANEL_BUSY = 9;       // panel holds another item
    public static final int REASON_PANEL_TAKEN = 10;     // panel changed while waiting
    public static final int REASON_COST_TABLE = 11;      // upgrade cost tables not read
    public static final int REASON_REQUEST_UNANSWERED = 12; // no answer within the request window
    public static final int REASON_ATTEMPTS_EXHAUSTED = 13; // attempt budget used up
    public static final int REASON_ROW_EXPIRED = 14;     // row window passed
    public static final int REASON_PANEL_ABANDONED = 15; // an abandoned upgrade has no result yet

    /**
     * Order must match the REASON_ codes, since reasonText() indexes this array by code; entry 0
     * is also shown for any out-of-range code.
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
            "lần nâng cấp trước bị bỏ dở vẫn chưa có kết quả, chưa thể nâng cấp tiếp"};

    private static final long REQUEST_WAIT_MS = 15000L;   // wait for a request's answer
    private static final long ROW_WINDOW_MS = 30000L;     // row time limit from enter()
    private static final long ACTION_INTERVAL_MS = 500L;  // spacing between actions
    private static final long ACK_SETTLE_MS = 1500L;      // pause after an upgrade result

    private static final int UPGRADE_ATTEMPTS = 3;  // attempts for an upgrade row
    private static final int SWAP_ATTEMPTS = 2;     // attempts for wear/unequip rows

    // Candidate rules: gender 2 fits any character; upgrades need an item
    // level of at least 10, a type below 10 and room for another upgrade.
    private static final int GENDER_ANY = 2;
    private static final int UPGRADE_MIN_LEVEL = 10;
    private static final int UPGRADE_MAX_TYPE = 10;

    // Request being waited for (1=unequip, 2=wear, 3=upgrade).
    private static final int WAIT_NONE = 0;
    private static final int WAIT_UNEQUIP = 1;
    private static final int WAIT_EQUIP = 2;
    private static final int WAIT_UPGRADE = 3;

    // Stages stones in the upgrade panel and settles its results.
    private final QuestUpgradePanel panel = new QuestUpgradePanel();
    /**
     * Scratch array reused on every selection and nulled right after, so no item reference
     * outlives a tick.
     */
    private final Item[] picked = new Item[1]; // countCandidates' out-param

    // === Run state ===
    private boolean running;
    private int reason;
    private int action = -1;
    private int bodySlot = -1;
    private boolean credited;
    // Task and step the row was entered for.
    private int keyTaskId = -1;
    private int keyTaskIndex = -1;
    // The item worn or upgraded by this row, and whether it had to be taken
    // off for its upgrade (it is worn again afterwards).
    private Item target;
    private boolean targetWasWorn;
    private boolean restoreSent;
    private boolean swapAcked;

    // === Diagnostics shown by reasonText() ===
    private int candidates;
    private int attempts;
    private int maxAttempts;      // this row's attempt ceiling (2 or 3)
    private int lastPercent = -1; // -1 until the panel staged stones
    private int stonesUsed;       // stones consumed by upgrade results

    // === Wait state ===
    private long rowDeadline;   // enter() time + 30s
    private long requestDeadline;
    private long nextActionTime;
    private int waitKind;
    private Item pendingUnequip; // the exact instance the unequip releases

    // Item taken off by an unequip row in this run; later wear rows skip it.
    // Survives leave() and is cleared by resetRun().
    private Item runUnequipped;

    /**
     * Arms the subflow for the given row. An invalid task id or a disabled
     * row is refused with BLOCKED.
     */
    public int enter(long now, int taskId, int stepIndex, int row) {
        // Leaving first settles or takes back anything a previous row left in the upgrade panel
        // before the new row is armed.
        leave();
        // The key is stored before the validity check so that reasonText() of a refused entry
        // still names the task and step.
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
        // The budget depends on the action, so it is fixed once per entered row.
        maxAttempts = attemptLimit(action);
        rowDeadline = now + ROW_WINDOW_MS;
        nextActionTime = now;
        reason = REASON_NONE;
        return RUNNING;
    }

    /** Attempt budget of an action: upgrades (2) get 3, wear/unequip get 2. */
    static int attemptLimit(int action) {
        // Any action other than 2, including unknown ones, gets the wear/unequip budget.
        return action == 2
                ? UPGRADE_ATTEMPTS : SWAP_ATTEMPTS;
    }

    /**
     * Drives the subflow: resolve a pending request first, then act while
     * the task is still on the entered step and the row is not done.
     */
    public int tick(long now, Char myChar, Task task, int taskId, int stepIndex) {
        if (!running) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        // Missing character data cancels this tick but leaves the subflow running, so a later tick
        // can resume.
        if (myChar == null || myChar.inv == null
                || myChar.inv.arrItemBag == null || myChar.arrItemBody == null) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        if (waitKind != WAIT_NONE) {
            int resolved = pollRequest(now, myChar);
            if (resolved != RUNNING) return resolved;
            if (waitKind != WAIT_NONE) return RUNNING; // still waiting
        }
        // A step counts as moved when either the task id or the step index differs from the ones
        // given to enter().
        boolean keyMoved = taskId != keyTaskId || stepIndex != keyTaskIndex;
        // Credited rows keep acting until the task moves on; others stop once
        // their objective is observed.
        if (!keyMoved && (credited || !objectiveMet(myChar))) {
            // The row window is only enforced while the row is still acting; restoring and
            // finishing are not cut off by it.
            if (now >= rowDeadline) {
                reason = REASON_ROW_EXPIRED;
                return blockRestoring(myChar);
            }
            if (now < nextActionTime) return RUNNING;
            nextActionTime = now + ACTION_INTERVAL_MS;
            return sendNext(now, myChar);
        }
        // Reached when the task moved or the objective is met: a target taken off for its upgrade
        // is worn again before the row reports its outcome.
        if (restorePending(myChar)) {
            restoreSent = true;
            // restoreSent stops a second wear request, and the next tick waits for this one like
            // any other wear.
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return keyMoved ? TASK_CHANGED : STEP_DONE;
    }

    /**
     * Checks the pending request against the earlier of the request and row
     * deadlines.
     */
    private int pollRequest(long now, Char myChar) {
        // With request 15s from now and row 8s from now, the wait ends after 8s.
        long deadline = requestDeadline < rowDeadline ? requestDeadline : rowDeadline;
        if (waitKind == WAIT_UPGRADE) {
            int seen = panel.observe(target);
            if (seen == 2) {
                // The panel no longer matches what was staged.
                panel.abandon();
                waitKind = WAIT_NONE;
                reason = REASON_PANEL_TAKEN;
                return BLOCKED;
            }
            if (seen == 1) {
                // A result arrived: its stones are spent.
                stonesUsed += panel.stoneCount();
                // The panel is settled against the bag only after its stones were counted as
                // spent.
                panel.settle(myChar.inv.arrItemBag);
                waitKind = WAIT_NONE;
                requestDeadline = 0L;
                // A longer pause than the normal action spacing follows every upgrade result.
                nextActionTime = now + ACK_SETTLE_MS;
                return RUNNING;
            }
            // An unanswered upgrade is abandoned and its wait dialog closed, so the panel state is
            // reconciled later.
            if (now >= deadline) {
                panel.abandon();
                QuestUpgradePanel.clearWaitDialog();
                waitKind = WAIT_NONE;
                reason = REASON_REQUEST_UNANSWERED;
                return BLOCKED;
            }
            return RUNNING;
        }
        // Wear and unequip have no answer packet: success is the observed
        // body slot.
        if (swapAckObserved(myChar)) {
            // Only unequip rows remember the released item; the take-off before an upgrade is not
            // remembered, so wear rows can still pick that item.
            if (waitKind == WAIT_UNEQUIP && action == 1) {
                runUnequipped = pendingUnequip;
            }
            pendingUnequip = null;
            waitKind = WAIT_NONE;
            requestDeadline = 0L;
            // A take-off or restore for an upgrade must not stop the row, because staging still
            // has to follow.
            if (action != 2) {
                swapAcked = true;
            }
            return RUNNING;
        }
        if (now >= deadline) {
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
     * Stops the subflow. A pending upgrade is settled when its result is
     * visible, otherwise abandoned; staged stones are taken back.
     */
    public void leave() {
        // Nothing in the panel to settle, take back or reconcile when none of these hold.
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
                if (bag != null) {
                    panel.unstage(bag);
                } else {
                    panel.abandon();
                }
            } else if (bag != null) {
                // Only an earlier abandoned upgrade is left here; it is reconciled against the
                // bag.
                panel.reconcile(bag);
            }
        }
        // reason, the entered task key and runUnequipped are kept, so reasonText() still reports
        // the last pause.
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

    /** Forgets the whole run, including the memory kept across leave(). */
    public void resetRun() {
        leave();
        runUnequipped = null;
        keyTaskId = -1;
        keyTaskIndex = -1;
        reason = REASON_NONE;
    }

    /** Moves every armed deadline forward by a paused span. */
    public void shiftDeadline(long deltaMs) {
        // A value of 0 means not armed and stays 0; negative or zero spans are ignored.
        if (running && deltaMs > 0L) {
            if (rowDeadline != 0L) rowDeadline += deltaMs;
            if (requestDeadline != 0L) requestDeadline += deltaMs;
            if (nextActionTime != 0L) nextActionTime += deltaMs;
        }
    }

    /**
     * Returns the pause text when the pending request or the row window has
     * expired, else null.
     */
    public String pauseIfExpired(long now) {
        if (!running) return null;
        if (waitKind != WAIT_NONE) {
            // Missing character data yields no pause text rather than a cancel.
            Char myChar = Char.peekMyChar();
            if (myChar == null || myChar.inv == null
                    || myChar.inv.arrItemBag == null || myChar.arrItemBody == null) {
                return null;
            }
            // Polling here can also settle an arrived result, not only detect expiry.
            return pollRequest(now, myChar) == BLOCKED ? reasonText() : null;
        }
        if (now >= rowDeadline) {
            reason = REASON_ROW_EXPIRED;
            return reasonText();
        }
        return null;
    }

    /** Sends the row's next action (0=wear, 1=unequip, 2=upgrade). */
    private int sendNext(long now, Char myChar) {
        // Once a wear or unequip is observed, the row sends nothing more and waits for the task to
        // move or the row window to pass.
        if (swapAcked) return RUNNING;
        if (attempts >= maxAttempts) {
            reason = REASON_ATTEMPTS_EXHAUSTED;
            return blockRestoring(myChar);
        }
        if (action == 1) {
            return sendUnequip(now, myChar);
        }
        // Unequip works on whatever is worn; only wear and upgrade need one selected target.
        if (!selectTarget(myChar)) return BLOCKED;
        if (action == 0) {
            attempts++;
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return sendUpgrade(now, myChar);
    }

    /** Takes the worn item off; the bag needs a free slot. */
    private int sendUnequip(long now, Char myChar) {
        Item worn = bodyItem(myChar);
        if (worn == null) {
            reason = REASON_NO_CANDIDATE;
            return BLOCKED;
        }
        // A non-positive result blocks as a full bag before any request is sent.
        if (Char.af() <= 0) {
            reason = REASON_BAG_FULL;
            return BLOCKED;
        }
        pendingUnequip = worn; // confirmed by observation: slot pointer cleared
        attempts++;
        return send(now, WAIT_UNEQUIP, bodySlot);
    }

    private int sendUpgrade(long now, Char myChar) {
        // This take-off spends no attempt; targetWasWorn makes the row wear the item again
        // afterwards.
        if (bodyItem(myChar) == target) {
            // A worn target is taken off first and worn again after the row.
            if (Char.af() <= 0) {
                reason = REASON_BAG_FULL;
                return BLOCKED;
            }
            targetWasWorn = true;
            return send(now, WAIT_UNEQUIP, bodySlot);
        }
        // The cost tables must have been read from the server.
        int need = QuestUpgradePanel.tableValue(
                target, GameScr.co, GameScr.cp, GameScr.cq);
        int coin = QuestUpgradePanel.tableValue(
                target, GameScr.cs, GameScr.ct, GameScr.cu);
        // need must be positive, while a coin cost of 0 is accepted.
        if (need <= 0 || coin < 0 || GameScr.cn == null) {
            reason = REASON_COST_TABLE;
            return blockRestoring(myChar);
        }
        // The sum is taken in long so that large xu and yen balances cannot overflow int.
        if (coin > (long) myChar.inv.xu + (long) myChar.inv.yen) {
            reason = REASON_NOT_ENOUGH_COINS;
            return blockRestoring(myChar);
        }
        int staged = panel.stage(
                myChar.inv.arrItemBag, target, need, GameScr.cn);
        // Recorded even when staging fails, so the pause text shows the rate that was reached.
        lastPercent = panel.percent();
        if (staged != 0) {
            reason = stageReason(staged); // no attempt spent
            return blockRestoring(myChar);
        }
        // Stones staged: send the upgrade and wait for its result.
        attempts++;
        waitKind = WAIT_UPGRADE;
        requestDeadline = now + REQUEST_WAIT_MS;
        ItemRequests.upgradeItem(
                Session_ME.getInstance(), target, panel.slots(), false);
        return RUNNING;
    }

    /** Wears a target taken off for this upgrade again, then blocks. */
    private int blockRestoring(Char myChar) {
        if (restorePending(myChar)) {
            restoreSent = true;
            // Sent without waiting for an answer; restoreSent keeps it from being repeated.
            ItemRequests.useItem(Session_ME.getInstance(), target.indexUI);
        }
        return BLOCKED;
    }

    /** Maps a failed panel staging result to a block reason. */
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
        // Codes other than 2 to 5 all map to the busy-panel reason.
        return staged == 5 ? REASON_INVALID_ENTRY : REASON_PANEL_BUSY;
    }

    /** Sends an unequip (kind 1) or use-item request and waits for it. */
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
        if (waitKind == WAIT_UNEQUIP) {
            // The unequip is confirmed by an empty slot, whatever was worn before.
            return bodyItem(myChar) == null;
        }
        // Exact reference only: refreshed wrappers denote another instance.
        return target != null && bodyItem(myChar) == target;
    }

    private boolean objectiveMet(Char myChar) {
        if (action == 1) {
            return bodyItem(myChar) == null;
        }
        // An upgrade row has no observed objective, so it acts until the task moves, attempts run
        // out or the row expires.
        return action == 0
                && bodyItem(myChar) != null;
    }

    /** Whether a target taken off for its upgrade still has to be worn again. */
    private boolean restorePending(Char myChar) {
        // Waiting for no request keeps a restore from overlapping a pending wear, unequip or
        // upgrade.
        return targetWasWorn && !restoreSent && target != null
                && waitKind == WAIT_NONE && bodyItem(myChar) != target;
    }

    /** Fills {@code target} when exactly one candidate exists. */
    private boolean selectTarget(Char myChar) {
        // The target is chosen once per row, and candidates keeps the count from that choice.
        if (target != null) return true;
        boolean upgrade = action == 2;
        // Upgrades also consider the worn item; wear rows skip the item taken
        // off earlier in this run.
        candidates = countCandidates(myChar.inv.arrItemBag,
                upgrade ? myChar.arrItemBody : null, bodySlot,
                myChar.clevel, myChar.cgender, upgrade, runUnequipped, picked);
        if (candidates != 1) {
            reason = candidates == 0 ? REASON_NO_CANDIDATE : REASON_AMBIGUOUS;
            picked[0] = null; // never let scratch references escape the tick
            return false;
        }
        target = picked[0];
        picked[0] = null;
        return true;
    }

    /**
     * Counts the items fitting the slot; {@code out[0]} receives the chosen
     * one. For plain wear, several bag candidates resolve to the single
     * highest-level one, or, when every tied one is a Wooden Sword, to the
     * tied sword with the most options.
     */
    private static final Item[] best = new Item[1];      // best tied bag instance
    private static final int WOODEN_SWORD_TEMPLATE_ID = 194;

    static int countCandidates(Item[] bag, Item[] body, int slot,
            int clevel, int cgender, boolean upgrade, Item excluded,
            Item[] out) {
        // Without a match out[0] stays null and 0 is returned.
        out[0] = null;
        int count = 0;
        int bestLevel = -1;
        int atBest = 0;
        boolean allBestWoodenSword = false;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (isCandidate(bag[i], slot, clevel, cgender, upgrade, excluded)) {
                count++;
                // Unless the tie rule below applies, the last fitting item seen is the one
                // reported.
                out[0] = bag[i];
                int lv = bag[i].template.level;
                if (lv > bestLevel) {
                    bestLevel = lv;
                    atBest = 1;
                    best[0] = bag[i];
                    // A new highest level restarts the tie and the sword check from this item
                    // alone.
                    allBestWoodenSword =
                            bag[i].template.id == WOODEN_SWORD_TEMPLATE_ID;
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
        Item worn = body != null && slot >= 0 && slot < body.length
                ? body[slot] : null;
        // The worn item adds to the count and overrides out[0], but takes no part in the level
        // ranking.
        if (isCandidate(worn, slot, clevel, cgender, upgrade, excluded)) {
            count++;
            out[0] = worn;
        }
        // Bag levels 5 and 8 resolve to the level 8 item; levels 8 and 8 stay ambiguous unless
        // both are Wooden Swords.
        if (!upgrade && count > 1
                && (atBest == 1 || allBestWoodenSword)) {
            out[0] = best[0];
            count = 1;
        }
        best[0] = null; // never let scratch references escape the tick
        return count;
    }

    // Number of options an item carries.
    private static int optionScore(Item item) {
        return item != null && item.options != null ? item.options.size() : 0;
    }

    /** The candidate predicate (the excluded item only counts for upgrades). */
    static boolean isCandidate(Item item, int slot, int clevel, int cgender,
            boolean upgrade, Item excluded) {
        // An item whose type differs from the slot never fits, whatever the other rules say.
        if (item == null || item.template == null || item.template.type != slot) {
            return false;
        }
        // The excluded item is skipped only for plain wear, never for upgrades.
        if (!upgrade && item == excluded) return false;
        if (item.template.level > clevel) return false;
        if (item.template.gender != GENDER_ANY && item.template.gender != cgender) {
            return false;
        }
        // && binds tighter than ||, so plain wear passes here and only upgrades need all three
        // conditions.
        return !upgrade || item.template.level >= UPGRADE_MIN_LEVEL
                && item.template.type < UPGRADE_MAX_TYPE
                && item.upgrade < item.getUpMax();
    }

    private Item bodyItem(Char myChar) {
        Item[] body = myChar.arrItemBody;
        // A slot of -1 or past the array's end reads as an empty slot.
        return body != null && bodySlot >= 0 && bodySlot < body.length
                ? body[bodySlot] : null;
    }

    // === Messages ===

    /** Start message of an entered row. */
    public static String enteredText(int taskId, int stepIndex, int row) {
        return "[NV 1-20] Bắt đầu thao tác trang bị nhiệm vụ (NV "
                + taskId + ", bước " + stepIndex + ", "
                + actionName(TaskTransitionTable.itemAction(row)) + ").";
    }

    /** Completion message of a row. */
    public static String finishedText(int taskId, int stepIndex) {
        return "[NV 1-20] Kết thúc bước trang bị, đọc lại trạng thái nhiệm vụ (NV "
                + taskId + ", bước " + stepIndex + ").";
    }

    public static String failedText(int taskId, int stepIndex) {
        return "Tạm dừng: lỗi khi thao tác trang bị nhiệm vụ (NV "
                + taskId + ", bước " + stepIndex + ").";
    }

    private static String actionName(int action) {
        if (action == 1) return "tháo trang bị";
        if (action == 0) return "mặc trang bị";
        return action == 2
                ? "nâng cấp trang bị" : "không rõ";
    }

    /** The pause message with the row's diagnostics. */
    public String reasonText() {
        // Any code outside the table falls back to the text at index 0.
        int code = reason >= 0 && reason < REASON_TEXT.length ? reason : REASON_NONE;
        return "Tạm dừng: " + REASON_TEXT[code]
                + " (hồ sơ item-2026-09-22a, NV " + keyTaskId + ", bước "
                + keyTaskIndex + ", " + actionName(action)
                + ", ô " + bodySlot + ", lần " + attempts + "/" + maxAttempts
                + ", ứng viên " + candidates + ", tỉ lệ " + lastPercent
                + "%, đá " + stonesUsed + ").";
    }

}
