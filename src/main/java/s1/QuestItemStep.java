/*
 * Runs one item step of a task (wear, take off or upgrade a body slot) as a tick-driven state
 * machine. `enter` reads the row's action, slot and credit flag from `TaskTransitionTable` and
 * arms a row window. Each `tick` first polls the single outstanding request, then either sends the
 * next request or reports that the task key moved or that the step is done. Upgrades go through
 * `QuestUpgradePanel` staging and `ItemRequests.upgradeItem`. A worn upgrade target is taken off
 * first and is put back on before the step finishes or blocks. `leave` resolves any panel state
 * before it clears the fields.
 */
package s1;

/**
 * Drives one item task step (wear, unequip or upgrade) until the task records it, bounded by a
 * row window and a timeout on every request sent to the server.
 */
public final class QuestItemStep {

    /**
     * Status codes returned by `enter`, `tick` and the send helpers. `RUNNING` means the caller
     * should tick again later; each of the others is final for this run.
     */
    public static final int RUNNING = 0;
    public static final int TASK_CHANGED = 1;
    public static final int STEP_DONE = 2;
    public static final int BLOCKED = 3;
    public static final int CANCELLED = 4;

    /**
     * Each reason code is used directly as an index into `REASON_TEXT`, so codes and array entries
     * must stay in the same order.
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

    // Vietnamese display text per reason code.
    private static final String[] REASON_TEXT = {
        "b\u01B0\u1edbc trang b\u1ecb b\u1ecb hu\u1EF7",
        "b\u01B0\u1edbc trang b\u1ecb kh\u00f4ng c\u00f3 h\u1ed3 s\u01A1 \u0111\u00E3 b\u1EADt",
        "b\u01B0\u1edbc trang b\u1ecb kh\u00f4ng c\u00f2n l\u01B0\u1EE3t ch\u1EA1y h\u1EE3p l\u1EC7",
        "kh\u00f4ng c\u00f3 v\u1EADt ph\u1EA9m h\u1EE3p l\u1EC7 \u1EDF \u00f4 trang b\u1ecb c\u1EE7a b\u01B0\u1edbc n\u00E0y",
        "nhi\u1EC1u v\u1EADt ph\u1EA9m c\u00f9ng \u00f4 trang b\u1ecb, kh\u00f4ng x\u00E1c \u0111\u1ecbnh \u0111\u01B0\u1EE3c m\u00f3n c\u1EA7n d\u00f9ng",
        "kh\u00f4ng \u0111\u1EE7 \u0111\u00E1 n\u00E2ng c\u1EA5p",
        "vi\u00EAn \u0111\u00E1 r\u1EBB nh\u1EA5t \u0111\u00E3 v\u01B0\u1EE3t qu\u00E1 t\u1EC9 l\u1EC7 cho ph\u00E9p, kh\u00f4ng n\u00E2ng c\u1EA5p \u0111\u1EC3 tr\u00E1nh ph\u00ED \u0111\u00E1",
        "kh\u00f4ng \u0111\u1EE7 xu/y\u00EAn \u0111\u1EC3 n\u00E2ng c\u1EA5p",
        "h\u00E0nh trang \u0111\u00E3 \u0111\u1EA7y, kh\u00f4ng th\u1EC3 th\u00E1o trang b\u1ecb",
        "b\u1EA3ng n\u00E2ng c\u1EA5p \u0111ang gi\u1EEf v\u1EADt ph\u1EA9m kh\u00E1c",
        "b\u1EA3ng n\u00E2ng c\u1EA5p b\u1ecb thay \u0111\u1ed5i khi \u0111ang ch\u1EDD k\u1EBFt qu\u1EA3, kh\u00f4ng th\u1EC3 \u0111\u1ed1i so\u00E1t",
        "ch\u01B0a \u0111\u1ECDc \u0111\u01B0\u1EE3c b\u1EA3ng chi ph\u00ed n\u00E2ng c\u1EA5p t\u1eEB server",
        "server kh\u00f4ng ph\u1EA3n h\u1ed3i y\u00EAu c\u1EA7u trang b\u1ecb sau 15 gi\u00E2y",
        "\u0111\u00E3 d\u00F9ng h\u1EBFt s\u1ed1 l\u01B0\u1EE3t cho ph\u00E9p",
        "nhi\u1EC7m v\u1EE5 kh\u00f4ng ghi nh\u1EADn b\u01B0\u1edbc trang b\u1ecb sau 30 gi\u00E2y",
        "l\u1EA7n n\u00E2ng c\u1EA5p tr\u01B0\u1edbc b\u1ecb b\u1ecf d\u1EDf v\u1EABn ch\u01B0a c\u00f3 k\u1EBFt qu\u1EA3, ch\u01B0a th\u1EC3 n\u00E2ng c\u1EA5p ti\u1EBFp"
    };

    /**
     * All times are in milliseconds on the caller's clock. `REQUEST_WAIT_MS` bounds each request
     * and `ROW_WINDOW_MS` bounds the whole step. `ACTION_INTERVAL_MS` throttles sends, and
     * `ACK_SETTLE_MS` delays the next action after an upgrade result.
     */
    private static final long REQUEST_WAIT_MS = 15000L;
    private static final long ROW_WINDOW_MS = 30000L;
    private static final long ACTION_INTERVAL_MS = 500L;
    private static final long ACK_SETTLE_MS = 1500L;
    private static final int UPGRADE_ATTEMPTS = 3;
    private static final int SWAP_ATTEMPTS = 2;

    /**
     * A template gender equal to `GENDER_ANY` passes the gender check for any character.
     */
    private static final int GENDER_ANY = 2;
    private static final int UPGRADE_MIN_LEVEL = 10;
    private static final int UPGRADE_MAX_TYPE = 10;

    /**
     * Values of `waitKind`. Only one request is outstanding at a time, and only `WAIT_NONE` allows
     * a new send.
     */
    private static final int WAIT_NONE = 0;
    private static final int WAIT_UNEQUIP = 1;
    private static final int WAIT_EQUIP = 2;
    private static final int WAIT_UPGRADE = 3;

    /**
     * `panel` keeps the staged upgrade items across ticks. `picked` is a one-slot out parameter
     * that `countCandidates` fills.
     */
    private final QuestUpgradePanel panel = new QuestUpgradePanel();
    private final Item[] picked = new Item[1];

    private boolean running;
    private int reason;

    /**
     * Action codes are 0 wear, 1 take off and 2 upgrade, matching `actionName`. The value is -1
     * while no step is active.
     */
    private int action = -1;
    private int bodySlot = -1;
    /**
     * When the row is credited, `objectiveMet` is ignored and only a move of the task key ends the
     * step.
     */
    private boolean credited;
    /**
     * The task key captured at `enter`. `leave` keeps it so that `reasonText` can still report it;
     * `resetRun` clears it.
     */
    private int keyTaskId = -1;
    private int keyTaskIndex = -1;
    private Item target;
    /**
     * `targetWasWorn` records that an upgrade took its target off the body. `restoreSent` makes
     * sure the request to wear it again is sent only once.
     */
    private boolean targetWasWorn;
    private boolean restoreSent;
    /**
     * Set when a wear or take-off acknowledgement arrives on a non-upgrade step. `sendNext` then
     * waits instead of resending.
     */
    private boolean swapAcked;
    private int candidates;
    private int attempts;
    private int maxAttempts;
    private int lastPercent = -1;
    private int stonesUsed;
    /**
     * Absolute deadlines; zero means not armed, which `shiftDeadline` relies on.
     */
    private long rowDeadline;
    private long requestDeadline;
    private long nextActionTime;
    private int waitKind = WAIT_NONE;

    /**
     * `runUnequipped` survives `leave` so that `isCandidate` can keep a taken-off item from being
     * chosen to wear later in the same run; only `resetRun` forgets it.
     */
    private Item pendingUnequip;
    private Item runUnequipped;

    /** Begins the step for the given row; no request is sent on this tick. */
    public int enter(long now, int taskId, int stepIndex, int row) {
        // Calling `leave` first resolves any panel left over from an earlier entry. The key is
        // stored before validation so that a blocked entry still reports it.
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
        // For example, an upgrade row gets 3 attempts and a wear row gets 2.
        maxAttempts = attemptLimit(action);
        rowDeadline = now + ROW_WINDOW_MS;
        // Setting `nextActionTime` to `now` lets the first `tick` send at once.
        nextActionTime = now;
        reason = REASON_NONE;
        return RUNNING;
    }

    /**
     * Action 2 maps to 3; every other value, including an unknown one, maps to 2.
     */
    static int attemptLimit(int action) {
        return action == 2 ? UPGRADE_ATTEMPTS : SWAP_ATTEMPTS;
    }

    public int tick(long now, Char myChar, Task task, int taskId, int stepIndex) {
        if (!running) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        // Missing character data cancels the tick but does not clear `running`.
        if (myChar == null || myChar.inv == null || myChar.inv.arrItemBag == null
                || myChar.arrItemBody == null) {
            reason = REASON_NO_RUN;
            return CANCELLED;
        }
        // A pending request is polled first. A final result is returned unchanged, and while the
        // request is still unanswered nothing else happens on this tick.
        if (waitKind != WAIT_NONE) {
            int pending = pollRequest(now, myChar);
            if (pending != RUNNING) {
                return pending;
            }
            if (waitKind != WAIT_NONE) {
                return RUNNING; // request still unanswered
            }
        }
        boolean keyMoved = taskId != keyTaskId || stepIndex != keyTaskIndex;
        // The step keeps acting while the key is unchanged and either the row is credited or the
        // objective is unmet. For example, an uncredited take-off row whose slot is already empty
        // falls through to `STEP_DONE`.
        if (!keyMoved && (credited || !objectiveMet(myChar))) {
            // Expiry is checked before the throttle so that it is reported even between sends.
            if (now >= rowDeadline) {
                reason = REASON_ROW_EXPIRED;
                return blockRestoring(myChar);
            }
            if (now < nextActionTime) {
                return RUNNING;
            }
            nextActionTime = now + ACTION_INTERVAL_MS;
            return sendNext(now, myChar);
        }
        // This branch is reached only when the step is ending. The restore returns `RUNNING`; once
        // the wear is acknowledged, `restoreSent` makes a later tick fall through to the final
        // status.
        if (restorePending(myChar)) {
            // the upgrade target was taken off the body earlier; put it back on
            restoreSent = true;
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return keyMoved ? TASK_CHANGED : STEP_DONE;
    }

    private int pollRequest(long now, Char myChar) {
        // The effective limit is the earlier of the two deadlines. For example, a request sent 25
        // s into a 30 s window times out at 30 s, not 40 s.
        long limit = requestDeadline < rowDeadline ? requestDeadline : rowDeadline;
        // Upgrade results come from `panel.observe`: 2 means the panel changed, 1 means a result
        // arrived, and anything else means still pending.
        if (waitKind == WAIT_UPGRADE) {
            int seen = panel.observe(target);
            if (seen == 2) {
                // the panel changed while the request was pending
                panel.abandon();
                waitKind = WAIT_NONE;
                reason = REASON_PANEL_TAKEN;
                return BLOCKED;
            }
            if (seen == 1) {
                // Stones used by this result are added up before `settle` updates the bag, and the
                // next action waits `ACK_SETTLE_MS`.
                stonesUsed += panel.stoneCount();
                panel.settle(myChar.inv.arrItemBag);
                waitKind = WAIT_NONE;
                requestDeadline = 0;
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
        // Wear and take-off acknowledgements are inferred from the body slot: empty after a
        // take-off, or holding the target after a wear.
        if (swapAckObserved(myChar)) {
            // Only a pure take-off row records the removed item; taking off an upgrade target does
            // not.
            if (waitKind == WAIT_UNEQUIP && action == 1) {
                runUnequipped = pendingUnequip;
            }
            pendingUnequip = null;
            waitKind = WAIT_NONE;
            requestDeadline = 0;
            // On an upgrade, the take-off acknowledgement leaves `swapAcked` false, so the next
            // send stages the target from the bag.
            if (action != 2) {
                swapAcked = true;
            }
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
     * Stops the step. A pending or staged upgrade panel is settled, unstaged or abandoned first
     * so that staged items return to the bag, then all step state is cleared.
     */
    public void leave() {
        // Panel cleanup runs only when an upgrade is pending, staged or awaiting its abandoned
        // result. A result that has already arrived is settled and counted; otherwise the panel is
        // abandoned.
        if (waitKind == WAIT_UPGRADE || panel.isStaged() || panel.isAwaitingAbandoned()) {
            Char myChar = Char.peekMyChar();
            Item[] bag = myChar != null && myChar.inv != null ? myChar.inv.arrItemBag : null;
            if (waitKind == WAIT_UPGRADE) {
                if (bag != null && panel.observe(target) == 1) {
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
                // Only the awaiting-abandoned case is left here; its staged items are reconciled
                // against the bag.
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
        rowDeadline = 0;
        requestDeadline = 0;
        nextActionTime = 0;
        waitKind = WAIT_NONE;
        pendingUnequip = null;
    }

    /** Leaves the step and also forgets the item unequipped during this run. */
    public void resetRun() {
        // Also clears the run-wide memory that `leave` keeps: the taken-off item, the task key and
        // the reason.
        leave();
        runUnequipped = null;
        keyTaskId = -1;
        keyTaskIndex = -1;
        reason = REASON_NONE;
    }

    /** Moves every armed deadline forward while the step is running. */
    public void shiftDeadline(long deltaMs) {
        // Unarmed (zero) fields stay at zero. For example, shifting by 5000 moves a row deadline
        // of 30000 to 35000.
        if (!running || deltaMs <= 0) {
            return;
        }
        if (rowDeadline != 0) {
            rowDeadline += deltaMs;
        }
        if (requestDeadline != 0) {
            requestDeadline += deltaMs;
        }
        if (nextActionTime != 0) {
            nextActionTime += deltaMs;
        }
    }

    /**
     * Polls a pending request and the row window without sending anything new. Returns a pause
     * reason when the step expired or got blocked, null while still waiting.
     */
    public String pauseIfExpired(long now) {
        if (!running) {
            return null;
        }
        // Polling here can settle or abandon the request just as `tick` would. Without character
        // data it returns null and does not poll.
        if (waitKind != WAIT_NONE) {
            Char myChar = Char.peekMyChar();
            if (myChar == null || myChar.inv == null || myChar.inv.arrItemBag == null
                    || myChar.arrItemBody == null) {
                return null;
            }
            return pollRequest(now, myChar) != RUNNING ? reasonText() : null;
        }
        // Unlike `tick`, expiry here sends no restore request.
        if (now >= rowDeadline) {
            reason = REASON_ROW_EXPIRED;
            return reasonText();
        }
        return null;
    }

    private int sendNext(long now, Char myChar) {
        if (swapAcked) {
            return RUNNING; // swap acknowledged but step not recorded yet: wait, don't resend
        }
        // Sends that count as attempts are wear, take-off and staged upgrade. Taking off a worn
        // upgrade target does not count.
        if (attempts >= maxAttempts) {
            reason = REASON_ATTEMPTS_EXHAUSTED;
            return blockRestoring(myChar);
        }
        if (action == 1) {
            return sendUnequip(now, myChar);
        }
        // `selectTarget` sets the reason itself when it fails.
        if (!selectTarget(myChar)) {
            return BLOCKED;
        }
        if (action == 0) {
            attempts++;
            return send(now, WAIT_EQUIP, target.indexUI);
        }
        return sendUpgrade(now, myChar);
    }

    private int sendUnequip(long now, Char myChar) {
        Item worn = bodyItem(myChar);
        if (worn == null) {
            reason = REASON_NO_CANDIDATE;
            return BLOCKED;
        }
        // Taking an item off needs at least one free bag slot.
        if (Char.freeBagSlots() <= 0) {
            reason = REASON_BAG_FULL;
            return BLOCKED;
        }
        pendingUnequip = worn;
        attempts++;
        return send(now, WAIT_UNEQUIP, bodySlot);
    }

    private int sendUpgrade(long now, Char myChar) {
        // Identity comparison: the chosen target is the very item in the body slot.
        if (bodyItem(myChar) == target) {
            // the target is worn: take it off first, a later tick stages it from the bag
            if (Char.freeBagSlots() <= 0) {
                reason = REASON_BAG_FULL;
                return BLOCKED;
            }
            targetWasWorn = true;
            return send(now, WAIT_UNEQUIP, bodySlot);
        }
        // Stone and coin costs are looked up in three-part tables. Zero or fewer stones, a
        // negative coin cost or a missing stone table is treated as unreadable costs.
        int need = QuestUpgradePanel.tableValue(target, GameScr.stoneCostTableFirst, GameScr.stoneCostTableSecond, GameScr.stoneCostTableThird);
        int coin = QuestUpgradePanel.tableValue(target, GameScr.coinCostTableFirst, GameScr.coinCostTableSecond, GameScr.coinCostTableThird);
        if (need <= 0 || coin < 0 || GameScr.upgradeStoneTable == null) {
            reason = REASON_COST_TABLE;
            return blockRestoring(myChar);
        }
        // The sum is done in `long` so that adding `xu` and `yen` cannot overflow an int.
        if (coin > (long) myChar.inv.xu + (long) myChar.inv.yen) {
            reason = REASON_NOT_ENOUGH_COINS;
            return blockRestoring(myChar);
        }
        // `stage` returns 0 on success; any other code is mapped by `stageReason`. The percent is
        // recorded either way for `reasonText`.
        int staged = panel.stage(myChar.inv.arrItemBag, target, need, GameScr.upgradeStoneTable);
        lastPercent = panel.percent();
        if (staged != 0) {
            reason = stageReason(staged);
            return blockRestoring(myChar);
        }
        attempts++;
        waitKind = WAIT_UPGRADE;
        requestDeadline = now + REQUEST_WAIT_MS;
        // The upgrade request carries the target and the panel's staged slots; `pollRequest`
        // watches for the result.
        ItemRequests.upgradeItem(Session_ME.getInstance(), target, panel.slots(), false);
        return RUNNING;
    }

    private int blockRestoring(Char myChar) {
        // a target taken off the body for this upgrade is worn again before blocking
        if (restorePending(myChar)) {
            restoreSent = true;
            ItemRequests.useItem(Session_ME.getInstance(), target.indexUI);
        }
        return BLOCKED;
    }

    /**
     * Stage codes 2, 3, 4 and 5 map to specific reasons; any other nonzero code is treated as a
     * busy panel.
     */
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
        return staged == 5 ? REASON_INVALID_ENTRY : REASON_PANEL_BUSY;
    }

    /**
     * A take-off sends the body slot index, and any other kind sends the item's `indexUI` through
     * `useItem`.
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
        if (waitKind == WAIT_UNEQUIP) {
            return bodyItem(myChar) == null;
        }
        return target != null && bodyItem(myChar) == target;
    }

    /**
     * An upgrade row never meets this objective, so an upgrade step ends only through a key change
     * or by blocking.
     */
    private boolean objectiveMet(Char myChar) {
        if (action == 1) {
            return bodyItem(myChar) == null;
        }
        return action == 0 && bodyItem(myChar) != null;
    }

    /**
     * A restore is due only after the upgrade took the target off, no restore was sent yet, no
     * request is pending and the target is not on the body.
     */
    private boolean restorePending(Char myChar) {
        return targetWasWorn && !restoreSent && target != null && waitKind == WAIT_NONE
                && bodyItem(myChar) != target;
    }

    /**
     * Once chosen, the target is reused on later ticks, even after it moves between body and bag.
     */
    private boolean selectTarget(Char myChar) {
        if (target != null) {
            return true;
        }
        boolean upgrade = action == 2;
        candidates = countCandidates(myChar.inv.arrItemBag, upgrade ? myChar.arrItemBody : null,
                bodySlot, myChar.clevel, myChar.cgender, upgrade, runUnequipped, picked);
        // Zero candidates gives `REASON_NO_CANDIDATE` and more than one gives `REASON_AMBIGUOUS`.
        if (candidates != 1) {
            reason = candidates == 0 ? REASON_NO_CANDIDATE : REASON_AMBIGUOUS;
            picked[0] = null;
            return false;
        }
        target = picked[0];
        picked[0] = null;
        return true;
    }

    /**
     * Counts the items that qualify for the step: bag items plus, for an upgrade, the worn item.
     * When wearing, several candidates collapse to one if the highest level is held by a single
     * item, or if all items at that level are Wooden Swords (id 194); among those the one with
     * the most options wins. The last qualifying or chosen item is written to {@code out[0]};
     * returns the candidate count.
     */
    static int countCandidates(Item[] bag, Item[] body, int slot, int clevel, int cgender,
            boolean upgrade, Item excluded, Item[] out) {
        // Example: two wear candidates at levels 5 and 8. The level-8 item resets `atBest` to 1,
        // so the result is that item with a count of 1.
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
                    bestLevel = lv;
                    atBest = 1;
                    best[0] = bag[i];
                    // The all-wooden-sword flag restarts with each new best level.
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
        // The worn item counts toward the total but is never the best; `selectTarget` passes a
        // body array only for upgrades.
        Item worn = body != null && slot >= 0 && slot < body.length ? body[slot] : null;
        if (isCandidate(worn, slot, clevel, cgender, upgrade, excluded)) {
            count++;
            out[0] = worn;
        }
        // Upgrades never collapse, so two upgradeable items block the step as ambiguous.
        if (!upgrade && count > 1 && (atBest == 1 || allBestWoodenSword)) {
            out[0] = best[0];
            count = 1;
        }
        best[0] = null; // release the scratch reference
        return count;
    }

    /**
     * A shared static scratch slot used by `countCandidates`.
     */
    private static final Item[] best = new Item[1];
    private static final int WOODEN_SWORD_TEMPLATE_ID = 194;

    private static int optionScore(Item item) {
        return item == null || item.options == null ? 0 : item.options.size();
    }

    static boolean isCandidate(Item item, int slot, int clevel, int cgender, boolean upgrade,
            Item excluded) {
        // The slot number is matched against the template type.
        if (item == null || item.template == null || item.template.type != slot) {
            return false;
        }
        // the item unequipped earlier in this run is not worn again
        if (!upgrade && item == excluded) {
            return false;
        }
        if (item.template.level > clevel) {
            return false;
        }
        if (item.template.gender != GENDER_ANY && item.template.gender != cgender) {
            return false;
        }
        // Upgrades also need template level at least 10, a type below 10 and an upgrade level
        // below `getUpMax()`.
        return !upgrade || (item.template.level >= UPGRADE_MIN_LEVEL
                && item.template.type < UPGRADE_MAX_TYPE && item.upgrade < item.getUpMax());
    }

    /**
     * Returns null for a missing body array or an out-of-range slot, including -1 after `leave`.
     */
    private Item bodyItem(Char myChar) {
        Item[] body = myChar.arrItemBody;
        return body == null || bodySlot < 0 || bodySlot >= body.length ? null : body[bodySlot];
    }

    // ---- log text ----

    public static String enteredText(int taskId, int stepIndex, int row) {
        // Builds the entry log line from the task id, step index and the row's action name.
        return "[NV 1-20] B\u1EAFt \u0111\u1EA7u thao t\u00E1c trang b\u1ecb nhi\u1EC7m v\u1EE5 (NV "
                + taskId + ", b\u01B0\u1edbc " + stepIndex + ", "
                + actionName(TaskTransitionTable.itemAction(row)) + ").";
    }

    public static String finishedText(int taskId, int stepIndex) {
        return "[NV 1-20] K\u1EBFt th\u00FAc b\u01B0\u1edbc trang b\u1ecb, \u0111\u1ecdc l\u1EA1i tr\u1EA1ng th\u00E1i nhi\u1EC7m v\u1EE5"
                + " (NV " + taskId + ", b\u01B0\u1edbc " + stepIndex + ").";
    }

    public static String failedText(int taskId, int stepIndex) {
        return "T\u1EA1m d\u1EEBng: l\u1ED7i khi thao t\u00E1c trang b\u1ecb nhi\u1EC7m v\u1EE5 (NV "
                + taskId + ", b\u01B0\u1edbc " + stepIndex + ").";
    }

    private static String actionName(int action) {
        if (action == 0) {
            return "m\u1EB7c trang b\u1ecb";
        }
        if (action == 1) {
            return "th\u00E1o trang b\u1ecb";
        }
        return action == 2 ? "n\u00E2ng c\u1EA5p trang b\u1ecb" : "kh\u00f4ng r\u00f5";
    }

    public String reasonText() {
        // An out-of-range reason falls back to the text at index 0.
        int code = reason >= 0 && reason < REASON_TEXT.length ? reason : REASON_NONE;
        // Appends diagnostics to the reason text: key, action, slot, attempts, candidates, last
        // percent and stones used.
        return "T\u1EA1m d\u1EEBng: " + REASON_TEXT[code]
                + " (h\u1ed3 s\u01A1 item-2026-09-22a, NV " + keyTaskId + ", b\u01b0\u1edbc "
                + keyTaskIndex + ", " + actionName(action) + ", \u00f4 " + bodySlot + ", l\u1EA7n "
                + attempts + "/" + maxAttempts + ", \u1EE9ng vi\u00EAn " + candidates + ", t\u1EC9 l\u1EC7 "
                + lastPercent + "%, \u0111\u00E1 " + stonesUsed + ").";
    }
}
