package s3;

import java.util.Calendar;

/**
 * Background upkeep behaviors that run beside the farm job: scheduled auto-logout, online-hours
 * window, MP-exhaustion suicide, potions, skill/potential point allocation, village chores,
 * idle guard, party invites, tracked items, keep-at-level guard, auto-jump, HSXA buff/revive and
 * gather-to-leader trips.
 *
 * <p>Every feature is gated by its own option flag and carries its own timers, since {@link #tick}
 * runs every frame regardless of the job state.
 */
public final class UpkeepBehavior {

    public static final UpkeepBehavior INSTANCE = new UpkeepBehavior();

    /**
     * This is the number of seconds of leader buff time handed to the refresh policy.
     */
    private static final int BUFF_REFRESH_SEC = 5;

    // HSXA (auto-buff / auto-revive of the party leader): delay after a cast before moving back.
    private static final long HSXA_CAST_SETTLE_MS = 1000L;

    private static final long MP_POTION_INTERVAL_MS = 500L;      // cooldown between MP pots
    private static final long KEEP_CONNECTED_IDLE_MS = 300_000L; // 5 minutes standing still
    // HSXA idle guard: resend autofight if we've been still too long.
    private static final long HSXA_IDLE_SAMPLE_MS = 30_000L;
    private static final long TRACKED_ITEM_SCAN_MS = 2_000L;     // tracked-item inventory scan
    private static final long GROUP_INVITE_INTERVAL_MS = 15_000L; // spacing between leader invites

    // Tick of the last MP potion used, for the 500 ms cooldown.
    private long lastMpPotionAt;

    // Idle-disconnect bookkeeping.
    private int keepConnectedLastX = Integer.MIN_VALUE;
    private int keepConnectedLastY;
    private long keepConnectedStillSince;
    // Scheduled-logout time-elapse bookkeeping.
    private long logoutTickAt;
    // Tracked-item scan + group-invite throttles.
    private long lastTrackedScanAt;
    private long lastGroupInviteAt;

    // Village chore bookkeeping.
    private int foodBuyAttemptsThisVisit;
    private long lastFoodBuyAttemptAt;
    private long lastMap138BuyAt;
    private long lastVillageRequestAt;
    private boolean villageChangeMapPending;
    private long villageChangeMapAt;
    private boolean combineActive;
    private int combineTemplateId;
    private long combineLastSentAt;
    private static final long COMBINE_ACK_TIMEOUT_MS = 2_000L;
    // Throttle for the suicide that leaves a food shop map.
    private static final long FOOD_SHOP_SUICIDE_RETRY_MS = 5_000L;
    private long lastFoodShopSuicideAt;

    // Auto-jump bookkeeping + jump-key press/hold/release latch.
    private int jumpLastX = Integer.MIN_VALUE;
    private int jumpLastY;
    private long jumpStillSince;

    private final JumpKeyLatch jumpKey = new JumpKeyLatch();
    private static final JumpKeySink JUMP_KEY_SINK = LiveJumpKey.INSTANCE;

    private boolean hsxaEnabled;
    private boolean hsxaBuff;
    private boolean hsxaRevive;
    private int hsxaMapId;
    private int hsxaZoneId;
    private boolean hsxaAtHeadMap;
    private int hsxaIdleLastX = Integer.MIN_VALUE;
    private int hsxaIdleLastY;
    private long hsxaIdleSince;
    private long hsxaLastTravelRequestAt;
    private int hsxaTravelHops;
    private long hsxaSnapBackAt;
    private int hsxaSavedX;
    private int hsxaSavedY;
    private boolean hsxaSnapBackToHead;

    // ---- Invite-to-map gather: state lives here so it survives map changes and is cleared on
    // trip cancellation.
    private static final long GATHER_TIMEOUT_MS = 90000; // give up after this long
    private static final long GATHER_ZONE_RETRY_MS = 1200;
    private static final long GATHER_WALK_INTERVAL_MS = 400;
    private final TravelStep gatherTravel = new TravelStep();
    private boolean gatherActive;
    private int gatherMapId = -1;
    private int gatherZoneId = -1;
    private int gatherX = -1;
    private int gatherY = -1;
    private long gatherStartedAtMs;
    private long lastGatherZoneAttemptMs;
    private long lastGatherWalkAtMs;

    /**
     * A value of 0 means no MP shortage is being timed.
     */
    private long mpExhaustedStart = 0;
    private long lastSuicideReqAt = 0;
    // Set when a village trip was requested from outside; the map change finishes even when chores are off.
    private boolean hostTripPending;

    private UpkeepBehavior() {
    }

    /**
     * Run all background upkeep behaviors for this frame.
     */
    public void tick(long now) {
        // Throwable is caught so that errors are caught too. State already changed during this
        // frame is kept, and the next frame runs every behavior again.
        try {
            step(now);
        } catch (Throwable t) {
            // Upkeep chores must never break the host canvas update.
            SessionTrace.record("UPKEEP BEHAVIOR CRASH", t);
        }
    }

    private void step(long now) {
        Char me = Char.getMyChar();
        if (me == null) {
            return;
        }
        // The dead flag is shared by potions, points, the MP suicide, idle nudges and auto-jump.
        boolean dead = me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5;
        boolean captchaOrLoading = me.isCaptcha || GameCanvas.isLoading;

        // Cancelable invite-to-map gather; it stops on arrival, timeout, unreachable target or cancel.
        if (gatherActive) {
            if (!dead && !captchaOrLoading) {
                tickGatherToLeader(me, now);
            }
        }
        boolean autoActive = AutoScheduler.hasBase() || AutoScheduler.isBusy()
                || AnchorHuntJob.INSTANCE.isActive() || PvpBehavior.INSTANCE.isActive();
        boolean hostHeld = AutoScheduler.isHostHeld();
        // The latch is serviced before the auto-task early return, so a jump key that is already
        // pressed still gets released while the auto-task owns the keyboard.
        jumpKey.service(JUMP_KEY_SINK, hostHeld, now);      // advance the jump-key press/release latch

        final boolean autoTaskOwnsKeyboard = AutoTaskMain.getInstance().isActive();
        if (autoTaskOwnsKeyboard) {
            // The auto-task runner owns all actions while active; upkeep must not send anything.
            return;
        }

        boolean choresRun = UpkeepPolicies.choresMayRun(autoActive, hostHeld);
        // The flag is dropped once the pending change has been sent or was never scheduled, so a
        // host trip ends after a single map-change request.
        if (hostTripPending && !villageChangeMapPending) {
            hostTripPending = false;
        }
        // While chores are off this is the only path that fires a host-requested map change. While
        // chores run, tickVillageChores drives it through villageChangeMapPending.
        if (hostTripPending && !choresRun && !captchaOrLoading) {
            tickVillageChangeMap(now); // finish the requested map change without other chores.
        }
        if (choresRun && !captchaOrLoading) {
            tickScheduledLogout(now);
            tickOnlineWindow(now);
            if (!dead) {
                tickMpExhaustSuicide(me);
                tickPotions(me, now);
                tickSkillPoint(me);
                tickPotentialPoint(me);
            }
            tickVillageChores(me, now);
        } else if (hostHeld && !captchaOrLoading) {
            // Job held by the host: keep the logout timers and, when allowed, potion upkeep running.
            tickScheduledLogout(now);
            tickOnlineWindow(now);
            final boolean potsMayRun;
            potsMayRun = !dead && UpkeepPolicies.potionsMayRun(autoActive, hostHeld, AutoScheduler.manualOverride());
            if (potsMayRun) {
                tickPotions(me, now);                    // potion upkeep only — no skills/points/village
            }
        }
        // These run regardless of autoplay mode.
        tickKeepConnected(me, now, dead);
        tickGroupInvite(now);
        tickTrackedItems(me, now);
        tickKeepLevel(me);
        // Auto-jump may run without the job.
        if (!captchaOrLoading && UpkeepPolicies.autoJumpMayRun(hostHeld)) {
            tickAutoJump(me, now, dead);
        }
        tickHsxa(me, now, dead, captchaOrLoading);
    }

    private void tickScheduledLogout(long now) {
        if (NSOT_MOB.logoutRemainingMs <= 0) {
            // The stamp is cleared when no countdown is set, so a countdown started later does not
            // subtract the idle gap.
            logoutTickAt = 0;
            return;
        }
        // On the first counted tick the time is only stamped. Measuring from 0 would subtract the
        // whole clock value and expire the countdown at once.
        if (logoutTickAt == 0) {
            logoutTickAt = now;
            return;
        }
        // Subtracts the time since the last stamp, including frames in which this method was not
        // called. For example, 60000 ms left with a 16 ms gap leaves 59984 ms.
        NSOT_MOB.logoutRemainingMs = UpkeepPolicies.decrementRemaining(
                NSOT_MOB.logoutRemainingMs, now - logoutTickAt);
        logoutTickAt = now;
        if (UpkeepPolicies.countdownExpired(NSOT_MOB.logoutRemainingMs)) {
            NSOT_MOB.logoutRemainingMs = 0;
            NSOT_MOB.stopAllAuto();
            Session_ME.instance.cleanNetwork();
            Controller.gI().onDisconnected();
        }
    }

    private void tickOnlineWindow(long now) {
        if (!NSOT_MOB.onlineScheduleEnabled) {
            return;
        }
        Calendar cal = Res.getCalendar();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (UpkeepPolicies.shouldDisconnectForSchedule(
                hour, minute,
                NSOT_MOB.onlineStartHour, NSOT_MOB.onlineStartMinute,
                NSOT_MOB.onlineEndHour, NSOT_MOB.onlineEndMinute)) {
            // The disconnect is invoked on every frame that the policy places outside the online
            // window.
            Controller.gI().onDisconnected();
        }
    }

    private void tickMpExhaustSuicide(Char me) {
        // Suicide when the selected skill can't be paid and MP won't recover (no potion, or still short after 3 s).
        if (Char.mpExhaustSuicideEnabled && !TileMap.isFarmMap(TileMap.mapID) && !GameCanvas.isLoading) {
            // Runs first so that ms refers to the fallback skill when the selected skill can't be
            // cast at full MP.
            ensureUsableAttackSkill(me);
            Skill ms = me.myskill;
            if (ms != null && ms.manaUse > 0 && me.cMP < ms.manaUse
                    && UpkeepPolicies.skillPayableAtFullMp(ms.manaUse, me.cMaxMP)) {
                boolean hasPot = me.hasMpPotion();
                long now = System.currentTimeMillis();
                if (mpExhaustedStart == 0) {
                    mpExhaustedStart = now;
                }
                // Without a potion the request goes out at once. With a potion the MP shortage
                // must last 3 s first. Requests are at least 5 s apart, so a shortage starting at
                // t=0 with a potion gives requests at 3000 and 8000.
                if ((!hasPot || (now - mpExhaustedStart >= 3000L))
                        && (now - lastSuicideReqAt >= 5000)) {
                    lastSuicideReqAt = now;
                    // The job flag is cleared here so the block below cannot send a second suicide
                    // request in the same frame.
                    Auto.suicideRequested = false;
                    SessionTrace.record("AUTO SUICIDE reason=mp_exhausted mp=" + me.cMP + "/"
                            + me.cMaxMP + " skillMp=" + ms.manaUse + " pot=" + (hasPot ? 1 : 0));
                    ResourceRequests.suicide(Session_ME.getInstance());
                }
            } else {
                // This also runs when no skill is selected, so every break in the shortage
                // restarts the 3 s wait.
                mpExhaustedStart = 0;
            }
        }

        // Suicide requested by the job.
        if (Auto.suicideRequested && !TileMap.isFarmMap(TileMap.mapID)) {
            // The flag is cleared before the request, so each set of the flag gives one request.
            // On a farm map the flag stays set until the character leaves it.
            Auto.suicideRequested = false;
            SessionTrace.record("AUTO SUICIDE reason=auto_m_flag mp=" + me.cMP + "/" + me.cMaxMP);
            ResourceRequests.suicide(Session_ME.getInstance());
        }
    }

    // Switch to the cheapest usable attack skill when the selected one can't be cast.
    private void ensureUsableAttackSkill(Char me) {
        if (SkillShortcuts.isUsableAttackSkill(me.myskill, me.cMaxMP)) {
            return;
        }
        Skill fallback = SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
        if (fallback == null || fallback == me.myskill) {
            return;
        }
        me.myskill = fallback;
        CombatRequests.selectSkill(Session_ME.getInstance(), fallback.template.id);
        SessionTrace.record("AUTO SKILL FIX reason=unusable_myskill to=" + fallback.template.id
                + " manaUse=" + fallback.manaUse + " maxMp=" + me.cMaxMP);
    }

    private void tickPotions(Char me, long now) {
        if (me.statusMe == 14 || me.statusMe == 5 || me.cHp <= 0) {
            return;
        }
        // The threshold uses integer math with the multiply done first. With maxMP 1000 at 30
        // percent, a potion is used below 300, at most once every 500 ms.
        if (Char.isAHP && (now - lastMpPotionAt > MP_POTION_INTERVAL_MS)
                && me.cMP < me.cMaxMP * Char.mpPotionPercent / 100) {
            me.doUsePotion(17);
            SessionTrace.record("AUTO POTION MP mp=" + me.cMP + "/" + me.cMaxMP);
            lastMpPotionAt = now;
        }
        // HP potion, skipped while a heal effect (template 21) is still running.
        if (Char.timeStartBlink && (now - me.timeBeGinRun > 2000)
                && me.cHp < me.cMaxHp * Char.hpPotionPercent / 100
                && !healEffectActive(me, now)) {
            me.doUsePotion(16);
            SessionTrace.record("AUTO POTION HP hp=" + me.cHp + "/" + me.cMaxHp);
            me.timeBeGinRun = now;
        }
    }

    /** True when an effect with template id 21 on my char still has at least 2 seconds left. */
    private boolean healEffectActive(Char me, long now) {
        // Effect times are whole seconds measured against now / 1000. For example, timeStart 100
        // and timeLenght 10 at second 107 leave 3, which blocks the potion; at second 109 they
        // leave 1, which allows it.
        int nowSec = (int) (now / 1000L);
        for (int i = 0; i < me.vEff.size(); i++) {
            Effect e = (Effect) me.vEff.elementAt(i);
            if (e.template.id == 21 && (e.timeLenght - (nowSec - e.timeStart)) >= 2) {
                return true;
            }
        }
        return false;
    }

    /** Spend free skill points into the autoplay currently-trained skill. */
    private void tickSkillPoint(Char me) {
        if (me.sPoint <= 0 || !Char.autoSkillPoint || Auto.trainedSkill == null
                || Auto.trainedSkill.point >= Auto.trainedSkill.template.maxPoint) {
            return;
        }
        SkillTemplate template = Auto.trainedSkill.template;
        // The array is indexed by point number. Only entries above the current point are filled;
        // for example, point 3 with maxPoint 5 fills 4 and 5. template.skills must have maxPoint +
        // 1 entries.
        int[] requiredLevel = new int[template.maxPoint + 1];
        for (int p = Auto.trainedSkill.point + 1; p <= template.maxPoint; p++) {
            requiredLevel[p] = template.skills[p].level;
        }
        // Only points whose level requirement is met get spent.
        int toSpend = UpkeepPolicies.allocatableSkillPoints(
                Auto.trainedSkill.point, template.maxPoint, requiredLevel, me.clevel, me.sPoint);
        if (toSpend > 0) {
            ChatActions.addChatPopup("Cộng skill " + template.name + " " + toSpend + " điểm");
            CombatRequests.upSkill(Session_ME.getInstance(), template.id, toSpend);
        }
    }

    /**
     * Potential-point automation: either a 60/40 split between the primary stat and stat 2, or all
     * free points into the primary stat, as the policy decides.
     */
    private void tickPotentialPoint(Char me) {
        if (me.pPoint <= 0 || !Char.autoPotentialPoint) {
            return;
        }
        // This index also selects the popup's stat name, so it must stay a valid index into
        // mResources.potentialNames.
        int primaryStat;
        if (me.hasAltPrimaryStat()) {
            primaryStat = 3;
        } else {
            primaryStat = 0;
        }
        // The split always sends exactly 40 to stat 2 and 60 to the primary stat, whatever pPoint
        // holds. The policy decides when the split applies.
        if (UpkeepPolicies.splitPotentialEvenly(me.pPoint)) {
            ChatActions.addChatPopup("Cộng tiềm năng " + mResources.potentialNames[primaryStat] + " 60 điểm, "
                    + mResources.potentialNames[2] + " 40 điểm");
            CombatRequests.upPotential(Session_ME.getInstance(), 2, 40);
            CombatRequests.upPotential(Session_ME.getInstance(), primaryStat, 60);
        } else {
            ChatActions.addChatPopup("Cộng tiềm năng " + mResources.potentialNames[primaryStat]
                    + " " + me.pPoint + " điểm");
            CombatRequests.upPotential(Session_ME.getInstance(), primaryStat, me.pPoint);
        }
    }

    /**
     * Village maintenance: change map when food runs out, buy food at the shop, and do bag
     * maintenance in the village and food shop maps.
     */
    private void tickVillageChores(Char me, long now) {
        boolean notMap138 = TileMap.mapID != 138;
        boolean farmable = TileMap.isFarmMap(TileMap.mapID);
        int stockAtLevel = foodStockAtLevel(me, Char.foodLevel);
        // While a change is pending, no new village trip is started.
        if (villageChangeMapPending) {
            tickVillageChangeMap(now);
        } else if (UpkeepPolicies.shouldReturnForFood(notMap138, farmable, Char.isAMP, Char.autoBuyFood,
                Char.foodLevel, Char.freeBagSlots(), stockAtLevel) && (now - lastVillageRequestAt >= 3000)) {
            beginVillageChangeMap(now);
        }

        if (!TileMap.isVillageMap(TileMap.mapID) && !TileMap.isFoodShopMap(TileMap.mapID)) {
            return;
        }
        tickFoodShop(me, now, stockAtLevel);
        // This purchase repeats, one purchase gap apart, until item 35 or 37 shows up in the bag or
        // the free slots drop to 1.
        if (TileMap.mapID == 138 && Char.freeBagSlots() > 1 && !Char.hasItem(35) && !Char.hasItem(37)
                && now - lastMap138BuyAt >= FoodRestockPolicy.MIN_ATTEMPT_GAP_MS) {
            lastMap138BuyAt = now;
            GameScr.openUiPanel(4, 0, 0);
            ItemRequests.buyItem_food(Session_ME.getInstance(), 9, 6, 1);
        }
        // Bag maintenance runs only when fewer than 10 bag slots are free.
        if (Char.freeBagSlots() < 10) {
            tickBagMaintenance(me, now);
        }
    }

    /**
     * Walk to a corner of the first waypoint's rectangle and schedule the map change.
     */
    private void beginVillageChangeMap(long now) {
        // The stamp is set even when the map has no waypoints, so on such a map the 3 s throttle
        // in tickVillageChores makes it retry every 3 s.
        lastVillageRequestAt = now;
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) {
            return;
        }
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        int[] corner = UpkeepPolicies.villageWaypointCorner(
                wp.minX, wp.minY, wp.maxX, wp.maxY, TileMap.pixelWidth, TileMap.pixelHeight);
        // Maps 114-116 use a different move call.
        if (TileMap.mapID != 114 && TileMap.mapID != 115 && TileMap.mapID != 116) {
            Char.moveTo(corner[0], corner[1]);
        } else {
            Char.moveToDirect(corner[0], corner[1]);
        }
        villageChangeMapPending = true;
        // The map-change request is deferred by the configured delay so the walk to the corner can
        // finish first.
        villageChangeMapAt = now + UpkeepPolicies.villageChangeMapDelayMs(NSOT_MOB.villageChangeMapDelay);
    }

    private void tickVillageChangeMap(long now) {
        if (now < villageChangeMapAt) {
            return;
        }
        // Pending is cleared before sending, so each scheduled change sends exactly one request.
        villageChangeMapPending = false;
        QuestRequests.requestChangeMap(Session_ME.getInstance());
    }

    /** Count owned food (item type 18) of the given level in the bag. */
    private int foodStockAtLevel(Char me, int level) {
        int count = 0;
        for (int i = 0; i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            if (it != null && it.template.type == 18 && it.template.level == level) {
                count++;
            }
        }
        return count;
    }

    /**
     * Buy food for the configured level when none is left. Attempts are throttled and counted per
     * visit; after three failed attempts a popup reports that this visit is skipped.
     */
    private void tickFoodShop(Char me, long now, int stockAtLevel) {
        int shopIndex;
        // shopIndex is assigned only after every earlier check passes. A negative index means no
        // shop serves this food level.
        if (!Char.autoBuyFood || Char.freeBagSlots() <= 1 || me.ctaskId <= 3 || stockAtLevel != 0
                || (shopIndex = FoodRestockPolicy.shopIndexForLevel(Char.foodLevel)) < 0) {
            return;
        }
        // A gap of more than 30 s since the last attempt counts as a new visit, so the attempt
        // counter starts again.
        if (now - lastFoodBuyAttemptAt > 30000L) {
            foodBuyAttemptsThisVisit = 0;
        }
        if (!FoodRestockPolicy.mayAttemptBuy(
                now, lastFoodBuyAttemptAt, foodBuyAttemptsThisVisit)) {
            return;
        }
        boolean hasActiveFood = false;
        for (int i = 0; i < me.vEff.size(); i++) {
            if (((Effect) me.vEff.elementAt(i)).template.type == 0) {
                hasActiveFood = true;
                break;
            }
        }
        int qty = FoodRestockPolicy.buyQuantity(hasActiveFood);
        GameScr.openUiPanel(4, 0, 0);
        ItemRequests.buyItem_food(Session_ME.getInstance(), 9, shopIndex, qty);
        lastFoodBuyAttemptAt = now;
        foodBuyAttemptsThisVisit++;
        // From the third attempt on, the popup repeats on every attempt while the stock at this
        // moment is still zero.
        if (foodBuyAttemptsThisVisit >= 3
                && foodStockAtLevel(me, Char.foodLevel) == 0) {
            ChatActions.addChatPopup(
                    "Mua thức ăn cấp " + Char.foodLevel + " không thành công, bỏ lượt về làng này");
        }
    }

    /**
     * Bag maintenance: in a food shop map use a map-change item (buying one if needed), combine
     * stackable items in village maps, move top-tier items into the box, suicide out of the food
     * shop map, and sort the bag.
     */
    private void tickBagMaintenance(Char me, long now) {
        boolean atFoodShop = false;
        if (Char.autoBagMaintenance && me.ctaskId > 9 && Char.freeBagSlots() > 0
                && NSOT_MOB.bagMaintenanceEnabled()) {
            atFoodShop = TileMap.isFoodShopMap(TileMap.mapID);
            if (atFoodShop) {
                Item foodItem = Char.findItem(37);
                if (foodItem == null) {
                    foodItem = Char.findItem(35);
                }
                if (foodItem == null) {
                    // None in the bag — buy one first.
                    GameScr.openUiPanel(4, 0, 0);
                    ItemRequests.buyItem(Session_ME.getInstance(), 9, 6, 1);
                    foodItem = Char.findItem(35);
                }
                if (foodItem != null) {
                    ItemRequests.useItemChangeMap(Session_ME.getInstance(), foodItem.indexUI, 5);
                }
            }
            if (TileMap.isVillageMap(TileMap.mapID)) {
                combineStackableItems(me, now);
            }
            // Request the box contents once when they aren't loaded yet.
            if (me.inv.arrItemBox == null) {
                InventoryRequests.requestItem(Session_ME.getInstance(), 4);
            }
            GameScr.openUiPanel(5, 0, 0);
            moveOverflowToBox(me);
            // Leaving the food shop by suicide is throttled to once every 5 s.
            if (atFoodShop && now - lastFoodShopSuicideAt >= FOOD_SHOP_SUICIDE_RETRY_MS) {
                lastFoodShopSuicideAt = now;
                Auto.suicide();
            }
        }
        // The sort is sent on every call, even when the maintenance gate above is closed.
        ItemRequests.bagSort(Session_ME.getInstance());
    }

    /**
     * One stacking step: collect bag items by template id, find the first id with at least 4
     * items, combine up to 16 at a time while the cost is affordable, and send one combine request.
     * Waits for the previous request until the ack timeout passes.
     */
    private void combineStackableItems(Char me, long now) {
        // While a combine request is outstanding, nothing more is sent until
        // COMBINE_ACK_TIMEOUT_MS has passed since the last send.
        if (combineActive
                && !UpkeepPolicies.idleTimeoutReached(
                combineLastSentAt, now, COMBINE_ACK_TIMEOUT_MS)) {
            return;
        }
        if (!combineActive) {
            combineActive = true;
            combineTemplateId = 0;
            GameScr.openUiPanel(6, 1, 1);
        }

        MyVector matches = new MyVector();
        // The top tier (pealTierCount - 1) is never combined; moveOverflowToBox sends those items
        // to the box instead.
        while (combineTemplateId < Char.pealTierCount - 1) {
            matches.removeAllElements();
            for (int i = 0; i < me.inv.arrItemBag.length; i++) {
                Item it = me.inv.arrItemBag[i];
                if (it != null && it.template.id == combineTemplateId) {
                    matches.addElement(it);
                }
            }
            if (matches.size() < 4) {
                combineTemplateId++;
                continue;
            }
            // Each tier step multiplies the batch by 4 and moves to the next template id, stopping
            // at 16, when the items run out, when the next tier's cost exceeds the whole yen
            // balance, or at the last tier. For example, 20 matches with both costs affordable
            // give 4 and then 16; 10 matches give 4.
            int batch = 1;
            int id = combineTemplateId;
            while (id < Char.pealTierCount - 1 && GameScr.pealUpgradeCost[id] <= me.inv.yen
                    && (batch << 2) <= matches.size() && batch < 16) {
                batch <<= 2;
                id++;
            }
            // A batch of 1 with at least 4 matches means the first tier was unaffordable or was
            // already the last one, so this id is skipped.
            if (batch == 1) {
                combineTemplateId++;
                continue;
            }
            // The picked items are cleared from the local bag array. Afterwards only the first one
            // is put back in its slot; the others stay null locally.
            GameScr.arrItemUpPeal = new Item[24];
            for (int i = 0; i < batch; i++) {
                Item picked = (Item) matches.elementAt(i);
                GameScr.arrItemUpPeal[i] = picked;
                me.inv.arrItemBag[picked.indexUI] = null;
            }
            ResourceRequests.combineItems(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            if (GameScr.arrItemUpPeal[0] != null) {
                me.inv.arrItemBag[GameScr.arrItemUpPeal[0].indexUI] = GameScr.arrItemUpPeal[0];
            }
            combineLastSentAt = now;
            // One request per call. combineTemplateId is not advanced, so the same id is checked
            // again once the ack timeout passes.
            return; // one request per call
        }

        // Every id was scanned without a request being sent, which ends the run. The next call
        // starts again from template 0.
        combineActive = false;
        GameCanvas.closeAllPanels();
    }

    /**
     * Move top-tier bag items into the box, at most one per free box slot.
     */
    private void moveOverflowToBox(Char me) {
        int free = Char.freeBoxSlots();
        // Free box slots are read once and counted down locally, so no more than that many moves
        // are sent in one pass.
        for (int i = 0; free > 0 && i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            if (it != null && it.template.id == Char.pealTierCount - 1) {
                ItemRequests.itemBagToBox(Session_ME.getInstance(), it.indexUI);
                free--;
            }
        }
    }

    private void tickKeepConnected(Char me, long now, boolean dead) {
        // After standing still for five minutes (while alive), resend autofight, nudge to the
        // current spot and restart the idle timer. Moving resets the timer.
        if (NSOT_MOB.nstconnect() && GameCanvas.currentScreen instanceof GameScr) {
            // Integer.MIN_VALUE marks that no position sample exists yet. The first frame only
            // records the position.
            boolean keepConnectFrozen = keepConnectedLastX != Integer.MIN_VALUE
                    && UpkeepPolicies.samePosition(
                    me.cx, me.cy, keepConnectedLastX, keepConnectedLastY);
            if (keepConnectFrozen) {
                // Restarting the timer after a nudge repeats the nudge every 5 minutes while the
                // character stays still. While dead the timer is not restarted, so the nudge fires
                // right after revival if the character is still in place.
                if (!dead && UpkeepPolicies.idleTimeoutReached(
                        keepConnectedStillSince, now, KEEP_CONNECTED_IDLE_MS)) {
                    Auto.resendAutoFight();
                    Char.nudgeTo(keepConnectedLastX, keepConnectedLastY);
                    keepConnectedStillSince = now;
                }
            } else {
                keepConnectedLastX = me.cx;
                keepConnectedLastY = me.cy;
                keepConnectedStillSince = now;
            }
            return;
        }
    }

    public void resetGroupInviteCooldown() {
        lastGroupInviteAt = 0;
    }

    /**
     * Toggle HSXA with the given buff/revive mode. Calling again with the same mode turns it off;
     * turning it on preempts the scheduler into standalone mode. Returns the message to show.
     */
    public String toggleHsxa(boolean buff, boolean revive, long now) {
        LIVE_WORLD.beginTick();
        // Calling again with the same mode turns HSXA off. A different mode while it is on
        // switches the mode without preempting the scheduler again.
        if (hsxaEnabled && hsxaBuff == buff && hsxaRevive == revive) {
            hsxaEnabled = false;
            AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
            return "Đã tắt " + hsxaLabel(buff, revive) + ".";
        }
        // Starting is refused while the scheduler is already in standalone mode for something
        // other than HSXA.
        if (AutoScheduler.isStandalone() && !hsxaEnabled) {
            return "Đang lật hình, tắt lật hình trước.";
        }
        if (!hsxaEnabled) {
            AutoScheduler.preemptForStandaloneMode(LIVE_WORLD, now);
        }
        hsxaEnabled = true;
        hsxaBuff = buff;
        hsxaRevive = revive;
        hsxaMapId = TileMap.mapID;
        hsxaZoneId = TileMap.zoneID;
        hsxaAtHeadMap = false;
        hsxaSnapBackAt = 0;
        return "Bật " + hsxaLabel(buff, revive) + ".";
    }

    public boolean isHsxaActive() {
        return hsxaEnabled;
    }

    public boolean stopHsxa(long now) {
        if (!hsxaEnabled) {
            return false;
        }
        hsxaEnabled = false;
        LIVE_WORLD.beginTick();
        AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
        return true;
    }

    /** Start a village trip from a farm map; returns whether a trip is pending. */
    public boolean requestVillageTrip(long now) {
        if (villageChangeMapPending) {
            return true;
        }
        if (!TileMap.isFarmMap(TileMap.mapID)) {
            return false;
        }
        beginVillageChangeMap(now);
        hostTripPending = villageChangeMapPending;
        return villageChangeMapPending;
    }

    public boolean isVillageChoreActive() {
        return villageChangeMapPending || combineActive;
    }

    public void resetAccountState() {
        hsxaEnabled = false;
        hsxaBuff = false;
        hsxaRevive = false;
        hsxaAtHeadMap = false;
        hsxaSnapBackAt = 0;
        hsxaTravelHops = 0;
        logoutTickAt = 0;
        gatherActive = false;
        NSOT_MOB.logoutRemainingMs = 0;
    }

    /**
     * Keep an already-active HSXA target in sync with a new map/zone; does nothing when HSXA is off.
     */
    public void retargetHsxa(int mapId, int zoneId) {
        if (hsxaEnabled) {
            hsxaMapId = mapId;
            hsxaZoneId = zoneId;
        }
    }

    private String hsxaLabel(boolean buff, boolean revive) {
        if (buff && revive) return "Buff HS Xa";
        return revive ? "HSinh Xa" : "Buff Xa";
    }

    private void tickHsxa(Char me, long now, boolean dead, boolean captchaOrLoading) {
        // HSXA runs only while AutoScheduler is in standalone mode.
        if (!hsxaEnabled) {
            return;
        }
        // If the scheduler has left standalone mode, HSXA turns itself off without a message.
        if (!AutoScheduler.isStandalone()) {
            hsxaEnabled = false;
            return;
        }
        if (dead || captchaOrLoading) return;
        if (TileMap.mapID != hsxaMapId || TileMap.zoneID != hsxaZoneId) {
            hsxaAtHeadMap = false;
            travelToHsxaTarget(now);
            return;
        }
        // The hop counter counts only failed travel requests in a row, so reaching the target
        // resets it.
        hsxaTravelHops = 0;
        tickHsxaIdleNudge(me, now, dead);
        // A pending snap-back blocks every other HSXA action until it is due, HSXA_CAST_SETTLE_MS
        // after a cast.
        if (hsxaSnapBackAt > 0) {
            if (now >= hsxaSnapBackAt) {
                hsxaSnapBackAt = 0;
                if (hsxaSnapBackToHead) snapToHeadMap(me);
                else Char.moveTo(hsxaSavedX, hsxaSavedY);
            }
            return;
        }
        if (GameScr.vParty.size() == 0 || me.nClass == null || me.nClass.classId != 6) return;

        Party firstParty = (Party) GameScr.vParty.firstElement();
        boolean imLeader = firstParty.charId == me.charID;
        // hsxaAtHeadMap is cleared whenever the character is off the target map or zone, so this
        // walk happens once per arrival.
        if (hsxaRevive && !hsxaAtHeadMap) snapToHeadMap(me);
        // A revive cast takes the frame, and buffing waits for a later frame.
        if (hsxaRevive && tickHsxaRevive(me, now)) return;
        if ((hsxaBuff || hsxaRevive) && !imLeader) tickHsxaBuff(me, now);
    }

    private void tickHsxaIdleNudge(Char me, long now, boolean dead) {
        if (hsxaIdleLastX != Integer.MIN_VALUE
                && UpkeepPolicies.samePosition(me.cx, me.cy, hsxaIdleLastX, hsxaIdleLastY)) {
            if (!dead && UpkeepPolicies.idleTimeoutReached(
                    hsxaIdleSince, now, HSXA_IDLE_SAMPLE_MS)) {
                Auto.resendAutoFight();
                Char.nudgeTo(hsxaIdleLastX, hsxaIdleLastY);
                hsxaIdleSince = now;
            }
        } else {
            hsxaIdleLastX = me.cx;
            hsxaIdleLastY = me.cy;
            hsxaIdleSince = now;
        }
    }

    private void travelToHsxaTarget(long now) {
        if (LIVE_NAV.isLoading()) return;
        if (now - hsxaLastTravelRequestAt < 2000) return;
        hsxaLastTravelRequestAt = now;
        // Requests are at least 2 s apart. The 11th request without reaching the target turns HSXA
        // off and hands control back to the scheduler.
        if (++hsxaTravelHops > 10) {
            hsxaEnabled = false;
            LIVE_WORLD.beginTick();
            AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
            ChatActions.addChatPopup("[HSXA] Không quay lại được map cũ, đã tắt "
                    + hsxaLabel(hsxaBuff, hsxaRevive) + ".");
            return;
        }
        LIVE_NAV.requestTravel(hsxaMapId);
    }

    private static final LiveAutoWorld LIVE_WORLD = new LiveAutoWorld();
    private static final LiveAutoNav LIVE_NAV = new LiveAutoNav();

    private boolean tickHsxaRevive(Char me, long now) {
        if (me.nClass.classId != 6) return false;
        Skill reviveSkill = findBuffSkill(me);
        if (reviveSkill == null || reviveSkill.isCooldown()) return false;
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        // A revive is cast only for a leader that is shown with zero HP, is not in status 14 and
        // has positive coordinates.
        if (leaderParty.charId == me.charID || leader == null || leader.cHp > 0
                || leader.statusMe == 14 || leader.cx <= 0 || leader.cy <= 0) {
            return false;
        }
        hsxaSavedX = me.cx;
        hsxaSavedY = me.cy;
        Char.moveTo(leader.cx, leader.cy);
        CombatRequests.buffLive(Session_ME.getInstance(), leaderParty.charId);
        reviveSkill.lastTimeUseThisSkill = now;
        reviveSkill.justUsed = true;
        me.playSkillPaint(GameAssets.skillPaints[reviveSkill.template.id], 0);
        // After the cast the character returns to the head-map corner when the map has waypoints,
        // and otherwise to the saved position.
        hsxaSnapBackToHead = TileMap.vGo != null && TileMap.vGo.size() > 0;
        hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
        return true;
    }

    private void tickHsxaBuff(Char me, long now) {
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        if (leader == null || leader.cHp <= 0) return;
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            // Cooldown skills, skills that are not type 2 and template ids 67 to 72 are never used
            // for buffing.
            if (skill == null || skill.isCooldown() || skill.template.type != 2
                    || (skill.template.id >= 67 && skill.template.id <= 72)) {
                continue;
            }
            int remain = Auto.remainSec(leader, skill.template.iconId);
            if (!UpkeepPolicies.hsxaBuffRefreshEligible(remain, BUFF_REFRESH_SEC)) {
                continue;
            }
            hsxaSavedX = me.cx;
            hsxaSavedY = me.cy;
            Char.moveTo(leader.cx, leader.cy);
            CombatRequests.selectSkill(Session_ME.getInstance(), skill.template.id);
            CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
            skill.lastTimeUseThisSkill = now;
            skill.justUsed = true;
            me.playSkillPaint(GameAssets.skillPaints[skill.template.id], 0);
            // The attack skill is selected again after the buff so that later attacks don't use
            // the buff skill; defaultAttackSkill is the fallback.
            Skill attackSkill = me.myskill != null && me.myskill.template.type == 1
                    ? me.myskill : me.defaultAttackSkill;
            if (attackSkill != null && attackSkill.template.type == 1) {
                CombatRequests.selectSkill(Session_ME.getInstance(), attackSkill.template.id);
                me.myskill = attackSkill;
            }
            hsxaSnapBackToHead = hsxaRevive;
            hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
            // At most one buff is cast per frame.
            return;
        }
    }

    /**
     * The first type 4 skill in the fight list is used as the revive skill.
     */
    private Skill findBuffSkill(Char me) {
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            if (skill != null && skill.template.type == 4) return skill;
        }
        return null;
    }

    private void snapToHeadMap(Char me) {
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) {
            return;
        }
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        int[] corner = UpkeepPolicies.headMapCorner(
                wp.minX, wp.minY, wp.maxX, wp.maxY, TileMap.pixelWidth, TileMap.pixelHeight);
        if (TileMap.mapID != 114 && TileMap.mapID != 115 && TileMap.mapID != 116) {
            Char.moveTo(corner[0], corner[1]);
        } else {
            Char.moveToDirect(corner[0], corner[1]);
        }
        hsxaAtHeadMap = true;
    }

    /**
     * Start a trip to the leader's map/zone/position. Also updates the shared gather target, an
     * active AnchorHunt anchor and an active HSXA target, then runs the first step immediately.
     */
    public void startGatherToLeader(int mapId, int zoneId, int x, int y, long now) {
        gatherActive = true;
        gatherMapId = mapId;
        gatherZoneId = zoneId;
        gatherX = x;
        gatherY = y;
        gatherStartedAtMs = now;
        lastGatherZoneAttemptMs = 0;
        lastGatherWalkAtMs = 0;
        Char me = null;
        // me may be null here. Then an unset leader position falls back to 0 and the first step
        // waits for the next frame.
        try { me = Char.peekMyChar(); } catch (Throwable t) {}
        // Without an exact leader position, use my own position instead of the map's top-left corner.
        int tx = x > 0 ? x : (me != null ? me.cx : 0);
        int ty = y > 0 ? y : (me != null ? me.cy : 0);
        gatherTravel.begin(mapId, tx, ty, now);
        if (NSOT_MOB.gatherTarget != null) {
            NSOT_MOB.gatherTarget.mapId = mapId;
            // A negative zone or a non-positive position leaves the previous shared target values
            // unchanged.
            if (zoneId >= 0) NSOT_MOB.gatherTarget.zoneId = zoneId;
            if (x > 0 && y > 0) {
                NSOT_MOB.gatherTarget.x = x;
                NSOT_MOB.gatherTarget.y = y;
            }
        }
        // Keep AnchorHunt's anchor in sync if it is the currently running farm job.
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.setAnchor(mapId,
                    zoneId >= 0 ? zoneId : AnchorHuntJob.INSTANCE.anchorZoneId(),
                    x > 0 ? x : AnchorHuntJob.INSTANCE.anchorX(),
                    y > 0 ? y : AnchorHuntJob.INSTANCE.anchorY());
        }
        retargetHsxa(mapId, zoneId >= 0 ? zoneId : hsxaZoneId);
        // Later steps run from tick only on frames without death, captcha or loading.
        if (me != null) tickGatherToLeader(me, now);
    }

    public void cancelGatherToLeader() {
        gatherActive = false;
    }

    public boolean isGatheringToLeader() { return gatherActive; }
    public int gatherTargetMapId() { return gatherMapId; }
    public int gatherTargetZoneId() { return gatherZoneId; }

    private boolean tickGatherToLeader(Char me, long now) {
        if (!gatherActive || gatherMapId < 0) {
            gatherActive = false;
            return false;
        }
        // The 90 s limit covers the whole trip, measured from start, across the map, zone and walk
        // phases.
        if (now - gatherStartedAtMs > GATHER_TIMEOUT_MS) {
            gatherActive = false;
            return false;
        }
        if (TileMap.mapID != gatherMapId) {
            LIVE_WORLD.beginTick();
            int st = gatherTravel.step(LIVE_WORLD, LIVE_NAV, now);
            // Status 2 ends the trip; any other status keeps travelling.
            if (st == 2) { // unreachable — stop the trip
                gatherActive = false;
                return false;
            }
            return true;
        }
        // Zone change, retried at most every GATHER_ZONE_RETRY_MS.
        if (gatherZoneId >= 0 && TileMap.zoneID != gatherZoneId) {
            if (now - lastGatherZoneAttemptMs < GATHER_ZONE_RETRY_MS) return true;
            int zst = LiveAutoZone.getInstance().stepOrRequestZone(gatherZoneId);
            // Only a sent request (1) restarts the retry window. Other non-negative results are
            // checked again on the next frame.
            if (zst == 1) lastGatherZoneAttemptMs = now;
            else if (zst == -1) {
                gatherActive = false; // refused / invalid target
                return false;
            }
            return true; // pending or just requested
        }
        // Walk to the exact position, rate-limited.
        if (gatherX > 0 && gatherY > 0
                && (Math.abs(me.cx - gatherX) > 24 || Math.abs(me.cy - gatherY) > 24)) {
            if (now - lastGatherWalkAtMs >= GATHER_WALK_INTERVAL_MS) {
                Char.moveTo(gatherX, gatherY);
                lastGatherWalkAtMs = now;
            }
            return true;
        }
        // Arrived: ask to join the leader's party unless we are the leader.
        if (GameScr.vParty.size() == 0 && NSOT_MOB.leaderName != null && !NSOT_MOB.leaderName.equals(me.cName)) {
            SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
        }
        gatherActive = false; // trip complete
        return false;
    }

    private void tickGroupInvite(long now) {
        if (!NSOT_MOB.autoInviteEnabled()) {
            return;
        }
        Char me = Char.peekMyChar();
        if (me == null || me.cName == null) {
            return;
        }
        // A member with a leader name asks to join the leader's party while not in one.
        if (NSOT_MOB.leaderName != null && !NSOT_MOB.leaderName.equals(me.cName)) {
            // The member path shares lastGroupInviteAt with the leader path.
            // resetGroupInviteCooldown zeroes it, which also restores the leader's burst round.
            if (GameScr.vParty.size() == 0 && now - lastGroupInviteAt >= 5000L) {
                SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
                lastGroupInviteAt = now;
            }
            return;
        }
        // The leader creates the party and invites the listed members that are missing.
        if (NSOT_MOB.groupMemberCount() == 0) {
            return;
        }
        if (GameScr.vParty.size() == 0) {
            SocialRequests.createParty(Session_ME.getInstance());
            return;
        }
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        if (leaderParty.charId != me.charID) {
            return;
        }
        // A party list of at least groupMemberCount + 1 entries counts as full.
        if (GameScr.vParty.size() >= NSOT_MOB.groupMemberCount() + 1) {
            return;
        }

        // The first round invites everyone at once; later rounds invite one member per interval.
        boolean burst = lastGroupInviteAt == 0;
        if (!burst && now - lastGroupInviteAt < GROUP_INVITE_INTERVAL_MS) {
            return;
        }
        for (int i = 0; i < NSOT_MOB.groupMemberCount(); i++) {
            String name = NSOT_MOB.groupMemberAt(i);
            if (name != null && !name.equals(me.cName) && !partyHasMember(name)) {
                SocialRequests.addParty(Session_ME.getInstance(), name);
                lastGroupInviteAt = now;
                if (!burst) {
                    return;
                }
            }
        }
    }

    private boolean partyHasMember(String name) {
        // Entry 0 is skipped; it is the entry checked as the leader in tickGroupInvite.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            Party party = (Party) GameScr.vParty.elementAt(i);
            if (party.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void tickTrackedItems(Char me, long now) {
        // The scan runs when more than 2 s have passed since the previous one.
        if (now - lastTrackedScanAt <= TRACKED_ITEM_SCAN_MS) {
            return;
        }
        lastTrackedScanAt = now;
        for (int i = 0; i < NSOT_MOB.trackedItemCount(); i++) {
            int templateId = NSOT_MOB.trackedItemIdAt(i);
            boolean hasItem = Char.hasItem(templateId);
            if (hasItem) {
                ItemTemplate template = ItemTemplates.get((short) templateId);
                boolean effectActive = false;
                for (int e = 0; e < me.vEff.size(); e++) {
                    Effect eff = (Effect) me.vEff.elementAt(e);
                    if (eff != null && eff.template.iconId == template.iconID) {
                        effectActive = true;
                        break;
                    }
                }
                if (!UpkeepPolicies.shouldUseTrackedItem(true, effectActive)) {
                    continue;
                }
                int index = Char.findItemIndex(templateId);
                if (index >= 0) {
                    ItemRequests.useItem(Session_ME.getInstance(), index);
                    continue;
                }
            }
            // This is reached when the item is missing, when the policy rejects using it, or when
            // no bag index is found for it.
            if (UpkeepPolicies.shouldDropTrackedId(hasItem)) {
                NSOT_MOB.removeTrackedItemAt(i);
                // Stepping i back makes the loop look at the same index again after the removal.
                i--;
            }
        }
    }

    /**
     * This runs every frame whatever the autoplay mode, and it stops autoplay before closing the
     * session.
     */
    private void tickKeepLevel(Char me) {
        if (UpkeepPolicies.keepLevelShouldClose(NSOT_MOB.keepLevel,
                me.exp, GameScr.exps[me.clevel])) {
            NSOT_MOB.stopAllAuto();
            Session_ME.getInstance().close();
        }
    }

    private void tickAutoJump(Char me, long now, boolean dead) {
        // Master gate: only when the AutoNhayPanel mode checkbox is ON. Off → also clear bookkeeping.
        if (!AutoNhayPanel.nhaynhay()) {
            // Clearing the sample means that turning the mode back on starts a fresh idle period.
            jumpLastX = Integer.MIN_VALUE;
            return;
        }
        // A jump key press is still being held; wait until the latch releases it.
        if (jumpKey.isDown()) {
            return;
        }
        if (jumpLastX != Integer.MIN_VALUE
                && UpkeepPolicies.samePosition(me.cx, me.cy, jumpLastX, jumpLastY)) {
            boolean idleTimeoutReached = UpkeepPolicies.idleTimeoutReached(
                    jumpStillSince, now, NSOT_MOB.autoJumpIdleMs);
            if (UpkeepPolicies.shouldAutoJump(true, idleTimeoutReached, dead)) {
                // The timer restarts, so the next jump needs another full idle period.
                jumpStillSince = now;
                GameCanvas.closeAllPanels();
                ItemFocus.resetButton(GameScr.gI());
                jumpKey.press(JUMP_KEY_SINK, now);
            }
        } else {
            jumpLastX = me.cx;
            jumpLastY = me.cy;
            jumpStillSince = now;
        }
    }
}
