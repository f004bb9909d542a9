/*
 * Runs a time-boxed shop visit that buys, then equips or uses, up to three items (a wooden sword,
 * a mask chosen by gender, an experience booster), depending on the settings. shouldDetour runs
 * the same six policy checks as tick to decide whether a visit is worth starting. After enter
 * opens a 15-second window, each tick does at most one shop or item action, then waits for a
 * settle delay. tick returns RUNNING until no check fires or the window closes, then DONE. The
 * attempted flags are passed to every policy check and survive leave; only resetRun clears them.
 * shiftDeadline pushes every pending timer forward by a pause length.
 */
package s2;

public final class QuestGooshoBoosterStep {

    public static final int RUNNING = 0;
    public static final int DONE = 1;

    private static final long RETRY_MS = 1000L;
    private static final long BUY_SETTLE_MS = 1200L;
    private static final long USE_SETTLE_MS = 800L;
    /**
     * After a purchase, tick keeps polling for up to this long for the item to show up in the bag
     * before it gives up.
     */
    private static final long BAG_WAIT_WINDOW_MS = 3500L;
    private static final long VISIT_WINDOW_MS = 15_000L;

    private final AutoShop shop;
    private boolean running;
    private long deadline;
    private long nextActionTime;
    private long bagWaitDeadline;
    /**
     * The attempt flags last across visits and are cleared only by resetRun, so the policy can
     * tell that an item was already tried in this run.
     */
    private boolean swordBuyAttempted;
    private boolean maskBuyAttempted;
    private boolean expBuyAttempted;
    private boolean swordEquipAttempted;
    private boolean maskEquipAttempted;
    private boolean expUseAttempted;
    /**
     * The waiting flags mark a purchase whose item has not been equipped or used yet; they are per
     * visit and cleared by enter and leave.
     */
    private boolean waitingForBoughtSword;
    private boolean waitingForBoughtMask;
    private boolean waitingForBoughtExp;

    public QuestGooshoBoosterStep(AutoShop shop) {
        this.shop = shop;
    }

    public boolean isRunning() {
        return running;
    }

    public void resetRun() {
        // leave first clears the per-visit state, then the run-wide attempt flags are cleared.
        leave();
        swordBuyAttempted = false;
        maskBuyAttempted = false;
        expBuyAttempted = false;
        swordEquipAttempted = false;
        maskEquipAttempted = false;
        expUseAttempted = false;
    }

    public boolean shouldDetour(long now, Char myChar, int realClassId,
            PotentialAllocationSettings cfg) {
        // Missing character data or settings means no detour; if all three options are off, no
        // policy call is made.
        if (myChar == null || myChar.inv == null || cfg == null) return false;
        if (!cfg.buyWoodenSword && !cfg.buyMask && !cfg.buyExpBoost) return false;
        Item[] bag = myChar.inv.arrItemBag;
        Item[] body = myChar.arrItemBody;
        int luong = myChar.inv.luong;
        int ctaskId = myChar.ctaskId;
        int taskIndex = myChar.taskMaint == null ? -1 : myChar.taskMaint.index;
        int clevel = myChar.clevel;
        int cgender = myChar.cgender;
        boolean activeExp = GooshoBoosterPolicy.hasActiveExpBoost(myChar.vEff, now);
        // Returns true if any buy or equip/use check fires. The ordering here only affects
        // short-circuiting, not which action tick takes first.
        return GooshoBoosterPolicy.needsBuyWoodenSword(
                cfg.buyWoodenSword, ctaskId, realClassId, bag, body, luong, swordBuyAttempted)
                || GooshoBoosterPolicy.needsEquipWoodenSword(
                        cfg.buyWoodenSword, ctaskId, taskIndex, realClassId, bag, body,
                        swordEquipAttempted)
                || GooshoBoosterPolicy.needsBuyMask(
                        cfg.buyMask, cgender, bag, body, luong, maskBuyAttempted)
                || GooshoBoosterPolicy.needsEquipMask(
                        cfg.buyMask, cgender, bag, body, maskEquipAttempted)
                || GooshoBoosterPolicy.needsBuyExpBoost(
                        cfg.buyExpBoost, clevel, bag, activeExp, luong, expBuyAttempted)
                || GooshoBoosterPolicy.needsUseExpBoost(
                        cfg.buyExpBoost, clevel, bag, activeExp, expUseAttempted);
    }

    public void enter(long now) {
        running = true;
        // Example: entering at 10000 sets the deadline to 25000, and the first action may run
        // right away.
        deadline = now + VISIT_WINDOW_MS;
        nextActionTime = now;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    public int tick(long now, Char myChar, int realClassId, PotentialAllocationSettings cfg) {
        if (!running) return DONE;
        // Missing data or an expired window ends the visit immediately through leave.
        if (myChar == null || myChar.inv == null || cfg == null || now >= deadline) {
            leave();
            return DONE;
        }
        // Still inside a settle or retry delay, so this tick does nothing.
        if (now < nextActionTime) return RUNNING;

        Item[] bag = myChar.inv.arrItemBag;
        Item[] body = myChar.arrItemBody;
        int luong = myChar.inv.luong;
        int ctaskId = myChar.ctaskId;
        int taskIndex = myChar.taskMaint == null ? -1 : myChar.taskMaint.index;
        int clevel = myChar.clevel;
        int cgender = myChar.cgender;
        boolean activeExp = GooshoBoosterPolicy.hasActiveExpBoost(myChar.vEff, now);

        // All buy checks come before any equip or use check, so the purchases in one visit are
        // made before their items are used.
        if (GooshoBoosterPolicy.needsBuyWoodenSword(
                cfg.buyWoodenSword, ctaskId, realClassId, bag, body, luong, swordBuyAttempted)) {
            // A negative index means the item is not in the known shop list, so the list is
            // requested and the buy is retried after RETRY_MS.
            int idx = shop.indexOf(14, 194);
            if (idx < 0) {
                shop.requestShopList(14);
                nextActionTime = now + RETRY_MS;
                return RUNNING;
            }
            shop.buyItem(14, idx, 1);
            swordBuyAttempted = true;
            // The bag wait covers the sword only when the policy says it can be equipped directly;
            // otherwise the purchase alone completes the sword's part.
            waitingForBoughtSword = GooshoBoosterPolicy.canEquipWoodenSwordDirectly(
                    ctaskId, taskIndex, realClassId);
            bagWaitDeadline = now + BAG_WAIT_WINDOW_MS;
            // The next action waits 1200 ms, while the bag wait runs 3500 ms from the purchase.
            nextActionTime = now + BUY_SETTLE_MS;
            SessionTrace.record("NV GOOSHO BUY item=194 typeUI=14");
            return RUNNING;
        }
        if (GooshoBoosterPolicy.needsBuyMask(cfg.buyMask, cgender, bag, body, luong, maskBuyAttempted)) {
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
        if (GooshoBoosterPolicy.needsBuyExpBoost(
                cfg.buyExpBoost, clevel, bag, activeExp, luong, expBuyAttempted)) {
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
        // If the policy wants an equip but no matching item is in the bag, the branch falls
        // through to the next check instead of ending the visit.
        if (GooshoBoosterPolicy.needsEquipMask(cfg.buyMask, cgender, bag, body, maskEquipAttempted)) {
            int slot = GooshoBoosterPolicy.findMaskInBag(bag, cgender);
            if (slot >= 0) {
                // Equipping and using both go through the same use-item request on a bag slot,
                // followed by USE_SETTLE_MS.
                ItemRequests.useItem(Session_ME.getInstance(), slot);
                maskEquipAttempted = true;
                waitingForBoughtMask = false;
                nextActionTime = now + USE_SETTLE_MS;
                SessionTrace.record("NV GOOSHO EQUIP maskSlot=" + slot);
                return RUNNING;
            }
        }
        if (GooshoBoosterPolicy.needsEquipWoodenSword(
                cfg.buyWoodenSword, ctaskId, taskIndex, realClassId, bag, body, swordEquipAttempted)) {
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
        if (GooshoBoosterPolicy.needsUseExpBoost(
                cfg.buyExpBoost, clevel, bag, activeExp, expUseAttempted)) {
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
        // Example: a buy at 1000 sets bagWaitDeadline to 4500 and nextActionTime to 2200; if the
        // item never appears, ticks poll every 300 ms until 4500, then the visit ends.
        if ((waitingForBoughtSword || waitingForBoughtMask || waitingForBoughtExp)
                && now < bagWaitDeadline) {
            nextActionTime = now + 300L;
            return RUNNING;
        }

        leave();
        return DONE;
    }

    /** Dừng bước; không xóa các cờ đã thử mua/dùng. */
    public void leave() {
        running = false;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    public void shiftDeadline(long deltaMs) {
        // Does nothing for a stopped step or a non-positive delta; zero-valued timers count as
        // unset and are left alone. Example: deadline 25000 with delta 2000 becomes 27000.
        if (!running || deltaMs <= 0L) return;
        if (deadline != 0L) deadline += deltaMs;
        if (nextActionTime != 0L) nextActionTime += deltaMs;
        if (bagWaitDeadline != 0L) bagWaitDeadline += deltaMs;
    }
}
