/*
 * Runs the per-tick upkeep for the logged-in character. tick wraps step so that any throwable is
 * recorded instead of escaping. step reads the character, works out the dead, captcha and auto
 * flags, then calls a fixed sequence of sub-ticks. Each sub-tick checks its own settings and keeps
 * its own timestamps and position samples in instance fields, so cooldowns only hold when the
 * single INSTANCE is the one ticked. Gather-to-leader and the jump latch run before the AutoTask
 * early return. Public methods let other code start a gather, toggle or retarget the HSXA mode,
 * request a village trip and clear state when the account changes.
 */
package s2;

/**
 * Upkeep that runs every tick while connected: scheduled logout and online window, potions,
 * skill/potential points, village chores (food shop, bag combine, box storage), keep-connected,
 * party invites, tracked items, keep-level, auto-nhay, and the HSXA buff/revive mode (Bất Tử).
 * {@link #tick(long)} is the entry point.
 */
public final class UpkeepBehavior {

    /**
     * The only instance, since the constructor is private; all upkeep state lives in this object's
     * fields.
     */
    public static final UpkeepBehavior INSTANCE = new UpkeepBehavior();

    private UpkeepBehavior() {
    }

    // ---- shared tuning ----
    private static final int BUFF_REFRESH_SEC = 5;
    /**
     * Delay between an HSXA cast and the move back that tickHsxa performs once hsxaSnapBackAt is
     * reached.
     */
    private static final long HSXA_CAST_SETTLE_MS = 1000L;
    /**
     * Minimum gap between MP potion uses. tickPotions uses a strict comparison, so the gap must
     * exceed 500 ms.
     */
    private static final long MP_POTION_INTERVAL_MS = 500L;

    // ---- keep-connected idle threshold (ms without moving before the auto-move nudge) ----
    private static final long KEEP_CONNECTED_IDLE_MS = 300_000L;

    // ---- HSXA idle nudge threshold ----
    private static final long HSXA_IDLE_SAMPLE_MS = 30_000L;

    // ---- village chore timing ----
    private static final long COMBINE_ACK_TIMEOUT_MS = 2000L;
    /**
     * Minimum gap between Auto.suicide calls while bag maintenance runs on a food shop map.
     */
    private static final long FOOD_SHOP_SUICIDE_RETRY_MS = 5000L;

    // ---- per-tick state ----
    private long lastMpPotionAt;
    /**
     * Integer.MIN_VALUE means no position has been sampled yet, so the first tickKeepConnected
     * call only records the position.
     */
    private int keepConnectedLastX = Integer.MIN_VALUE, keepConnectedLastY;
    private long keepConnectedStillSince;
    /**
     * A value of 0 means the countdown has no reference time yet. The first counting tick only
     * stores now, so the time elapsed since the epoch is never subtracted.
     */
    private long logoutTickAt;
    private long lastVillageRequestAt;
    /**
     * Set by beginVillageChangeMap and cleared by tickVillageChangeMap just before the change-map
     * request is sent.
     */
    private boolean villageChangeMapPending;
    private long villageChangeMapAt;
    /**
     * True from the start of a combine pass until no template is left with a batch to send.
     * isVillageChoreActive also reports it.
     */
    private boolean combineActive;
    /**
     * Next template id to scan for a combine. It only increases during a pass and restarts at 0 on
     * each new pass.
     */
    private int combineTemplateId;
    private long combineLastSentAt;
    private long lastFoodShopSuicideAt;
    private long lastMap138BuyAt;
    private long mpExhaustedStart;
    private long lastSuicideReqAt;
    /**
     * Marks a village trip started through requestVillageTrip, so step can finish its map change
     * even while chores are blocked.
     */
    private boolean hostTripPending;

    public void tick(long now) {
        try {
            // Any throwable ends this tick after being recorded, and the remaining sub-ticks are
            // skipped. The next tick starts from step again.
            step(now);
        } catch (Throwable t) {
            SessionTrace.record("UPKEEP BEHAVIOR CRASH", t);
        }
    }

    private void step(long now) {
        Char me = Char.getMyChar();
        if (me == null) {
            return;
        }
        // Zero HP and the status codes 14 and 5 all count as dead. The flag gates potions, point
        // spending, the keep-connected nudge, auto-jump and HSXA.
        boolean dead = me.cHp <= 0 || me.statusMe == 14
                || me.statusMe == 5;
        boolean captchaOrLoading = me.isCaptcha || GameCanvas.isLoading;
        // Gather-to-leader travel runs ahead of the other upkeep.
        if (gatherActive && !dead && !captchaOrLoading) {
            // The return value is ignored here; only its side effects on gather state and movement
            // matter.
            tickGatherToLeader(me, now);
        }
        // True when any automation owns the character. It feeds the UpkeepPolicies gates for
        // chores and potions.
        boolean autoActive = AutoScheduler.hasBase() || AutoScheduler.isBusy()
                || AnchorHuntJob.INSTANCE.isActive() || PvpBehavior.INSTANCE.isActive();
        boolean hostHeld = AutoScheduler.isHostHeld();

        // The jump key is serviced even while AutoTask owns the screen.
        jumpKey.service(JUMP_KEY_SINK, hostHeld, now);

        // Skip upkeep while the AutoTask list runs.
        if (AutoTaskMain.getInstance().isActive()) {
            // This return comes after jumpKey.service, so a jump key held down by tickAutoJump is
            // still released while AutoTask runs.
            return;
        }
        boolean choresRun = UpkeepPolicies.choresMayRun(autoActive, hostHeld);

        // A host-requested village trip ends once its map change has been sent.
        if (hostTripPending && !villageChangeMapPending) {
            // The flag is cleared once tickVillageChangeMap has cleared villageChangeMapPending by
            // sending the request. So the trip ends on the tick after the send.
            hostTripPending = false;
        }
        // Finish a host-requested village trip while chores are blocked.
        if (hostTripPending && !choresRun && !captchaOrLoading) {
            // Without this call, a host trip could only complete through tickVillageChores, which
            // runs only when chores are allowed.
            tickVillageChangeMap(now);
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
            // This runs even when dead, so a pending map change and the village checks still
            // advance.
            tickVillageChores(me, now);
        } else if (hostHeld && !captchaOrLoading) {
            // Interactive village/shop chores stay blocked, but session timers and
            // potions keep running while the user owns the character.
            tickScheduledLogout(now);
            tickOnlineWindow(now);
            // Potions only run in this branch if the policy agrees, given the manual override
            // state.
            if (!dead && UpkeepPolicies.potionsMayRun(autoActive, hostHeld,
                    AutoScheduler.manualOverride())) {
                tickPotions(me, now);
            }
        }
        // These sub-ticks run whatever choresRun is, and each one checks its own settings.
        tickKeepConnected(me, now, dead);
        tickGroupInvite(now);
        tickTrackedItems(me, now);
        tickKeepLevel(me);
        if (!captchaOrLoading && UpkeepPolicies.autoJumpMayRun(hostHeld)) {
            tickAutoJump(me, now, dead);
        }
        tickHsxa(me, now, dead, captchaOrLoading);
    }

    // ---- scheduled logout countdown ----

    private void tickScheduledLogout(long now) {
        // A non-positive remaining time means no countdown. The reference time is reset so that a
        // later countdown starts fresh.
        if (NSOT_MOB.logoutRemaining <= 0) {
            logoutTickAt = 0L;
            return;
        }
        if (logoutTickAt == 0L) {
            logoutTickAt = now;
            return;
        }
        // Passes the milliseconds elapsed since the previous tick to decrementRemaining. For
        // example, with ticks 250 ms apart, each call receives 250.
        NSOT_MOB.logoutRemaining = UpkeepPolicies
                .decrementRemaining(NSOT_MOB.logoutRemaining, now - logoutTickAt);
        logoutTickAt = now;
        if (UpkeepPolicies.countdownExpired(NSOT_MOB.logoutRemaining)) {
            // The countdown is zeroed before disconnecting, so the next tick sees no countdown.
            NSOT_MOB.logoutRemaining = 0L;
            NSOT_MOB.stopAllAuto();
            // Order: stop all auto first, then clean up the network session, then notify the
            // controller.
            Session_ME.instance.cleanNetwork();
            Controller.gI().onDisconnected();
        }
    }

    /** Disconnects when the configured online schedule says so. */
    private void tickOnlineWindow(long now) {
        if (!NSOT_MOB.onlineScheduleEnabled) {
            return;
        }
        // Reads the local hour and minute. The policy is checked on every tick while the schedule
        // is on, so onDisconnected is called each tick it returns true.
        java.util.Calendar cal = Res.calendar();
        if (UpkeepPolicies.shouldDisconnectForSchedule(
                cal.get(java.util.Calendar.HOUR_OF_DAY),
                cal.get(java.util.Calendar.MINUTE),
                NSOT_MOB.scheduleStartHour, NSOT_MOB.scheduleStartMinute,
                NSOT_MOB.scheduleEndHour, NSOT_MOB.scheduleEndMinute)) {
            Controller.gI().onDisconnected();
        }
    }

    // ---- out-of-MP suicide ----

    /** Suicides when the attack skill cannot be paid for and MP does not come back in time. */
    private void tickMpExhaustSuicide(Char me) {
        // The out-of-MP check is skipped on farm maps and while loading.
        if (Char.autoSuicideNoMp && !TileMap.isFarmMap(TileMap.mapID) && !GameCanvas.isLoading) {
            // Fixing the selected skill first means the MP check below tests a skill that can
            // actually be cast at full MP.
            ensureUsableAttackSkill(me);
            Skill skill = me.myskill;
            // Only triggers when the skill costs MP, current MP is below that cost, and the policy
            // says full MP would cover it. A skill that can never be paid does not trigger a
            // suicide.
            if (skill != null && skill.manaUse > 0 && me.cMP < skill.manaUse
                    && UpkeepPolicies.skillPayableAtFullMp(skill.manaUse, me.cMaxMP)) {
                boolean hasPot = me.hasMpPotion();
                long now = System.currentTimeMillis();
                // Start of the shortage window, reset to 0 once the condition clears. With a
                // potion: shortage starts at t=0, and the first suicide goes out at t>=3000 if 5 s
                // have passed since the last request. Without a potion it goes out at once. Later
                // requests are spaced at least 5000 ms apart.
                if (mpExhaustedStart == 0L) {
                    mpExhaustedStart = now;
                }
                // With potions left, give them 3 s to refill before giving up.
                if ((!hasPot || now - mpExhaustedStart >= 3000L) && now - lastSuicideReqAt >= 5000L) {
                    lastSuicideReqAt = now;
                    // Clearing the flag keeps the block below from sending a second suicide on the
                    // same tick.
                    Auto.suicideRequested = false;
                    SessionTrace.record("AUTO SUICIDE reason=mp_exhausted mp=" + me.cMP + "/" + me.cMaxMP
                            + " skillMp=" + skill.manaUse + " pot=" + (hasPot ? 1 : 0));
                    ResourceRequests.suicide(Session_ME.getInstance());
                }
            } else {
                mpExhaustedStart = 0L;
            }
        }
        // A separate path: a suicide flagged elsewhere through Auto.suicideRequested is sent off
        // farm maps even when autoSuicideNoMp is off.
        if (Auto.suicideRequested && !TileMap.isFarmMap(TileMap.mapID)) {
            Auto.suicideRequested = false;
            SessionTrace.record("AUTO SUICIDE reason=auto_m_flag mp=" + me.cMP + "/" + me.cMaxMP);
            ResourceRequests.suicide(Session_ME.getInstance());
        }
    }

    /** Switches to the cheapest usable attack skill when the selected one cannot be cast. */
    private void ensureUsableAttackSkill(Char me) {
        if (SkillShortcuts.isUsableAttackSkill(me.myskill, me.cMaxMP)) {
            return;
        }
        Skill fallback = SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
        // Switches only when a different usable skill exists. The local myskill is updated and the
        // server is told, so both stay in step.
        if (fallback != null && fallback != me.myskill) {
            me.myskill = fallback;
            CombatRequests.selectSkill(Session_ME.getInstance(), fallback.template.id);
            SessionTrace.record("AUTO SKILL FIX reason=unusable_myskill to=" + fallback.template.id
                    + " manaUse=" + fallback.manaUse + " maxMp=" + me.cMaxMP);
        }
    }

    // ---- potions ----

    private void tickPotions(Char me, long now) {
        if (me.statusMe == 14 || me.statusMe == 5 || me.cHp <= 0) {
            return;
        }
        // The threshold uses integer math: cMaxMP * mpPotionPercent / 100. With max MP 1000 at
        // 30%, a potion is used below 300 MP, once more than 500 ms have passed since the last
        // one.
        if (Char.isAHP && now - lastMpPotionAt > MP_POTION_INTERVAL_MS
                && me.cMP < me.cMaxMP * Char.mpPotionPercent / 100) {
            // Item 17 is the potion this branch logs as MP.
            me.doUsePotion(17);
            SessionTrace.record("AUTO POTION MP mp=" + me.cMP + "/" + me.cMaxMP);
            lastMpPotionAt = now;
        }
        // The HP branch reuses me.timeBeGinRun as its cooldown stamp (2 s). It also waits while a
        // heal effect still has 2 s or more left.
        if (Char.timeStartBlink && now - me.timeBeGinRun > 2000L
                && me.cHp < me.cMaxHp * Char.hpPotionPercent / 100
                && !healEffectActive(me, now)) {
            me.doUsePotion(16);
            SessionTrace.record("AUTO POTION HP hp=" + me.cHp + "/" + me.cMaxHp);
            me.timeBeGinRun = now;
        }
    }

    /** True while a heal effect (template 21) still has at least 2 s left. */
    private boolean healEffectActive(Char me, long now) {
        // Effect times are compared in seconds on the same clock as now/1000. Remaining time is
        // timeLenght - (nowSec - timeStart). With length 10: started 5 s ago leaves 5, so true;
        // started 9 s ago leaves 1, so false.
        int nowSec = (int) (now / 1000L);
        for (int i = 0; i < me.vEff.size(); i++) {
            Effect e = (Effect) me.vEff.elementAt(i);
            if (e.template.id == 21 && e.timeLenght - (nowSec - e.timeStart) >= 2) {
                return true;
            }
        }
        return false;
    }

    // ---- skill and potential points ----

    private void tickSkillPoint(Char me) {
        // Returns with no points, the feature off, no target skill, or the target already at its
        // maximum point.
        if (me.sPoint <= 0 || !Char.autoSkillPoint || Auto.skillToRaise == null
                || Auto.skillToRaise.point >= Auto.skillToRaise.template.maxPoint) {
            return;
        }
        SkillTemplate template = Auto.skillToRaise.template;
        // The array is indexed by skill point. Entries at or below the current point stay 0, and
        // each later point holds the character level that point requires.
        int[] requiredLevel = new int[template.maxPoint + 1];
        for (int p = Auto.skillToRaise.point + 1; p <= template.maxPoint; p++) {
            requiredLevel[p] = template.skills[p].level;
        }
        // The policy decides how many of sPoint to spend, given the required levels and the
        // current level. Nothing is sent when it returns 0 or less.
        int toSpend = UpkeepPolicies.allocatableSkillPoints(Auto.skillToRaise.point, template.maxPoint,
                requiredLevel, me.clevel, me.sPoint);
        if (toSpend > 0) {
            ChatActions.addChatPopup("Cộng skill " + template.name + " " + toSpend + " điểm");
            CombatRequests.upSkill(Session_ME.getInstance(), template.id, toSpend);
        }
    }

    private void tickPotentialPoint(Char me) {
        if (me.pPoint <= 0 || !Char.autoPotentialPoint) {
            return;
        }
        // Stat index 3 is the primary stat for casters and index 0 for everyone else. Index 2 is
        // the secondary stat used in the split.
        int primaryStat = me.isCaster() ? 3 : 0;
        // In the split case the fixed amounts 40 and 60 are sent whatever pPoint holds. Otherwise
        // all of pPoint goes to the primary stat.
        if (UpkeepPolicies.splitPotentialEvenly(me.pPoint)) {
            ChatActions.addChatPopup("Cộng tiềm năng " + mResources.potentialNames[primaryStat]
                    + " 60 điểm, " + mResources.potentialNames[2] + " 40 điểm");
            CombatRequests.upPotential(Session_ME.getInstance(), 2, 40);
            CombatRequests.upPotential(Session_ME.getInstance(), primaryStat, 60);
        } else {
            ChatActions.addChatPopup("Cộng tiềm năng " + mResources.potentialNames[primaryStat] + " "
                    + me.pPoint + " điểm");
            CombatRequests.upPotential(Session_ME.getInstance(), primaryStat, me.pPoint);
        }
    }

    // ---- village chores ----

    private void tickVillageChores(Char me, long now) {
        boolean notMap138 = TileMap.mapID != 138;
        boolean farmable = TileMap.isFarmMap(TileMap.mapID);
        // Counted once per call at the configured food level, then shared by the return-for-food
        // check and tickFoodShop.
        int stockAtLevel = foodStockAtLevel(me, Char.foodLevel);
        // A pending map change takes priority. A new trip starts only when the policy asks for
        // food and at least 3 s have passed since the last trip request.
        if (villageChangeMapPending) {
            tickVillageChangeMap(now);
        } else if (UpkeepPolicies.shouldReturnForFood(notMap138, farmable, Char.isAMP, Char.autoBuyFood,
                Char.foodLevel, Char.freeBagSlots(), stockAtLevel) && now - lastVillageRequestAt >= 3000L) {
            beginVillageChangeMap(now);
        }
        // Everything below runs only on village or food shop maps.
        if (!TileMap.isVillageMap(TileMap.mapID) && !TileMap.isFoodShopMap(TileMap.mapID)) {
            return;
        }
        tickFoodShop(me, now, stockAtLevel);
        // On map 138, buys one item (shop 9, index 6) when more than one bag slot is free and
        // neither item 35 nor 37 is held. Attempts are spaced by
        // FoodRestockPolicy.MIN_ATTEMPT_GAP_MS.
        if (TileMap.mapID == 138 && Char.freeBagSlots() > 1 && !Char.hasItem(35) && !Char.hasItem(37)
                && now - lastMap138BuyAt >= FoodRestockPolicy.MIN_ATTEMPT_GAP_MS) {
            lastMap138BuyAt = now;
            GameScr.openPanel(4, 0, 0);
            ItemRequests.buyItem_food(Session_ME.getInstance(), 9, 6, 1);
        }
        // Bag maintenance only starts once fewer than 10 bag slots are free.
        if (Char.freeBagSlots() < 10) {
            tickBagMaintenance(me, now);
        }
    }

    /** Walks to the first waypoint and schedules the change-map request. */
    private void beginVillageChangeMap(long now) {
        // The stamp is updated even when there is no waypoint, so the 3 s gap in tickVillageChores
        // also throttles failed attempts.
        lastVillageRequestAt = now;
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) {
            return;
        }
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        // The target point is derived from the first waypoint's bounds and the map's pixel size.
        int[] corner = UpkeepPolicies.villageWaypointCorner(wp.minX, wp.minY, wp.maxX, wp.maxY,
                TileMap.pxWidth, TileMap.pxHeight);
        // Maps 114, 115 and 116 teleport to the corner instead of walking.
        if (TileMap.mapID == 114 || TileMap.mapID == 115 || TileMap.mapID == 116) {
            Char.teleportTo(corner[0], corner[1]);
        } else {
            Char.moveTo(corner[0], corner[1]);
        }
        villageChangeMapPending = true;
        // The change-map request is deferred by the configured delay. tickVillageChangeMap sends
        // it once that time is reached.
        villageChangeMapAt = now + UpkeepPolicies.villageChangeMapDelayMs(NSOT_MOB.changeMapDelay);
    }

    private void tickVillageChangeMap(long now) {
        if (now < villageChangeMapAt) {
            return;
        }
        // Pending is cleared before sending, so each beginVillageChangeMap produces exactly one
        // request.
        villageChangeMapPending = false;
        QuestRequests.requestChangeMap(Session_ME.getInstance());
    }

    /** Number of food items (type 18) of the given level in the bag. */
    private int foodStockAtLevel(Char me, int level) {
        int count = 0;
        for (int i = 0; i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            // Empty bag slots are skipped. Only type 18 items whose level equals the given level
            // are counted.
            if (it != null && it.template.type == 18 && it.template.level == level) {
                count++;
            }
        }
        return count;
    }

    private void tickFoodShop(Char me, long now, int stockAtLevel) {
        // Buys only with the feature on, more than one free slot, ctaskId above 3, and no food
        // left at the configured level.
        if (!Char.autoBuyFood || Char.freeBagSlots() <= 1 || me.ctaskId <= 3 || stockAtLevel != 0) {
            return;
        }
        int shopIndex = FoodRestockPolicy.shopIndexForLevel(Char.foodLevel);
        // A negative index means no shop matches the food level.
        if (shopIndex < 0) {
            return;
        }
        // A new visit after 30 s starts a fresh attempt count.
        if (now - lastFoodBuyAttemptAt > 30000L) {
            // Attempts more than 30 s apart count as a new visit. For example, three tries at 0, 5
            // and 10 s and then one at 50 s: the fourth starts the count again at 1.
            foodBuyAttemptsThisVisit = 0;
        }
        // The policy limits attempts by the time since the last one and by the count this visit.
        if (!FoodRestockPolicy.mayAttemptBuy(now, lastFoodBuyAttemptAt, foodBuyAttemptsThisVisit)) {
            return;
        }
        // An effect of template type 0 counts as active food, which changes the quantity bought.
        boolean hasActiveFood = false;
        for (int i = 0; i < me.vEff.size(); i++) {
            if (((Effect) me.vEff.elementAt(i)).template.type == 0) {
                hasActiveFood = true;
                break;
            }
        }
        int qty = FoodRestockPolicy.buyQuantity(hasActiveFood);
        GameScr.openPanel(4, 0, 0);
        ItemRequests.buyItem_food(Session_ME.getInstance(), 9, shopIndex, qty);
        lastFoodBuyAttemptAt = now;
        foodBuyAttemptsThisVisit++;
        // After the third attempt with no stock at the level, a popup reports that the buy failed
        // for this village visit.
        if (foodBuyAttemptsThisVisit >= 3 && foodStockAtLevel(me, Char.foodLevel) == 0) {
            ChatActions.addChatPopup("Mua thức ăn cấp " + Char.foodLevel
                    + " không thành công, bỏ lượt về làng này");
        }
    }

    private void tickBagMaintenance(Char me, long now) {
        boolean atFoodShop = false;
        // The maintenance steps need the setting on, ctaskId above 9, at least one free bag slot,
        // and NSOT_MOB's maintenance flag. The bag sort at the end runs either way.
        if (Char.autoBagMaintenance && me.ctaskId > 9 && Char.freeBagSlots() > 0
                && NSOT_MOB.bagMaintenanceEnabled()) {
            atFoodShop = TileMap.isFoodShopMap(TileMap.mapID);
            if (atFoodShop) {
                // Prefers item 37, then 35. If neither is held, it buys from shop 9 index 6 and
                // looks for 35 again in the same call.
                Item foodItem = Char.findItem(37);
                if (foodItem == null) {
                    foodItem = Char.findItem(35);
                }
                if (foodItem == null) {
                    GameScr.openPanel(4, 0, 0);
                    ItemRequests.buyItem(Session_ME.getInstance(), 9, 6, 1);
                    foodItem = Char.findItem(35);
                }
                if (foodItem != null) {
                    // The found item is used with argument 5 through the change-map use request.
                    ItemRequests.useItemChangeMap(Session_ME.getInstance(), foodItem.indexUI, 5);
                }
            }
            if (TileMap.isVillageMap(TileMap.mapID)) {
                combineStackableItems(me, now);
            }
            // Asks for the box contents when they have not been loaded yet.
            if (me.inv.arrItemBox == null) {
                InventoryRequests.requestItem(Session_ME.getInstance(), 4);
            }
            GameScr.openPanel(5, 0, 0);
            moveOverflowToBox(me);
            // On a food shop map, Auto.suicide is called at most once per
            // FOOD_SHOP_SUICIDE_RETRY_MS.
            if (atFoodShop && now - lastFoodShopSuicideAt >= FOOD_SHOP_SUICIDE_RETRY_MS) {
                lastFoodShopSuicideAt = now;
                Auto.suicide();
            }
        }
        // This runs on every call, including when the maintenance gate above is false.
        ItemRequests.bagSort(Session_ME.getInstance());
    }

    /**
     * Combines stacks of the same low template into the next tiers, one request per call,
     * waiting for the previous request's reply or its timeout.
     */
    private void combineStackableItems(Char me, long now) {
        // While a combine request is out, calls return until COMBINE_ACK_TIMEOUT_MS have passed
        // since it was sent.
        if (combineActive && !UpkeepPolicies.idleTimeoutReached(combineLastSentAt, now, COMBINE_ACK_TIMEOUT_MS)) {
            return;
        }
        // A new pass starts at template 0 and opens panel 6 once.
        if (!combineActive) {
            combineActive = true;
            combineTemplateId = 0;
            GameScr.openPanel(6, 1, 1);
        }
        MyVector matches = new MyVector();
        // Scans template ids upward from combineTemplateId and stops before the top tier, which is
        // never combined.
        while (combineTemplateId < Char.combineTierCount - 1) {
            matches.removeAllElements();
            for (int i = 0; i < me.inv.arrItemBag.length; i++) {
                Item it = me.inv.arrItemBag[i];
                if (it != null && it.template.id == combineTemplateId) {
                    matches.addElement(it);
                }
            }
            // Fewer than 4 copies cannot form a batch, so the scan moves to the next id.
            if (matches.size() < 4) {
                combineTemplateId++;
                continue;
            }
            // Grow the batch by 4x per affordable tier, up to 16 items.
            int batch = 1;
            int id = combineTemplateId;
            // Each step needs the next tier's cost within yen and enough copies, capped at 16.
            // With 20 copies and both tier costs affordable, batch goes 1 to 4 to 16. With 10
            // copies it stops at 4, since 16 > 10. If the first cost exceeds yen, batch stays 1
            // and the id is skipped.
            while (id < Char.combineTierCount - 1 && GameScr.combineCost[id] <= me.inv.yen
                    && batch << 2 <= matches.size() && batch < 16) {
                batch <<= 2;
                id++;
            }
            if (batch == 1) {
                combineTemplateId++;
                continue;
            }
            // A fresh 24-slot array holds the batch, and the picked items are removed from the
            // local bag before the request.
            GameScr.arrItemUpPeal = new Item[24];
            for (int i = 0; i < batch; i++) {
                Item picked = (Item) matches.elementAt(i);
                GameScr.arrItemUpPeal[i] = picked;
                me.inv.arrItemBag[picked.indexUI] = null;
            }
            ResourceRequests.combineItems(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            // After the request, the first slot's item is put back into its bag slot if
            // arrItemUpPeal[0] is still non-null.
            if (GameScr.arrItemUpPeal[0] != null) {
                me.inv.arrItemBag[GameScr.arrItemUpPeal[0].indexUI] = GameScr.arrItemUpPeal[0];
            }
            // Only one request is sent per call. combineActive stays true, so the next call waits
            // for the ack or the timeout.
            combineLastSentAt = now;
            return;
        }
        // Reached when no remaining id has a batch: the pass ends and panels are closed.
        combineActive = false;
        GameCanvas.closePanels();
    }

    /** Moves top-tier items to the box while it has free slots. */
    private void moveOverflowToBox(Char me) {
        // free counts down with each request, so at most freeBoxSlots top-tier items are moved per
        // call.
        int free = Char.freeBoxSlots();
        for (int i = 0; free > 0 && i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            if (it != null && it.template.id == Char.combineTierCount - 1) {
                ItemRequests.itemBagToBox(Session_ME.getInstance(), it.indexUI);
                free--;
            }
        }
    }

    // ---- keep-alive ----

    /** Nudges the char after 5 minutes without moving. */
    private void tickKeepConnected(Char me, long now, boolean dead) {
        // Only runs with the keep-connected setting on and the game screen showing.
        if (!NSOT_MOB.nstconnect() || !(GameCanvas.currentScreen instanceof GameScr)) {
            return;
        }
        if (keepConnectedLastX != Integer.MIN_VALUE
                && UpkeepPolicies.samePosition(me.cx, me.cy, keepConnectedLastX,
                keepConnectedLastY)) {
            // After KEEP_CONNECTED_IDLE_MS standing still while alive, the target is cleared and
            // the character is nudged at the sampled spot. The timer restarts, so the next nudge
            // comes another 5 minutes later.
            if (!dead && UpkeepPolicies.idleTimeoutReached(keepConnectedStillSince, now,
                    KEEP_CONNECTED_IDLE_MS)) {
                Auto.clearTarget();
                Char.nudgeAt(keepConnectedLastX, keepConnectedLastY);
                keepConnectedStillSince = now;
            }
            return;
        }
        // A move, or the very first sample, records the new position and restarts the still timer.
        keepConnectedLastX = me.cx;
        keepConnectedLastY = me.cy;
        keepConnectedStillSince = now;
    }

    /** Clears the invite cooldown so the next tick invites at once. */
    public void resetGroupInviteCooldown() { lastGroupInviteAt = 0L; }

    // ---- gather to leader ----

    private static final long GATHER_TIMEOUT_MS = 90000L;
    /**
     * Minimum gap between zone-switch attempts once on the leader's map.
     */
    private static final long GATHER_ZONE_RETRY_MS = 1200L;
    /**
     * Minimum gap between moveTo calls while walking to the leader's position.
     */
    private static final long GATHER_WALK_INTERVAL_MS = 400L;
    /**
     * Drives cross-map travel through LIVE_WORLD and LIVE_NAV in tickGatherToLeader.
     */
    private final TravelStep gatherTravel = new TravelStep();
    private boolean gatherActive;
    /**
     * The target map, zone and position are -1 until the first startGatherToLeader call.
     */
    private int gatherMapId = -1;
    private int gatherZoneId = -1;
    private int gatherX = -1;
    private int gatherY = -1;
    private long gatherStartedAtMs;
    private long lastGatherZoneAttemptMs;
    private long lastGatherWalkAtMs;

    /** Starts travelling to the leader's map, zone and position. */
    public void startGatherToLeader(int mapId, int zoneId, int x, int y, long now) {
        gatherActive = true;
        gatherMapId = mapId;
        gatherZoneId = zoneId;
        gatherX = x;
        gatherY = y;
        gatherStartedAtMs = now;
        lastGatherZoneAttemptMs = 0L;
        lastGatherWalkAtMs = 0L;
        Char me = null;
        // A throwable from peekMyChar is swallowed and me stays null, so the fallback coordinates
        // become 0.
        try { me = Char.peekMyChar(); } catch (Throwable ignored) {}
        // Non-positive coordinates fall back to the character's current position. For example, x=0
        // with the character at cx=300 sends travel to x=300.
        int tx = x > 0 ? x : (me != null ? me.cx : 0);
        int ty = y > 0 ? y : (me != null ? me.cy : 0);
        gatherTravel.begin(mapId, tx, ty, now);
        // Mirrors the target into gatherSpot. The zone is copied only when it is non-negative, and
        // the coordinates only when both are positive.
        if (NSOT_MOB.gatherSpot != null) {
            NSOT_MOB.gatherSpot.mapId = mapId;
            // Keep the known zone when none is given.
            if (zoneId >= 0) {
                NSOT_MOB.gatherSpot.zoneId = zoneId;
            }
            if (x > 0 && y > 0) {
                NSOT_MOB.gatherSpot.x = x;
                NSOT_MOB.gatherSpot.y = y;
            }
        }
        // A running anchor hunt is re-anchored. Missing zone or coordinates keep the current
        // anchor values.
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.setAnchor(mapId,
                    zoneId >= 0 ? zoneId : AnchorHuntJob.INSTANCE.anchorZoneId(),
                    x > 0 ? x : AnchorHuntJob.INSTANCE.anchorX(),
                    y > 0 ? y : AnchorHuntJob.INSTANCE.anchorY());
        }
        // A running Bất Tử mode follows the gather target; a negative zone id keeps its zone.
        retargetHsxa(mapId, zoneId >= 0 ? zoneId : hsxaZoneId);
        // Runs the first gather step immediately instead of waiting for the next tick.
        if (me != null) {
            tickGatherToLeader(me, now);
        }
    }

    public void cancelGatherToLeader() {
        gatherActive = false;
    }

    public boolean isGatheringToLeader() {
        return gatherActive;
    }

    /** Gather target set by startGatherToLeader; -1 before the first gather. */
    public int gatherTargetMapId() { return gatherMapId; }
    public int gatherTargetZoneId() { return gatherZoneId; }

    private boolean tickGatherToLeader(Char me, long now) {
        // Any call without an active, valid target clears the flag and reports false.
        if (!gatherActive || gatherMapId < 0) {
            gatherActive = false;
            return false;
        }
        // The 90 s limit is measured from startGatherToLeader, whatever stage the gather has
        // reached.
        if (now - gatherStartedAtMs > GATHER_TIMEOUT_MS) {
            gatherActive = false;
            return false;
        }

        if (TileMap.mapID != gatherMapId) {
            LIVE_WORLD.beginTick();
            // Each tick advances the cross-map travel by one step. A result of 2 ends the gather,
            // and any other result keeps it going.
            int st = gatherTravel.step(LIVE_WORLD, LIVE_NAV, now);
            if (st == 2) {
                gatherActive = false;
                return false;
            }
            return true;
        }

        // Same map as leader: if the leader is on another zone, switch zones.
        if (gatherZoneId >= 0 && TileMap.zoneID != gatherZoneId) {
            // Zone switching is retried at most every 1.2 s. Result 1 records the attempt, -1
            // aborts the gather, and any other result waits without updating the stamp.
            if (now - lastGatherZoneAttemptMs >= GATHER_ZONE_RETRY_MS) {
                int zst = LiveAutoZone.getInstance().stepOrRequestZone(gatherZoneId);
                if (zst == 1) {
                    lastGatherZoneAttemptMs = now;
                } else if (zst == -1) {
                    gatherActive = false;
                    return false;
                }
            }
            return true;
        }

        // Walks until within 24 px on both axes. A gap of dx=30 keeps walking, while dx=20, dy=10
        // counts as arrived. moveTo is called at most every 400 ms.
        if (gatherX > 0 && gatherY > 0
                && (Math.abs(me.cx - gatherX) > 24 || Math.abs(me.cy - gatherY) > 24)) {
            if (now - lastGatherWalkAtMs >= GATHER_WALK_INTERVAL_MS) {
                Char.moveTo(gatherX, gatherY);
                lastGatherWalkAtMs = now;
            }
            return true;
        }
        // On arrival, a non-leader with no party asks the leader to take it in.
        if (GameScr.vParty.size() == 0 && NSOT_MOB.leaderName != null && !NSOT_MOB.leaderName.equals(me.cName)) {
            SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
        }
        gatherActive = false;
        return false;
    }

    /**
     * Auto-party: a follower asks the leader to take it in; the leader creates the party and
     * keeps inviting saved members on a cooldown until the party is full.
     */
    private static final long GROUP_INVITE_INTERVAL_MS = 15000L;
    /**
     * Shared by the follower's 5 s request and the leader's invites. A value of 0 marks the next
     * leader invite as a burst.
     */
    private long lastGroupInviteAt;
    /**
     * Food buy attempts in the current shop visit, used by tickFoodShop.
     */
    private int foodBuyAttemptsThisVisit;
    private long lastFoodBuyAttemptAt;

    private void tickGroupInvite(long now) {
        if (!NSOT_MOB.autoInviteEnabled()) {
            return;
        }
        // Followers compare their own name with leaderName. If the names differ, the follower
        // requests entry every 5 s while it has no party.
        Char me = Char.peekMyChar();
        if (me == null || me.cName == null) {
            return;
        }
        if (NSOT_MOB.leaderName != null && !NSOT_MOB.leaderName.equals(me.cName)) {
            if (GameScr.vParty.size() == 0 && now - lastGroupInviteAt >= 5000) {
                SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
                lastGroupInviteAt = now;
            }
            return;
        }
        // A leader with no saved members does nothing.
        if (NSOT_MOB.groupMemberCount() == 0) {
            return;
        }
        // Creating the party takes this whole tick. Invites start on a later tick once vParty is
        // filled.
        if (GameScr.vParty.size() == 0) {
            SocialRequests.createParty(Session_ME.getInstance());
            return;
        }
        // Invites are sent only when the first party entry is this character.
        if (((Party) GameScr.vParty.firstElement()).charId != me.charID) {
            return;
        }
        // Full means the saved members plus the leader. With 3 saved members, invites stop at 4
        // entries.
        if (GameScr.vParty.size() >= NSOT_MOB.groupMemberCount() + 1) {
            return;   // full
        }
        // The first leader tick invites every missing member at once; later ticks send one
        // invite per cooldown.
        boolean burst = lastGroupInviteAt == 0L;
        if (!burst && now - lastGroupInviteAt < GROUP_INVITE_INTERVAL_MS) {
            return;
        }
        for (int i = 0; i < NSOT_MOB.groupMemberCount(); i++) {
            String name = NSOT_MOB.groupMemberAt(i);
            // Skips empty names, this character and anyone already in the party.
            if (name == null || name.equals(me.cName) || partyHasMember(name)) {
                continue;
            }
            SocialRequests.addParty(Session_ME.getInstance(), name);
            lastGroupInviteAt = now;
            // Outside a burst, only one invite is sent per cooldown.
            if (!burst) return;
        }
    }

    private boolean partyHasMember(String name) {
        // Starts at index 1, skipping the first entry, which tickGroupInvite treats as the party
        // leader.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            if (((Party) GameScr.vParty.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // ---- tracked items and keep-level ----

    /** Use tracked items when their effect is not already active; drop ids no longer held. */
    private static final long TRACKED_ITEM_SCAN_MS = 2_000L;
    private long lastTrackedScanAt;

    private void tickTrackedItems(Char me, long now) {
        // Scans at most once per TRACKED_ITEM_SCAN_MS, using a strict comparison.
        if (now - lastTrackedScanAt <= TRACKED_ITEM_SCAN_MS) {
            return;
        }
        lastTrackedScanAt = now;
        for (int i = 0; i < NSOT_MOB.trackedItemCount(); i++) {
            int tid = NSOT_MOB.trackedItemIdAt(i);
            boolean hasItem = Char.hasItem(tid);
            if (hasItem) {
                ItemTemplate it = ItemTemplates.get((short) tid);
                boolean effectActive = false;
                for (int j = 0; j < me.vEff.size(); j++) {
                    Effect e = (Effect) me.vEff.elementAt(j);
                    // An effect counts as active when its icon id matches the item template's icon
                    // id.
                    if (e != null && e.template.iconId == it.iconID) {
                        effectActive = true;
                        break;
                    }
                }
                if (!UpkeepPolicies.shouldUseTrackedItem(true, effectActive)) {
                    // Has item but the effect is already active — keep watching for its expiry.
                    continue;
                }
                // When the index lookup fails, the loop falls through to the drop check. hasItem
                // is true there, so the id is kept.
                int index = Char.findItemIndex(tid);
                if (index >= 0) {
                    ItemRequests.useItem(Session_ME.getInstance(), index);
                    continue;
                }
            }
            // The id is removed from the tracked list only when it is no longer held.
            if (UpkeepPolicies.shouldDropTrackedId(hasItem)) {
                NSOT_MOB.removeTrackedItemAt(i);
                i--; // the remaining items shift down over this slot
            }
        }
    }

    /** Stops auto and closes the session once the keep-level limit is reached. */
    private void tickKeepLevel(Char me) {
        // Compares the keep-level setting with current experience and the exp table entry for the
        // current level.
        if (UpkeepPolicies.keepLevelShouldClose(NSOT_MOB.keepLevel, me.experience,
                GameScr.exps[me.clevel])) {
            NSOT_MOB.stopAllAuto();
            // Closes the session directly after stopping auto, without the onDisconnected call
            // that the logout countdown makes.
            Session_ME.getInstance().close();
        }
    }

    // ---- auto-nhay ----

    /** Re-jump only after the char has sat still for the jump delay. */
    private int jumpLastX = Integer.MIN_VALUE, jumpLastY;
    private long jumpStillSince;
    /** One jump key-down/key-up cycle. */
    private final JumpKeyLatch jumpKey = new JumpKeyLatch();
    /** The one jump-key sink; every jump key press in this class goes through it. */
    private static final JumpKeySink JUMP_KEY_SINK = LiveJumpKey.INSTANCE;

    private void tickAutoJump(Char me, long now, boolean dead) {
        // With auto-jump off, the position sample is cleared so that re-enabling starts a fresh
        // still timer.
        if (!AutoNhayPanel.nhaynhay()) {
            jumpLastX = Integer.MIN_VALUE;
            return;
        }
        // Wait until the previous press has been released.
        if (jumpKey.isDown()) {
            return;
        }
        // Uses the same still-position test as keep-connected, but with the configurable
        // NSOT_MOB.jumpIdleMs.
        if (jumpLastX != Integer.MIN_VALUE
                && UpkeepPolicies.samePosition(me.cx, me.cy, jumpLastX, jumpLastY)) {
            boolean idleTimeoutReached = UpkeepPolicies.idleTimeoutReached(jumpStillSince,
                    now, NSOT_MOB.jumpIdleMs);
            if (UpkeepPolicies.shouldAutoJump(true, idleTimeoutReached, dead)) {
                // The still timer restarts, so the next jump needs another full idle delay.
                jumpStillSince = now;
                // Close panels and reset buttons before pressing jump.
                GameCanvas.closePanels();
                ItemFocus.resetButton(GameScr.gI());
                // Key down now, released by the latch on a later tick.
                jumpKey.press(JUMP_KEY_SINK, now);
            }
            return;
        }
        jumpLastX = me.cx;
        jumpLastY = me.cy;
        jumpStillSince = now;
    }

    // ---- Bất Tử (HSXA / Buff Xa) ----

    private boolean hsxaEnabled;
    /**
     * Buff and revive sub-modes. toggleHsxa treats a repeat call with the same pair as a request
     * to turn the mode off.
     */
    private boolean hsxaBuff;
    private boolean hsxaRevive;
    /**
     * Base map and zone. tickHsxa travels back whenever the current map or zone differs.
     */
    private int hsxaMapId;
    private int hsxaZoneId;
    /** Whether the char has been placed on the head map ({@link #snapToHeadMap}). */
    private boolean hsxaAtHeadMap;

    /**
     * Position sample for the HSXA idle nudge, with Integer.MIN_VALUE meaning not sampled yet.
     */
    private int hsxaIdleLastX = Integer.MIN_VALUE, hsxaIdleLastY;
    private long hsxaIdleSince;
    /** Last travel-to-base request, so {@link #travelToHsxaTarget} isn't spammed. */
    private long hsxaLastTravelRequestAt;

    /** Travel requests since leaving the base map/zone; reset on arrival. */
    private int hsxaTravelHops;

    /** Pending restore after the instant cast/snap (HSXA_CAST_SETTLE_MS). */
    private long hsxaSnapBackAt;
    /**
     * Position saved before a cast. The snap-back returns here unless hsxaSnapBackToHead is set.
     */
    private int hsxaSavedX, hsxaSavedY;
    private boolean hsxaSnapBackToHead;

    public String toggleHsxa(boolean buff, boolean revive, long now) {
        // Refreshes the live world view before the scheduler calls below read it.
        LIVE_WORLD.beginTick();
        // Same mode while enabled turns it off. toggle(true,false) twice goes on and then off.
        // toggle(true,false) then toggle(false,true) switches mode without preempting auto again.
        if (hsxaEnabled && hsxaBuff == buff && hsxaRevive == revive) {
            hsxaEnabled = false;
            AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
            return "Đã tắt " + hsxaLabel(buff, revive) + ".";
        }
        // Another standalone mode is running — refuse until it stops.
        if (AutoScheduler.isStandalone() && !hsxaEnabled) {
            return "Đang lật hình, tắt lật hình trước.";
        }
        // Turning the mode on takes over from auto.
        if (!hsxaEnabled) {
            // Auto is preempted only on the first enable, not when switching between sub-modes.
            AutoScheduler.preemptForStandaloneMode(LIVE_WORLD, now);
        }
        hsxaEnabled = true;
        hsxaBuff = buff;
        hsxaRevive = revive;
        // The base becomes the map and zone the character is on when the mode is enabled.
        hsxaMapId = TileMap.mapID;
        hsxaZoneId = TileMap.zoneID;
        hsxaAtHeadMap = false;
        hsxaSnapBackAt = 0L;
        return "Bật " + hsxaLabel(buff, revive) + ".";
    }

    public boolean isHsxaActive() {
        return hsxaEnabled;
    }

    /** Turns Bất Tử off and resumes auto. Returns true if it was active. */
    public boolean stopHsxa(long now) {
        if (!hsxaEnabled) return false;
        hsxaEnabled = false;
        LIVE_WORLD.beginTick();
        AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
        return true;
    }

    /** Starts a host-requested village trip from a farm map; returns whether one is pending. */
    public boolean requestVillageTrip(long now) {
        // A trip already pending reports true without starting another. A new one is started only
        // from a farm map.
        if (villageChangeMapPending) return true;
        if (!TileMap.isFarmMap(TileMap.mapID)) return false;
        beginVillageChangeMap(now);
        // hostTripPending reflects whether beginVillageChangeMap found a waypoint and scheduled
        // the change.
        hostTripPending = villageChangeMapPending;
        return villageChangeMapPending;
    }

    /** True while a village map change or item combine is in progress. */
    public boolean isVillageChoreActive() {
        return villageChangeMapPending || combineActive;
    }

    /** New/switched character: clears per-account upkeep state. */
    public void resetAccountState() {
        // Clears the HSXA mode, the gather, and the logout countdown stored in NSOT_MOB.
        // Timestamps and position samples are left as they are.
        hsxaEnabled = false;
        hsxaBuff = false;
        hsxaRevive = false;
        hsxaAtHeadMap = false;
        hsxaSnapBackAt = 0L;
        hsxaTravelHops = 0;
        logoutTickAt = 0L;
        gatherActive = false;
        NSOT_MOB.logoutRemaining = 0L;
    }

    /** Moves the Bất Tử base to a new map/zone while it is running. */
    public void retargetHsxa(int mapId, int zoneId) {
        // Ignored while the mode is off, so a gather does not change the base of a disabled mode.
        if (!hsxaEnabled) {
            return;
        }
        hsxaMapId = mapId;
        hsxaZoneId = zoneId;
    }

    private String hsxaLabel(boolean buff, boolean revive) {
        // Both sub-modes together share one label. Otherwise revive-only and buff-only each have
        // their own.
        if (buff && revive) return "Buff HS Xa";
        return revive ? "HSinh Xa" : "Buff Xa";
    }

    private void tickHsxa(Char me, long now, boolean dead, boolean captchaOrLoading) {
        if (!hsxaEnabled) {
            return;
        }
        // If the scheduler has left standalone mode, HSXA turns itself off without resuming auto.
        if (!AutoScheduler.isStandalone()) {
            hsxaEnabled = false;
            return;
        }
        if (dead || captchaOrLoading) {
            return;
        }
        // Away from the base, the head-map flag is dropped so revive mode snaps again after
        // returning.
        if (TileMap.mapID != hsxaMapId || TileMap.zoneID != hsxaZoneId) {
            hsxaAtHeadMap = false;
            travelToHsxaTarget(now);
            return;
        }
        // Back on target: reset the travel counter for the next departure.
        hsxaTravelHops = 0;
        // The idle nudge runs only while on the base map and zone.
        tickHsxaIdleNudge(me, now, dead);
        // A pending snap-back takes over every tick until it is due. Then it performs one move and
        // returns.
        if (hsxaSnapBackAt > 0) {
            if (now < hsxaSnapBackAt) {
                return;
            }
            hsxaSnapBackAt = 0;
            if (hsxaSnapBackToHead) {
                snapToHeadMap(me);
            } else {
                Char.moveTo(hsxaSavedX, hsxaSavedY);
            }
            return;
        }
        // Buff and revive run only in a party and only for class id 6.
        if (GameScr.vParty.size() == 0 || me.nClass == null || me.nClass.classId != 6) {
            return;
        }
        // Revive mode waits on the head map.
        if (hsxaRevive && !hsxaAtHeadMap) {
            snapToHeadMap(me);
        }
        // A revive cast uses up the cycle, so no buff is sent on the same tick.
        if (hsxaRevive && tickHsxaRevive(me, now)) {
            return;
        }
        // Buffs are cast only when the first party entry is someone else.
        if ((hsxaBuff || hsxaRevive) && ((Party) GameScr.vParty.firstElement()).charId != me.charID) {
            tickHsxaBuff(me, now);
        }
    }

    /** Nudges the char after 30 s without moving on the base map. */
    private void tickHsxaIdleNudge(Char me, long now, boolean dead) {
        // Same still-position test as keep-connected, with a 30 s threshold.
        if (hsxaIdleLastX != Integer.MIN_VALUE
                && UpkeepPolicies.samePosition(me.cx, me.cy, hsxaIdleLastX, hsxaIdleLastY)) {
            if (!dead && UpkeepPolicies.idleTimeoutReached(hsxaIdleSince, now,
                    HSXA_IDLE_SAMPLE_MS)) {
                Auto.clearTarget();
                Char.nudgeAt(hsxaIdleLastX, hsxaIdleLastY);
                hsxaIdleSince = now;
            }
            return;
        }
        hsxaIdleLastX = me.cx;
        hsxaIdleLastY = me.cy;
        hsxaIdleSince = now;
    }

    private void travelToHsxaTarget(long now) {
        // No new travel request is sent while navigation is loading.
        if (LIVE_NAV.isLoading()) {
            return;
        }
        if (now - hsxaLastTravelRequestAt < 2_000L) {
            return;
        }
        hsxaLastTravelRequestAt = now;
        // hsxaTravelHops counts requests since leaving the base and is reset in tickHsxa on
        // arrival. The 11th request disables the mode, resumes auto and shows a popup instead of
        // travelling.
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

    /** Live world/nav adapters used for travel. */
    private static final LiveAutoWorld LIVE_WORLD = new LiveAutoWorld();
    /**
     * Shared by gather travel, HSXA travel and the scheduler calls, each preceded by
     * LIVE_WORLD.beginTick.
     */
    private static final LiveAutoNav LIVE_NAV = new LiveAutoNav();

    /** Cast the revive skill on a dead leader; returns true to consume this Bất Tử cycle. */
    private boolean tickHsxaRevive(Char me, long now) {
        if (me.nClass.classId != 6) {
            return false;
        }
        Skill reviveSkill = findBuffSkill(me);
        // Needs a type-4 fight skill that is off cooldown.
        if (reviveSkill == null || reviveSkill.isCooldown()) {
            return false;
        }
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        // Revives only when the first party entry is someone else whose character is known, has
        // zero or less HP, is not in status 14, and has positive coordinates.
        if (leaderParty.charId == me.charID || leader == null || leader.cHp > 0
                || leader.statusMe == 14 || leader.cx <= 0 || leader.cy <= 0) {
            return false;
        }
        // Saves the position, walks to the leader and sends the revive by party char id. The
        // cooldown is marked locally so isCooldown blocks an immediate recast.
        hsxaSavedX = me.cx;
        hsxaSavedY = me.cy;
        Char.moveTo(leader.cx, leader.cy);
        CombatRequests.buffLive(Session_ME.getInstance(), leaderParty.charId);
        reviveSkill.lastTimeUseThisSkill = now;
        reviveSkill.justCast = true;
        me.setSkillPaint(GameAssets.skillPaints[reviveSkill.template.id], 0);
        // Return to the head map after the cast when the map has waypoints.
        hsxaSnapBackToHead = TileMap.vGo != null && TileMap.vGo.size() > 0;
        hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
        return true;
    }

    /** Instant-cast the next party buff whose effect ends within {@link #BUFF_REFRESH_SEC}. */
    private void tickHsxaBuff(Char me, long now) {
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        // Buffs only a known, living leader.
        if (leader == null || leader.cHp <= 0) {
            return;
        }
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            // Skips null or cooling skills, skills whose template is not type 2, and template ids
            // 67 to 72.
            if (skill == null || skill.isCooldown() || skill.template.type != 2
                    || skill.template.id >= 67 && skill.template.id <= 72) {
                continue;
            }
            // Remaining seconds of the leader's effect with this skill's icon. The policy decides
            // whether that is within BUFF_REFRESH_SEC.
            int remain = Auto.remainSec(leader, skill.template.iconId);
            if (UpkeepPolicies.hsxaBuffRefreshEligible(remain, BUFF_REFRESH_SEC)) {
                hsxaSavedX = me.cx;
                hsxaSavedY = me.cy;
                Char.moveTo(leader.cx, leader.cy);
                // The buff is selected first, then cast as a self buff through sendUseSkillMyBuff.
                CombatRequests.selectSkill(Session_ME.getInstance(), skill.template.id);
                CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
                skill.lastTimeUseThisSkill = now;
                skill.justCast = true;
                me.setSkillPaint(GameAssets.skillPaints[skill.template.id], 0);
                // Re-select an attack skill after the buff.
                Skill attackSkill = me.myskill != null && me.myskill.template.type == 1
                        ? me.myskill : me.defaultAttackSkill;
                // Keeps the current attack skill when it is type 1, otherwise falls back to the
                // default attack skill. Nothing is reselected if neither is type 1.
                if (attackSkill != null && attackSkill.template.type == 1) {
                    CombatRequests.selectSkill(Session_ME.getInstance(), attackSkill.template.id);
                    me.myskill = attackSkill;
                }
                // In revive mode snap back to the head map instead of the saved spot.
                hsxaSnapBackToHead = hsxaRevive;
                // Only one buff is cast per call. The snap-back is scheduled and the loop ends.
                hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
                return;
            }
        }
    }

    /** First fight skill of template type 4; used for the revive cast. */
    private Skill findBuffSkill(Char me) {
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            // Returns the first match in vSkillFight order, or null when none exists.
            if (skill != null && skill.template.type == 4) {
                return skill;
            }
        }
        return null;
    }

    private void snapToHeadMap(Char me) {
        // With no waypoints the flag stays false, so revive mode tries again on later ticks.
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) {
            return;
        }
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        // The head-map corner comes from the first waypoint's bounds and the map size, as in
        // beginVillageChangeMap but through headMapCorner.
        int[] corner = UpkeepPolicies.headMapCorner(
                wp.minX, wp.minY, wp.maxX, wp.maxY, TileMap.pxWidth, TileMap.pxHeight);
        // Maps 114/115/116 use a different move call.
        if (TileMap.mapID == 114 || TileMap.mapID == 115 || TileMap.mapID == 116) {
            Char.teleportTo(corner[0], corner[1]);
        } else {
            Char.moveTo(corner[0], corner[1]);
        }
        // Set after the move is issued. tickHsxa clears it whenever the character leaves the base
        // map or zone.
        hsxaAtHeadMap = true;
    }
}
