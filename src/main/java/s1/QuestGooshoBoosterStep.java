/*
 * Runs a short visit that buys up to three Goosho items and then equips or uses them, sending at
 * most one request per tick. shouldDetour asks GooshoBoosterPolicy whether any enabled item still
 * needs buying, equipping or using. The caller then calls enter and keeps ticking until tick
 * returns DONE. tick checks all buys first and only then the equip and use actions, spacing
 * requests with nextActionTime. It finishes at the visit deadline, when inputs are missing, or
 * when nothing is left to do and no awaited item's bag window is still open.
 */
package s1;

/**
 * Buys Goosho booster items (wooden sword, mask, EXP x3) during a detour and
 * equips or uses them once they show up in the bag.
 */
public final class QuestGooshoBoosterStep {
    /**
     * Return codes of tick; DONE is also returned when the step is not running.
     */
    public static final int RUNNING = 0;
    public static final int DONE = 1;

    /**
     * Wait before trying again after a shop lookup misses and the shop list has been re-requested.
     */
    private static final long RETRY_MS = 1000L;
    private static final long BUY_SETTLE_MS = 1200L;
    // Grace window after a buy for the bought item to appear in the bag.
    private static final long BAG_WAIT_WINDOW_MS = 3500L;
    // Delay after sending a use-item request.
    private static final long USE_SETTLE_MS = 800L;
    // Hard wall-clock cap from entry.
    private static final long VISIT_WINDOW_MS = 15000L;

    private final AutoShop shop;
    private boolean running;
    /**
     * Absolute time set by enter, VISIT_WINDOW_MS after entry, and checked before any pacing.
     */
    private long deadline;
    private long nextActionTime;
    // End of the current grace window after a buy; 0 when none is open.
    private long bagWaitDeadline;
    /**
     * The attempted flags are passed into the policy checks and survive leave and enter; only
     * resetRun clears them, so within one run each buy or use is sent once.
     */
    private boolean swordBuyAttempted;
    private boolean maskBuyAttempted;
    private boolean expBuyAttempted;
    private boolean swordEquipAttempted;
    private boolean maskEquipAttempted;
    private boolean expUseAttempted;
    // Set after a buy while the bought item is still expected in the bag.
    private boolean waitingForBoughtSword;
    private boolean waitingForBoughtMask;
    private boolean waitingForBoughtExp;

    public QuestGooshoBoosterStep(AutoShop shop) {
        this.shop = shop;
    }

    public boolean isRunning() { return running; }

    /**
     * Ends any visit and clears every attempted flag, so all six actions can be tried again.
     */
    public void resetRun() {
        leave();
        swordBuyAttempted = false;
        maskBuyAttempted = false;
        expBuyAttempted = false;
        swordEquipAttempted = false;
        maskEquipAttempted = false;
        expUseAttempted = false;
    }

    /**
     * Reads the same character data that tick reads and changes no state. Returns false when
     * character, inventory or settings are null, or when all three item options are disabled.
     */
    public boolean shouldDetour(long now, Char myChar, int realClassId,
                                PotentialAllocationSettings cfg) {
        if (myChar == null || myChar.inv == null || cfg == null) return false;
        if (!cfg.buyWoodenSword && !cfg.buyMask && !cfg.buyExpBoost) return false;
        Item[] bag = myChar.inv.arrItemBag;
        Item[] body = myChar.arrItemBody;
        int luong = myChar.inv.luong;
        int ctaskId = myChar.ctaskId;
        // -1 stands for "no task maintenance" in the policy checks.
        int taskIndex = myChar.taskMaint == null ? -1 : myChar.taskMaint.index;
        int clevel = myChar.clevel;
        int cgender = myChar.cgender;
        boolean activeExp = GooshoBoosterPolicy.hasActiveExpBoost(myChar.vEff, now);
        return GooshoBoosterPolicy.needsBuyWoodenSword(cfg.buyWoodenSword, ctaskId,
                realClassId, bag, body, luong, swordBuyAttempted)
                || GooshoBoosterPolicy.needsEquipWoodenSword(cfg.buyWoodenSword, ctaskId,
                taskIndex, realClassId, bag, body, swordEquipAttempted)
                || GooshoBoosterPolicy.needsBuyMask(cfg.buyMask, cgender, bag, body, luong,
                maskBuyAttempted)
                || GooshoBoosterPolicy.needsEquipMask(cfg.buyMask, cgender, bag, body,
                maskEquipAttempted)
                || GooshoBoosterPolicy.needsBuyExpBoost(cfg.buyExpBoost, clevel, bag,
                activeExp, luong, expBuyAttempted)
                || GooshoBoosterPolicy.needsUseExpBoost(cfg.buyExpBoost, clevel, bag,
                activeExp, expUseAttempted);
    }

    /**
     * Starts a visit and clears the bag-wait state, but keeps the attempted flags, so items
     * already tried are not retried.
     */
    public void enter(long now) {
        running = true;
        deadline = now + VISIT_WINDOW_MS;
        nextActionTime = now;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    public int tick(long now, Char myChar, int realClassId,
                    PotentialAllocationSettings cfg) {
        if (!running) return DONE;
        // A visit ends here even while it is paused between actions, because the deadline is
        // checked before nextActionTime.
        if (myChar == null || myChar.inv == null || cfg == null || now >= deadline) {
            leave();
            return DONE;
        }
        // Not yet time for the next request.
        if (now < nextActionTime) return RUNNING;

        Item[] bag = myChar.inv.arrItemBag;
        Item[] body = myChar.arrItemBody;
        int luong = myChar.inv.luong;
        int ctaskId = myChar.ctaskId;
        int taskIndex = myChar.taskMaint == null ? -1 : myChar.taskMaint.index;
        int clevel = myChar.clevel;
        int cgender = myChar.cgender;
        boolean activeExp = GooshoBoosterPolicy.hasActiveExpBoost(myChar.vEff, now);

        // 1. Buy wooden sword
        if (GooshoBoosterPolicy.needsBuyWoodenSword(cfg.buyWoodenSword, ctaskId,
                realClassId, bag, body, luong, swordBuyAttempted)) {
            // A negative index means the item is not in the loaded shop list, so the list is
            // requested and the lookup repeats after RETRY_MS without marking the buy as
            // attempted.
            int idx = shop.indexOf(14, 194);
            if (idx < 0) {
                shop.requestShopList(14);
                nextActionTime = now + RETRY_MS;
                return RUNNING;
            }
            shop.buyItem(14, idx, 1);
            swordBuyAttempted = true;
            // The visit waits for the sword to appear only if the policy allows equipping it
            // directly; otherwise a bought sword does not keep the visit open.
            waitingForBoughtSword = GooshoBoosterPolicy.canEquipWoodenSwordDirectly(ctaskId,
                    taskIndex, realClassId);
            // Each buy restarts the single shared grace window. For example, a buy at 10000 sets
            // the next action to 11200 and the window end to 13500.
            bagWaitDeadline = now + BAG_WAIT_WINDOW_MS;
            nextActionTime = now + BUY_SETTLE_MS;
            SessionTrace.record("NV GOOSHO BUY item=194 typeUI=14");
            return RUNNING;
        }

        // 2. Buy mask
        if (GooshoBoosterPolicy.needsBuyMask(cfg.buyMask, cgender, bag, body, luong,
                maskBuyAttempted)) {
            // The mask item id depends on gender; it is looked up in shop list 32.
            int maskId = GooshoBoosterPolicy.maskItemIdForGender(cgender);
            int idx = shop.indexOf(32, maskId);
            if (idx < 0) {
                shop.requestShopList(32);
                nextActionTime = now + RETRY_MS;
                return RUNNING;
            }
            shop.buyItem(32, idx, 1);
            maskBuyAttempted = true;
            waitingForBoughtMask = true;
            bagWaitDeadline = now + BAG_WAIT_WINDOW_MS;
            nextActionTime = now + BUY_SETTLE_MS;
            SessionTrace.record("NV GOOSHO BUY item=" + maskId + " typeUI=32");
            return RUNNING;
        }

        // 3. Buy EXP x3 boost
        if (GooshoBoosterPolicy.needsBuyExpBoost(cfg.buyExpBoost, clevel, bag, activeExp,
                luong, expBuyAttempted)) {
            int idx = shop.indexOf(14, 539);
            if (idx < 0) {
                shop.requestShopList(14);
                nextActionTime = now + RETRY_MS;
                return RUNNING;
            }
            shop.buyItem(14, idx, 1);
            expBuyAttempted = true;
            waitingForBoughtExp = true;
            bagWaitDeadline = now + BAG_WAIT_WINDOW_MS;
            nextActionTime = now + BUY_SETTLE_MS;
            SessionTrace.record("NV GOOSHO BUY item=539 typeUI=14");
            return RUNNING;
        }

        // 4. Equip mask from the bag via use-item
        if (GooshoBoosterPolicy.needsEquipMask(cfg.buyMask, cgender, bag, body,
                maskEquipAttempted)) {
            // If the mask is not in the bag yet, nothing is marked and the check moves on, so a
            // later tick can still equip it while the window is open.
            int slot = GooshoBoosterPolicy.findMaskInBag(bag, cgender);
            if (slot >= 0) {
                // Equipping is done with the same use-item request that activates the EXP boost.
                ItemRequests.useItem(Session_ME.getInstance(), slot);
                maskEquipAttempted = true;
                // The item was found, so it no longer holds the visit open.
                waitingForBoughtMask = false;
                nextActionTime = now + USE_SETTLE_MS;
                SessionTrace.record("NV GOOSHO EQUIP maskSlot=" + slot);
                return RUNNING;
            }
        }

        // 5. Equip wooden sword from the bag via use-item
        if (GooshoBoosterPolicy.needsEquipWoodenSword(cfg.buyWoodenSword, ctaskId,
                taskIndex, realClassId, bag, body, swordEquipAttempted)) {
            int slot = GooshoBoosterPolicy.findGooshoWoodenSwordInBag(bag);
            if (slot >= 0) {
                ItemRequests.useItem(Session_ME.getInstance(), slot);
                swordEquipAttempted = true;
                waitingForBoughtSword = false;
                nextActionTime = now + USE_SETTLE_MS;
                SessionTrace.record("NV GOOSHO EQUIP swordSlot=" + slot);
                return RUNNING;
            }
        }

        // 6. Activate EXP boost
        if (GooshoBoosterPolicy.needsUseExpBoost(cfg.buyExpBoost, clevel, bag, activeExp,
                expUseAttempted)) {
            // Activation uses the item's bag slot; a missing item falls through to the wait check.
            int slot = GooshoBoosterPolicy.findExpX3InBag(bag);
            if (slot >= 0) {
                ItemRequests.useItem(Session_ME.getInstance(), slot);
                expUseAttempted = true;
                waitingForBoughtExp = false;
                nextActionTime = now + USE_SETTLE_MS;
                SessionTrace.record("NV GOOSHO USE expX3Slot=" + slot);
                return RUNNING;
            }
        }

        // 7. Nothing to do now: keep polling while a bought item is still awaited
        //    and its grace window is open, otherwise finish.
        if ((waitingForBoughtSword || waitingForBoughtMask || waitingForBoughtExp)
                && now < bagWaitDeadline) {
            nextActionTime = now + 300L;
            return RUNNING;
        }
        leave();
        return DONE;
    }

    /**
     * Clears the running and waiting state but keeps the attempted flags.
     */
    public void leave() {
        running = false;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    /**
     * Moves every pending absolute time forward by deltaMs. Fields that are zero stay zero, so "no
     * window open" keeps its meaning. Nothing happens when the step is not running or when deltaMs
     * is not positive.
     */
    public void shiftDeadline(long deltaMs) {
        if (!running || deltaMs <= 0) return;
        if (deadline != 0) deadline += deltaMs;
        if (nextActionTime != 0) nextActionTime += deltaMs;
        if (bagWaitDeadline != 0) bagWaitDeadline += deltaMs;
    }
}
