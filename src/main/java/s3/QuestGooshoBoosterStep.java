/*
 * Drives a short shop detour that buys, equips or uses up to three items: a wooden sword, a
 * gender-specific mask and an exp boost, each gated by its setting in
 * `PotentialAllocationSettings`. Callers ask `shouldDetour`, then call `enter` and keep calling
 * `tick` until it returns `DONE`. Each `tick` performs at most one shop or item request and then
 * waits out a settle delay, all inside a 15-second visit window. The per-item attempt flags
 * outlive `enter`/`leave`, so within one run each buy or equip is tried at most once; only
 * `resetRun` clears them.
 */
package s3;

public final class QuestGooshoBoosterStep {
    public static final int RUNNING = 0;
    public static final int DONE = 1;

    private static final long RETRY_MS = 1000L;
    private static final long BUY_SETTLE_MS = 1200L;
    private static final long USE_SETTLE_MS = 800L;
    private static final long BAG_WAIT_WINDOW_MS = 3500L;
    private static final long VISIT_WINDOW_MS = 15000L;

    private final AutoShop shop;
    private boolean running;
    private long deadline;
    private long nextActionTime;
    private long bagWaitDeadline;
    /**
     * Attempt flags are set right after the request is sent, whatever the server answers, so a
     * failed buy is not retried until `resetRun`.
     */
    private boolean swordBuyAttempted;
    private boolean maskBuyAttempted;
    private boolean expBuyAttempted;
    private boolean swordEquipAttempted;
    private boolean maskEquipAttempted;
    private boolean expUseAttempted;
    /**
     * Set after a buy to keep the detour alive while the bought item has not yet shown up in the
     * bag; cleared once that item is equipped or used, or on `leave`.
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
        leave();
        swordBuyAttempted = false;
        maskBuyAttempted = false;
        expBuyAttempted = false;
        swordEquipAttempted = false;
        maskEquipAttempted = false;
        expUseAttempted = false;
    }

    /**
     * Uses the same six policy checks as `tick`, so true means `tick` has at least one action to
     * try. Returns false if the character, inventory or settings are null, or if all three options
     * are off.
     */
    public boolean shouldDetour(long now, Char myChar, int realClassId,
                                PotentialAllocationSettings cfg) {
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

        return GooshoBoosterPolicy.needsBuyWoodenSword(cfg.buyWoodenSword, ctaskId,
                realClassId, bag, body, luong, swordBuyAttempted)
                || GooshoBoosterPolicy.needsEquipWoodenSword(cfg.buyWoodenSword, ctaskId,
                taskIndex, realClassId, bag, body, swordEquipAttempted)
                || GooshoBoosterPolicy.needsBuyMask(cfg.buyMask, cgender,
                bag, body, luong, maskBuyAttempted)
                || GooshoBoosterPolicy.needsEquipMask(cfg.buyMask, cgender,
                bag, body, maskEquipAttempted)
                || GooshoBoosterPolicy.needsBuyExpBoost(cfg.buyExpBoost, clevel,
                bag, activeExp, luong, expBuyAttempted)
                || GooshoBoosterPolicy.needsUseExpBoost(cfg.buyExpBoost, clevel,
                bag, activeExp, expUseAttempted);
    }

    public void enter(long now) {
        running = true;
        deadline = now + VISIT_WINDOW_MS;
        // Setting the next action time to `now` lets the first `tick` act at once.
        nextActionTime = now;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    /**
     * Checks run in a fixed priority: the three buys first (sword, mask, exp), then equipping the
     * mask, equipping the sword and using the exp boost. The first check that sends a request
     * returns `RUNNING`. A null character or inventory, or reaching the visit deadline, ends the
     * detour.
     */
    public int tick(long now, Char myChar, int realClassId,
                    PotentialAllocationSettings cfg) {
        if (!running) return DONE;
        if (myChar == null || myChar.inv == null || cfg == null || now >= deadline) {
            leave();
            return DONE;
        }
        if (now < nextActionTime) return RUNNING;

        Item[] bag = myChar.inv.arrItemBag;
        Item[] body = myChar.arrItemBody;
        int luong = myChar.inv.luong;
        int ctaskId = myChar.ctaskId;
        int taskIndex = myChar.taskMaint == null ? -1 : myChar.taskMaint.index;
        int clevel = myChar.clevel;
        int cgender = myChar.cgender;
        boolean activeExp = GooshoBoosterPolicy.hasActiveExpBoost(myChar.vEff, now);

        if (GooshoBoosterPolicy.needsBuyWoodenSword(cfg.buyWoodenSword, ctaskId,
                realClassId, bag, body, luong, swordBuyAttempted)) {
            int idx = shop.indexOf(14, 194);
            // The shop list is not loaded, so request it and retry after `RETRY_MS`. The attempt
            // flag stays false, so this repeats until the item is found or the visit deadline
            // passes.
            if (idx < 0) {
                shop.requestShopList(14);
                nextActionTime = now + RETRY_MS;
                return RUNNING;
            }
            shop.buyItem(14, idx, 1);
            swordBuyAttempted = true;
            // The bag wait applies to the sword only when the policy says it can be equipped
            // straight away; otherwise nothing is waited on for it.
            waitingForBoughtSword = GooshoBoosterPolicy.canEquipWoodenSwordDirectly(
                    ctaskId, taskIndex, realClassId);
            // Each buy restarts the bag wait. For a buy at t=0, the next action comes at 1200 and
            // the bag wait lasts until 3500.
            bagWaitDeadline = now + BAG_WAIT_WINDOW_MS;
            nextActionTime = now + BUY_SETTLE_MS;
            SessionTrace.record("NV GOOSHO BUY item=194 typeUI=14");
            return RUNNING;
        }

        if (GooshoBoosterPolicy.needsBuyMask(cfg.buyMask, cgender,
                bag, body, luong, maskBuyAttempted)) {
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
            SessionTrace.record("NV GOOSHO BUY item=" + maskId
                    + " typeUI=32");
            return RUNNING;
        }

        if (GooshoBoosterPolicy.needsBuyExpBoost(cfg.buyExpBoost, clevel,
                bag, activeExp, luong, expBuyAttempted)) {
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

        if (GooshoBoosterPolicy.needsEquipMask(cfg.buyMask, cgender,
                bag, body, maskEquipAttempted)) {
            int slot = GooshoBoosterPolicy.findMaskInBag(bag, cgender);
            // If the item is not in the bag yet, fall through to the later checks instead of
            // returning.
            if (slot >= 0) {
                ItemRequests.useItem(Session_ME.getInstance(), slot);
                maskEquipAttempted = true;
                waitingForBoughtMask = false;
                nextActionTime = now + USE_SETTLE_MS;
                SessionTrace.record("NV GOOSHO EQUIP maskSlot=" + slot);
                return RUNNING;
            }
        }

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

        if (GooshoBoosterPolicy.needsUseExpBoost(cfg.buyExpBoost, clevel,
                bag, activeExp, expUseAttempted)) {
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

        // A bought item is still missing from the bag, so poll every 300 ms until
        // `bagWaitDeadline`. After a buy at t=0, checks run at 1200, 1500, … up to 3500, and then
        // the detour ends.
        if ((waitingForBoughtSword || waitingForBoughtMask || waitingForBoughtExp)
                && now < bagWaitDeadline) {
            nextActionTime = now + 300L;
            return RUNNING;
        }

        // No action is left and no wait is pending.
        leave();
        return DONE;
    }

    /**
     * Clears only the per-visit state; attempt flags are kept so a later visit does not repeat the
     * same purchases.
     */
    public void leave() {
        running = false;
        bagWaitDeadline = 0L;
        waitingForBoughtSword = false;
        waitingForBoughtMask = false;
        waitingForBoughtExp = false;
    }

    /**
     * Moves every pending timer forward by `deltaMs`, treating zero as unset. It does nothing when
     * not running or when `deltaMs` is not positive. For example, a deadline of 15000 shifted by
     * 2000 becomes 17000.
     */
    public void shiftDeadline(long deltaMs) {
        if (!running || deltaMs <= 0L) return;
        if (deadline != 0L) deadline += deltaMs;
        if (nextActionTime != 0L) nextActionTime += deltaMs;
        if (bagWaitDeadline != 0L) bagWaitDeadline += deltaMs;
    }
}
