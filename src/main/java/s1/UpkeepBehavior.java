package s1;

import java.util.Calendar;

/**
 * Small always-on background-upkeep tasks, run from {@link #tick}. The gated chores only run
 * while {@link UpkeepPolicies#choresMayRun} allows it, i.e. while the {@link AutoScheduler}
 * routine pipeline does not currently own the character.
 */
public final class UpkeepBehavior {
    public static final UpkeepBehavior INSTANCE = new UpkeepBehavior();

    /** HSXA's buff-expiring threshold -- see {@link UpkeepPolicies#hsxaBuffRefreshEligible}. */
    private static final int BUFF_REFRESH_SEC = 5;
    private static final long HSXA_CAST_SETTLE_MS = 1_000L;
    private static final long MP_POTION_INTERVAL_MS = 500L;
    /** {@link #tickKeepConnected}'s idle grace before it sends a movement nudge. */
    private static final long KEEP_CONNECTED_IDLE_MS = 300_000L;
    /** {@link #tickHsxa}'s own idle-nudge grace, much shorter than {@link #KEEP_CONNECTED_IDLE_MS}. */
    private static final long HSXA_IDLE_SAMPLE_MS = 30_000L;
    /** How often {@link #tickTrackedItems} re-scans the tracked items against the bag. */
    private static final long TRACKED_ITEM_SCAN_MS = 2_000L;
    /** {@link #tickGroupInvite}'s throttle between two member invites. */
    private static final long GROUP_INVITE_INTERVAL_MS = 15_000L;
    private long lastTrackedScanAt;
    /** {@link #tickGroupInvite}'s own throttle state -- 0 means "no invite sent yet",
     *  see {@link #resetGroupInviteCooldown}. */
    private long lastGroupInviteAt;
    /** Food buy attempts in the current visit; reset after 30 s without an attempt. */
    private int foodBuyAttemptsThisVisit;
    private long lastFoodBuyAttemptAt;
    /** Last map 138 buy; buys are {@link FoodRestockPolicy#MIN_ATTEMPT_GAP_MS} apart. */
    private long lastMap138BuyAt;
    /** Last village trip request; new requests are at least 3 s apart. */
    private long lastVillageRequestAt;
    /** A village trip walk was started; the change-map request is due at
     *  {@link #villageChangeMapAt}. */
    private boolean villageChangeMapPending;
    private long villageChangeMapAt;
    /** Bag combine pass in progress. */
    private boolean combineActive;
    private int combineTemplateId;
    private long combineLastSentAt;
    /** Longest wait for a combine reply before the next batch is sent. */
    private static final long COMBINE_ACK_TIMEOUT_MS = 2_000L;
    /** Minimum spacing between two suicides at the food shop. */
    private static final long FOOD_SHOP_SUICIDE_RETRY_MS = 5_000L;
    private long lastFoodShopSuicideAt;
    /** Auto-jump still-position sample. */
    private int jumpLastX = Integer.MIN_VALUE;
    private int jumpLastY;
    private long jumpStillSince;
    private final JumpKeyLatch jumpKey = new JumpKeyLatch();
    private static final JumpKeySink JUMP_KEY_SINK = LiveJumpKey.INSTANCE;
    /** HSXA (remote buff / revive) state. */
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
    /** Buff/revive cast: walk out -> cast -> 1s delay -> snap back. */
    private long hsxaSnapBackAt;
    private int hsxaSavedX;
    private int hsxaSavedY;
    /** True when the pending snap-back goes to the head waypoint instead of the saved position. */
    private boolean hsxaSnapBackToHead;

    /** Gather-to-leader: gives up after this long. */
    private static final long GATHER_TIMEOUT_MS = 90_000L;
    /** Don't spam zone requests: one every 1.2 s while the target map is loaded. */
    private static final long GATHER_ZONE_RETRY_MS = 1_200L;
    private static final long GATHER_WALK_INTERVAL_MS = 400L;
    private final TravelStep gatherTravel = new TravelStep();
    private boolean gatherActive;
    private int gatherMapId = -1;
    private int gatherZoneId = -1;
    private int gatherX = -1;
    private int gatherY = -1;
    private long gatherStartedAtMs;
    private long lastGatherZoneAttemptMs;
    private long lastGatherWalkAtMs;
    /** A village trip was requested by the host through {@link #requestVillageTrip}. */
    private boolean hostTripPending;

    private UpkeepBehavior() {}

    public void tick(long now) {
        try {
            step(now);
        } catch (Throwable t) {
            // Any throwable is recorded and swallowed, so the next tick still runs.
            SessionTrace.record("UPKEEP BEHAVIOR CRASH", t);
        }
    }

    private void step(long now) {
        Char me = Char.getMyChar();
        if (me == null) return;
        // Status 14 and status 5 count as dead, the same as HP at or below 0.
        boolean dead = me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5;
        boolean captchaOrLoading = me.isCaptcha || GameCanvas.isLoading;
        // Gather runs before every gate below, so it also proceeds while AutoTaskMain or the
        // scheduler is active.
        if (gatherActive && !dead && !captchaOrLoading) tickGatherToLeader(me, now);
        boolean autoActive = AutoScheduler.hasBase() || AutoScheduler.isBusy()
                || AnchorHuntJob.INSTANCE.isActive()
                || PvpBehavior.INSTANCE.isActive();
        boolean hostHeld = AutoScheduler.isHostHeld();
        // Serviced before the AutoTaskMain return, so the jump key latch is handled on every tick.
        jumpKey.service(JUMP_KEY_SINK, hostHeld, now);
        /** Nothing below runs while {@link AutoTaskMain} is active. */
        if (AutoTaskMain.getInstance().isActive()) return;
        boolean choresRun = UpkeepPolicies.choresMayRun(autoActive, hostHeld);
        /** A host-requested village trip ends once its change-map request went out. */
        if (hostTripPending && !villageChangeMapPending) hostTripPending = false;
        /** Host-requested village trip: finishes the pending change-map while chores are held. */
        if (hostTripPending && !choresRun && !captchaOrLoading) {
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
            tickVillageChores(me, now);
        } else if (hostHeld && !captchaOrLoading) {
            /** While the host holds this client, only the logout timers and potions run. */
            tickScheduledLogout(now);
            tickOnlineWindow(now);
            if (!dead && UpkeepPolicies.potionsMayRun(autoActive, hostHeld, AutoScheduler.manualOverride())) {
                tickPotions(me, now);
            }
        }
        tickKeepConnected(me, now, dead);
        tickGroupInvite(now);
        tickTrackedItems(me, now);
        tickKeepLevel(me);
        if (!captchaOrLoading && UpkeepPolicies.autoJumpMayRun(hostHeld)) tickAutoJump(me, now, dead);
        tickHsxa(me, now, dead, captchaOrLoading);
    }

    /**
     * Scheduled logout: counts {@link NSOT_MOB#logoutRemaining} down by the elapsed wall-clock
     * time, then logs out as the in-game exit does, which stops all automation.
     */
    private long logoutTickAt;
    private void tickScheduledLogout(long now) {
        if (NSOT_MOB.logoutRemaining <= 0) {
            logoutTickAt = 0;
            return;
        }
        // The first call after the countdown is set only records a baseline; the countdown starts
        // on the next call.
        if (logoutTickAt == 0) {
            logoutTickAt = now;
            return;
        }
        // Elapsed time is measured from the previous call, so a stretch where this method was not
        // called, such as captcha or chores held, is subtracted in one step on the next call.
        NSOT_MOB.logoutRemaining = UpkeepPolicies.decrementRemaining(NSOT_MOB.logoutRemaining, now - logoutTickAt);
        logoutTickAt = now;
        if (UpkeepPolicies.countdownExpired(NSOT_MOB.logoutRemaining)) {
            NSOT_MOB.logoutRemaining = 0;
            ExitActions.doExit();
        }
    }

    /**
     * Time-window logout: logs out as the in-game exit does once the local clock (HH:mm) falls
     * inside the configured schedule; the reconnect worker logs the character in again once the
     * window is over (the timed login).
     */
    private void tickOnlineWindow(long now) {
        if (inOnlineWindow()) {
            String account = HostControlBridge.account();
            String character = Char.getMyChar().cName;
            ExitActions.doExit();
            Reconnector.loginAfterWindow(account, character);
        }
    }

    /** True while the online window is on and the local clock (HH:mm) falls inside it. */
    static boolean inOnlineWindow() {
        if (!NSOT_MOB.onlineWindowEnabled) return false;
        Calendar cal = Res.calendar();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return UpkeepPolicies.shouldDisconnectForSchedule(hour, minute,
                NSOT_MOB.scheduleStartHour, NSOT_MOB.scheduleStartMinute,
                NSOT_MOB.scheduleEndHour, NSOT_MOB.scheduleEndMinute);
    }

    /**
     * Suicides when MP can no longer pay for the selected skill: at once without an MP potion,
     * otherwise after 3 s; at most one request every 5 s. Also suicides whenever
     * {@link Auto#suicideRequested} is set outside a farm map.
     */
    private void tickMpExhaustSuicide(Char me) {
        if (Char.autoSuicideEnabled && !TileMap.isFarmMap(TileMap.mapID) && !GameCanvas.isLoading) {
            // The skill is fixed first, so the MP check below tests a skill the character can
            // actually cast.
            ensureUsableAttackSkill(me);
            Skill skill = me.myskill;
            if (skill != null && skill.manaUse > 0 && me.cMP < skill.manaUse
                    && UpkeepPolicies.skillPayableAtFullMp(skill.manaUse, me.cMaxMP)) {
                boolean hasPot = me.hasMpPotion();
                // Uses its own clock reading rather than the tick's now.
                long now = System.currentTimeMillis();
                if (mpExhaustedStart == 0) mpExhaustedStart = now;
                // Without an MP potion the suicide request goes out at once. With one, MP must
                // have stayed short for 3 s, and requests are always at least 5 s apart.
                if ((!hasPot || now - mpExhaustedStart >= 3_000)
                        && now - lastSuicideReqAt >= 5_000) {
                    lastSuicideReqAt = now;
                    // The flag is cleared here so the flag branch below does not send a second
                    // suicide in the same tick.
                    Auto.suicideRequested = false;
                    SessionTrace.record("AUTO SUICIDE reason=mp_exhausted mp=" + me.cMP
                            + "/" + me.cMaxMP + " skillMp=" + skill.manaUse
                            + " pot=" + (hasPot ? 1 : 0));
                    ResourceRequests.suicide(Session_ME.getInstance());
                }
            } else {
                mpExhaustedStart = 0;
            }
        }
        if (Auto.suicideRequested && !TileMap.isFarmMap(TileMap.mapID)) {
            Auto.suicideRequested = false;
            SessionTrace.record("AUTO SUICIDE reason=auto_m_flag mp=" + me.cMP
                    + "/" + me.cMaxMP);
            ResourceRequests.suicide(Session_ME.getInstance());
        }
    }

    private void ensureUsableAttackSkill(Char me) {
        if (SkillShortcuts.isUsableAttackSkill(me.myskill, me.cMaxMP)) return;
        Skill fallback = SkillShortcuts.cheapestUsableAttackSkill(me.vSkillFight, me.cMaxMP);
        if (fallback != null && fallback != me.myskill) {
            me.myskill = fallback;
            CombatRequests.selectSkill(Session_ME.getInstance(), fallback.template.id);
            SessionTrace.record("AUTO SKILL FIX reason=unusable_myskill to=" + fallback.template.id
                    + " manaUse=" + fallback.manaUse + " maxMp=" + me.cMaxMP);
        }
    }
    private long lastMpPotionAt;
    private long mpExhaustedStart;
    private long lastSuicideReqAt;

    /**
     * Potions: MP below {@link Char#autoMpPercent}% at most every
     * {@link #MP_POTION_INTERVAL_MS}; HP below {@link Char#autoHpPercent}% at most every 2 s
     * and not while a heal effect is still running.
     */
    private void tickPotions(Char me, long now) {
        if (me.statusMe == 14 || me.statusMe == 5 || me.cHp <= 0) return;
        /** MP potion. */
        if (Char.isAHP && now - lastMpPotionAt > MP_POTION_INTERVAL_MS
                && me.cMP < me.cMaxMP * Char.autoMpPercent / 100) {
            me.doUsePotion(17);
            SessionTrace.record("AUTO POTION MP mp=" + me.cMP + "/" + me.cMaxMP);
            lastMpPotionAt = now;
        }
        /** HP potion. */
        if (Char.timeStartBlink && now - me.timeBeGinRun > 2_000
                && me.cHp < me.cMaxHp * Char.autoHpPercent / 100 && !healEffectActive(me, now)) {
            me.doUsePotion(16);
            SessionTrace.record("AUTO POTION HP hp=" + me.cHp + "/" + me.cMaxHp);
            me.timeBeGinRun = now;
        }
    }
    /** True while a heal effect (template 21) still has at least 2 s left. */
    private boolean healEffectActive(Char me, long now) {
        // Effect times are compared in whole seconds. Example: timeStart 100, timeLenght 10,
        // nowSec 107 leaves 3 s, which counts as active.
        int nowSec = (int) (now / 1000L);
        for (int i = 0; i < me.vEff.size(); i++) {
            Effect e = (Effect) me.vEff.elementAt(i);
            if (e.template.id == 21
                    && e.timeLenght - (nowSec - e.timeStart) >= 2) return true;
        }
        return false;
    }

    /**
     * Skill points: spends them on the auto-farm skill up to its max point, as far as the
     * character level allows each point.
     */
    private void tickSkillPoint(Char me) {
        if (me.sPoint <= 0 || !Char.autoSkillPointEnabled) return;
        if (Auto.farmSkill == null || Auto.farmSkill.point >= Auto.farmSkill.template.maxPoint) return;
        SkillTemplate template = Auto.farmSkill.template;
        // Indexed by point. Only entries for points current+1 .. maxPoint are filled; the rest
        // stay 0. template.skills needs at least maxPoint+1 entries.
        int[] requiredLevel = new int[template.maxPoint + 1];
        for (int p = Auto.farmSkill.point + 1; p <= template.maxPoint; p++) {
            requiredLevel[p] = template.skills[p].level;
        }
        int toSpend = UpkeepPolicies.allocatableSkillPoints(
                Auto.farmSkill.point, template.maxPoint, requiredLevel, me.clevel, me.sPoint);
        if (toSpend > 0) {
            ChatActions.addChatPopup("Cộng skill " + template.name + " " + toSpend + " điểm");
            CombatRequests.upSkill(Session_ME.getInstance(), template.id, toSpend);
        }
    }

    /** Potential points: all into the primary stat, or 60 into it and 40 into stat 2. */
    private void tickPotentialPoint(Char me) {
        if (me.pPoint <= 0 || !Char.autoPotentialEnabled) return;
        int primaryStat = me.usesAltPrimaryStat() ? 3 : 0;
        // The split sends fixed amounts, 40 to stat 2 and then 60 to the primary stat, and does
        // not use pPoint.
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
     * Village chores: the return trip for food, the food shop and the bag upkeep.
     */
    private void tickVillageChores(Char me, long now) {
        boolean notMap138 = TileMap.mapID != 138;
        boolean farmable = TileMap.isFarmMap(TileMap.mapID);
        int stockAtLevel = foodStockAtLevel(me, Char.foodLevel);
        /** Pending change-map first, so no new trip is requested while one is still due. */
        if (villageChangeMapPending) tickVillageChangeMap(now);
        else if (UpkeepPolicies.shouldReturnForFood(notMap138, farmable, Char.isAMP,
                Char.autoBuyFoodEnabled, Char.foodLevel, Char.freeBagSlots(), stockAtLevel)
                && now - lastVillageRequestAt >= 3_000) {
            beginVillageChangeMap(now);
        }
        if (!TileMap.isVillageMap(TileMap.mapID) && !TileMap.isFoodShopMap(TileMap.mapID)) return;

        tickFoodShop(me, now, stockAtLevel);
        // Map 138 buys when more than 1 slot is free and neither item 35 nor 37 is in the bag, at
        // most once per purchase gap so the reply can arrive before the next buy.
        if (TileMap.mapID == 138 && Char.freeBagSlots() > 1
                && !Char.hasItem(35) && !Char.hasItem(37)
                && now - lastMap138BuyAt >= FoodRestockPolicy.MIN_ATTEMPT_GAP_MS) {
            lastMap138BuyAt = now;
            GameScr.openMenu(4, 0, 0);
            ItemRequests.buyItem_food(Session_ME.getInstance(), 9, 6, 1);
        }
        // Bag upkeep runs only when fewer than 10 bag slots are free.
        if (Char.freeBagSlots() < 10) tickBagMaintenance(me, now);
    }

    /** Walks to the first waypoint and schedules the change-map request. */
    private void beginVillageChangeMap(long now) {
        // The stamp is set even when the map has no waypoint, so a failed attempt is also retried
        // only after 3 s.
        lastVillageRequestAt = now;
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) return;
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        int[] corner = UpkeepPolicies.villageWaypointCorner(wp.minX, wp.minY, wp.maxX, wp.maxY,
                TileMap.pixelWidth, TileMap.pixelHeight);
        // Maps 114, 115 and 116 teleport to the corner; other maps walk there.
        if (TileMap.mapID == 114 || TileMap.mapID == 115 || TileMap.mapID == 116) {
            Char.teleportTo(corner[0], corner[1]);
        } else {
            Char.moveTo(corner[0], corner[1]);
        }
        villageChangeMapPending = true;
        villageChangeMapAt = now
                + UpkeepPolicies.villageChangeMapDelayMs(NSOT_MOB.villageChangeMapDelay);
    }

    private void tickVillageChangeMap(long now) {
        if (now < villageChangeMapAt) return;
        villageChangeMapPending = false;
        QuestRequests.requestChangeMap(Session_ME.getInstance());
    }

    private int foodStockAtLevel(Char me, int level) {
        int count = 0;
        for (int i = 0; i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            if (it != null && it.template.type == 18
                    && it.template.level == level) count++;
        }
        return count;
    }

    /** Buys food of the configured level while none of it is in the bag. */
    private void tickFoodShop(Char me, long now, int stockAtLevel) {
        int shopIndex;
        // shopIndex is assigned only when every earlier check passes, which short-circuit order
        // guarantees, so it is set before use below.
        if (!Char.autoBuyFoodEnabled || Char.freeBagSlots() <= 1 || me.ctaskId <= 3 || stockAtLevel != 0
                || (shopIndex = FoodRestockPolicy.shopIndexForLevel(Char.foodLevel)) < 0) {
            return;
        }
        // The attempt counter resets after 30 s without an attempt, which starts a new visit.
        if (now - lastFoodBuyAttemptAt > 30_000L) foodBuyAttemptsThisVisit = 0;
        if (!FoodRestockPolicy.mayAttemptBuy(now, lastFoodBuyAttemptAt, foodBuyAttemptsThisVisit)) {
            return;
        }
        /** The quantity depends on whether a food effect is already active. */
        boolean hasActiveFood = false;
        for (int i = 0; i < me.vEff.size(); i++) {
            if (((Effect) me.vEff.elementAt(i)).template.type == 0) { hasActiveFood = true; break; }
        }
        int qty = FoodRestockPolicy.buyQuantity(hasActiveFood);
        GameScr.openMenu(4, 0, 0);
        ItemRequests.buyItem_food(Session_ME.getInstance(), 9, shopIndex, qty);
        lastFoodBuyAttemptAt = now;
        foodBuyAttemptsThisVisit++;
        // The popup is shown from the third attempt on whenever the stock check here still finds
        // no food of that level.
        if (foodBuyAttemptsThisVisit >= 3 && foodStockAtLevel(me, Char.foodLevel) == 0) {
            ChatActions.addChatPopup("Mua thức ăn cấp " + Char.foodLevel
                    + " không thành công, bỏ lượt về làng này");
        }
    }

    /** Bag upkeep: food-shop item use, combining, moving overflow to the box, then sorting. */
    private void tickBagMaintenance(Char me, long now) {
        boolean atFoodShop = false;
        if (Char.autoBagEnabled && me.ctaskId > 9 && Char.freeBagSlots() > 0
                && NSOT_MOB.bagChoresEnabled()) {
            atFoodShop = TileMap.isFoodShopMap(TileMap.mapID);
            if (atFoodShop) {
                // Item 37 is preferred over 35. If neither is held, 35 is bought and looked up
                // again in the same call.
                Item fresh = Char.findItem(37);
                if (fresh == null) fresh = Char.findItem(35);
                if (fresh == null) {
                    GameScr.openMenu(4, 0, 0);
                    ItemRequests.buyItem(Session_ME.getInstance(), 9, 6, 1);
                    fresh = Char.findItem(35);
                }
                if (fresh != null) {
                    ItemRequests.useItemChangeMap(Session_ME.getInstance(), fresh.indexUI, 5);
                }
            }
            if (TileMap.isVillageMap(TileMap.mapID)) {
                combineStackableItems(me, now);
            }

            // The box contents are requested when not yet loaded. The move below still runs this
            // tick on the current free-slot count.
            if (me.inv.arrItemBox == null) InventoryRequests.requestItem(Session_ME.getInstance(), 4);
            GameScr.openMenu(5, 0, 0);
            moveOverflowToBox(me);
            // At the food shop, a suicide follows the bag upkeep, at most once per
            // FOOD_SHOP_SUICIDE_RETRY_MS.
            if (atFoodShop && now - lastFoodShopSuicideAt >= FOOD_SHOP_SUICIDE_RETRY_MS) {
                lastFoodShopSuicideAt = now;
                Auto.suicide();
            }
        }
        // The sort is sent on every call, even when auto bag is off.
        ItemRequests.bagSort(Session_ME.getInstance());
    }

    /**
     * Combines bag items template by template, one batch per call, and waits for the reply
     * (or {@link #COMBINE_ACK_TIMEOUT_MS}) before the next batch.
     */
    private void combineStackableItems(Char me, long now) {
        if (combineActive && !UpkeepPolicies.idleTimeoutReached(
                combineLastSentAt, now, COMBINE_ACK_TIMEOUT_MS)) return;
        if (!combineActive) {
            combineActive = true;
            combineTemplateId = 0;
            GameScr.openMenu(6, 1, 1);
        }
        MyVector matches = new MyVector();
        // Template ids 0 .. combineTierCount-2 are used directly as combine tiers. The top id,
        // combineTierCount-1, is never combined and is moved to the box instead.
        while (combineTemplateId < Char.combineTierCount - 1) {
            matches.removeAllElements();
            for (int i = 0; i < me.inv.arrItemBag.length; i++) {
                Item it = me.inv.arrItemBag[i];
                if (it != null && it.template.id == combineTemplateId) matches.addElement(it);
            }
            if (matches.size() < 4) { combineTemplateId++; continue; }
            /** Batch grows by 4x per affordable tier, up to 16 items. */
            int batch = 1;
            int id = combineTemplateId;
            // Each pass multiplies the batch by 4 and moves up one tier, while the tier's cost
            // fits in yen, the matches cover the bigger batch and the batch is under 16. Example:
            // 20 matches with both costs affordable gives 1 -> 4 -> 16; 10 matches gives 4.
            for (; id < Char.combineTierCount - 1 && GameScr.combineCosts[id] <= me.inv.yen
                    && batch << 2 <= matches.size() && batch < 16; batch <<= 2, id++) {}
            // A batch of 1 means the first tier's cost is not affordable, because fewer than 4
            // matches was already skipped above. The template is skipped.
            if (batch == 1) { combineTemplateId++; continue; }
            GameScr.arrItemUpPeal = new Item[24];
            for (int i = 0; i < batch; i++) {
                Item picked = (Item) matches.elementAt(i);
                GameScr.arrItemUpPeal[i] = picked;
                // Picked items are cleared from their bag slots before the request, so a later
                // scan cannot pick them again.
                me.inv.arrItemBag[picked.indexUI] = null;
            }
            ResourceRequests.combineItems(Session_ME.getInstance(), GameScr.arrItemUpPeal);
            if (GameScr.arrItemUpPeal[0] != null) {
                // Only the first picked item goes back into its own slot after the request. The
                // other picked slots stay empty.
                me.inv.arrItemBag[GameScr.arrItemUpPeal[0].indexUI] = GameScr.arrItemUpPeal[0];
            }
            combineLastSentAt = now;
            // One batch per call. The next call waits in the check at the top until
            // COMBINE_ACK_TIMEOUT_MS has passed since this send.
            return;
        }
        // Every tier was scanned with nothing left to batch, so the pass ends and the next call
        // starts again from template 0.
        combineActive = false;
        GameCanvas.closeMenus();
    }

    /** Moves top-tier items to the box while it has free slots. */
    private void moveOverflowToBox(Char me) {
        // The free-slot count is read once and counted down locally, so one pass never sends more
        // moves than there were free slots.
        int free = Char.freeBoxSlots();
        for (int i = 0; free > 0 && i < me.inv.arrItemBag.length; i++) {
            Item it = me.inv.arrItemBag[i];
            if (it != null && it.template.id == Char.combineTierCount - 1) {
                ItemRequests.itemBagToBox(Session_ME.getInstance(), it.indexUI);
                free--;
            }
        }
    }

    // ------------------------------------------------------------------
    // Keep connected
    // ------------------------------------------------------------------

    private int keepConnectedLastX = Integer.MIN_VALUE;
    private int keepConnectedLastY;
    private long keepConnectedStillSince;

    /**
     * Keep connected: while the character stands at the same position for
     * {@link #KEEP_CONNECTED_IDLE_MS}, re-sends its position so the session isn't idle.
     */
    private void tickKeepConnected(Char me, long now, boolean dead) {
        if (!NSOT_MOB.nstconnect()
                || !(GameCanvas.currentScreen instanceof GameScr)) return;
        // Any move, or the first call, restarts the still-since sample.
        if (keepConnectedLastX == Integer.MIN_VALUE
                || !UpkeepPolicies.samePosition(me.cx, me.cy, keepConnectedLastX, keepConnectedLastY)) {
            keepConnectedLastX = me.cx;
            keepConnectedLastY = me.cy;
            keepConnectedStillSince = now;
            return;
        }
        /** Dead: keep the sample but don't nudge. */
        if (dead) return;
        if (UpkeepPolicies.idleTimeoutReached(keepConnectedStillSince, now, KEEP_CONNECTED_IDLE_MS)) {
            Auto.clearMove();
            Char.resendPosition(keepConnectedLastX, keepConnectedLastY);
            // The timer restarts after each nudge, so standing still sends one nudge per
            // KEEP_CONNECTED_IDLE_MS.
            keepConnectedStillSince = now;
        }
    }

    // ------------------------------------------------------------------
    // Group invite
    // ------------------------------------------------------------------

    public void resetGroupInviteCooldown() { lastGroupInviteAt = 0; }

    /** Gather-to-leader: travels to the leader's map via {@link TravelStep}, switches to its
     *  zone, walks to its position, then asks to join its party. Gives up after
     *  {@link #GATHER_TIMEOUT_MS}. */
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
        try {
            me = Char.peekMyChar();
        } catch (Throwable t) {
        }
        // A non-positive target coordinate falls back to the current position, or to 0 when the
        // character cannot be read.
        int tx = x > 0 ? x : (me != null ? me.cx : 0);
        int ty = y > 0 ? y : (me != null ? me.cy : 0);
        gatherTravel.begin(mapId, tx, ty, now);
        if (NSOT_MOB.huntArea != null) {
            NSOT_MOB.huntArea.mapId = mapId;
            // A negative zone leaves the hunt area's zone as it was. The position is copied only
            // when both x and y are positive.
            if (zoneId >= 0)
                NSOT_MOB.huntArea.zoneId = zoneId;
            if (x > 0 && y > 0) {
                NSOT_MOB.huntArea.x = x;
                NSOT_MOB.huntArea.y = y;
            }
        }
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.setAnchor(mapId,
                    zoneId >= 0 ? zoneId : AnchorHuntJob.INSTANCE.anchorZoneId(),
                    x > 0 ? x : AnchorHuntJob.INSTANCE.anchorX(),
                    y > 0 ? y : AnchorHuntJob.INSTANCE.anchorY());
        }
        /** An active HSXA follows the new map/zone. */
        retargetHsxa(mapId, zoneId >= 0 ? zoneId : hsxaZoneId);
        // Without a character the first step waits for the next tick.
        if (me != null)
            tickGatherToLeader(me, now);
    }

    public void cancelGatherToLeader() {
        gatherActive = false;
    }

    public boolean isGatheringToLeader() {
        return gatherActive;
    }

    public int gatherTargetMapId() {
        return gatherMapId;
    }

    public int gatherTargetZoneId() {
        return gatherZoneId;
    }

    private boolean tickGatherToLeader(Char me, long now) {
        // A negative map id, including the initial -1, ends the gather at once.
        if (!(gatherActive && gatherMapId >= 0)) {
            gatherActive = false;
            return false;
        }

        if (now - gatherStartedAtMs > GATHER_TIMEOUT_MS) {
            gatherActive = false;
            return false;
        }
        // Stages run one per tick in order: map, then zone, then position, then the party request.
        // A true return means gathering continues.
        if (TileMap.mapID != gatherMapId) {
            LIVE_WORLD.beginTick();
            int st = gatherTravel.step(LIVE_WORLD, LIVE_NAV, now);
            // A travel status of 2 ends the gather.
            if (st == 2) {
                gatherActive = false;
                return false;
            }
            return true;
        }

        if (gatherZoneId >= 0 && TileMap.zoneID != gatherZoneId) {
            if (now - lastGatherZoneAttemptMs >= GATHER_ZONE_RETRY_MS) {
                int zst = LiveAutoZone.getInstance().stepOrRequestZone(gatherZoneId);
                // Status 1 starts the retry spacing. -1 ends the gather. Any other status is
                // retried on the next tick without waiting.
                if (zst == 1) {
                    lastGatherZoneAttemptMs = now;
                } else if (zst == -1) {
                    gatherActive = false;
                    return false;
                }
            }
            return true;
        }

        // Arrival means within 24 px on both axes. A target x or y of 0 or less skips the walk
        // stage.
        if (gatherX > 0 && gatherY > 0
                && (Math.abs(me.cx - gatherX) > 24 || Math.abs(me.cy - gatherY) > 24)) {
            if (now - lastGatherWalkAtMs >= GATHER_WALK_INTERVAL_MS) {
                Char.moveTo(gatherX, gatherY);
                lastGatherWalkAtMs = now;
            }
            return true;
        }

        if (GameScr.vParty.size() == 0 && NSOT_MOB.leaderName != null
                && !NSOT_MOB.leaderName.equals(me.cName)) {
            SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
        }
        // The gather ends after the position stage whether or not a party request was sent.
        gatherActive = false;
        return false;
    }

    /**
     * Auto-leader: a follower asks the configured leader to join its party; the leader creates
     * a party and invites configured members not yet present, one per
     * {@link #GROUP_INVITE_INTERVAL_MS} (all at once on the first pass).
     */
    private void tickGroupInvite(long now) {
        if (!NSOT_MOB.autoInviteEnabled()) return;
        Char me = Char.peekMyChar();
        if (me == null || me.cName == null) return;

        /** Follower: ask the leader, at most every 5 s, while not in a party. */
        if (NSOT_MOB.leaderName != null && !NSOT_MOB.leaderName.equals(me.cName)) {
            if (GameScr.vParty.size() == 0 && now - lastGroupInviteAt >= 5_000L) {
                SocialRequests.pleaseInputParty(Session_ME.getInstance(), NSOT_MOB.leaderName);
                // The follower branch shares lastGroupInviteAt with the leader branch, so a stamp
                // set here also gates a later leader pass.
                lastGroupInviteAt = now;
            }
            return;
        }

        if (NSOT_MOB.groupMemberCount() == 0) return;

        if (GameScr.vParty.size() == 0) {
            SocialRequests.createParty(Session_ME.getInstance());
            return;
        }
        if (((Party) GameScr.vParty.firstElement()).charId != me.charID) return;

        // The +1 counts the leader, who is not one of the configured members.
        if (GameScr.vParty.size() >= NSOT_MOB.groupMemberCount() + 1) return;

        // A zero stamp, at start or after resetGroupInviteCooldown, lets one pass invite every
        // missing member. After that, one invite is sent per GROUP_INVITE_INTERVAL_MS.
        boolean burst = (lastGroupInviteAt == 0);
        if (!burst && now - lastGroupInviteAt < GROUP_INVITE_INTERVAL_MS) return;

        for (int i = 0; i < NSOT_MOB.groupMemberCount(); i++) {
            String name = NSOT_MOB.groupMemberAt(i);
            if (name == null || name.equals(me.cName) || partyHasMember(name)) continue;
            SocialRequests.addParty(Session_ME.getInstance(), name);
            lastGroupInviteAt = now;
            if (!burst) return;
        }
    }

    private boolean partyHasMember(String name) {
        // Starts at 1 because entry 0 is the party leader, which is this character whenever
        // invites are sent.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            if (((Party) GameScr.vParty.elementAt(i)).name.equals(name)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Track item
    // ------------------------------------------------------------------

    /**
     * Uses each tracked item in the bag whose effect isn't currently active; ids that
     * {@link UpkeepPolicies#shouldDropTrackedId} rejects are removed from the list.
     */
    private void tickTrackedItems(Char me, long now) {
        // With the stamp starting at 0, the first call always scans. After that, scans are more
        // than TRACKED_ITEM_SCAN_MS apart.
        if (now - lastTrackedScanAt <= TRACKED_ITEM_SCAN_MS) return;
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
                if (!UpkeepPolicies.shouldUseTrackedItem(true, effectActive)) continue;
                int index = Char.findItemIndex(templateId);
                if (index >= 0) {
                    ItemRequests.useItem(Session_ME.getInstance(), index);
                    continue;
                }
            }
            // Reached only when the item is missing, or present but with no bag index. An item
            // that is present with its effect active is never dropped.
            if (UpkeepPolicies.shouldDropTrackedId(hasItem)) {
                NSOT_MOB.removeTrackedItemAt(i);
                // Steps back after removing so the entry that shifted into slot i is not skipped.
                i--;
            }
        }
    }

    // ------------------------------------------------------------------
    // Keep level (Keep Lv)
    // ------------------------------------------------------------------

    private void tickKeepLevel(Char me) {
        /** Stops everything and closes the session once the keep-level condition is met. */
        if (UpkeepPolicies.keepLevelShouldClose(
                NSOT_MOB.keepLevel, me.cExp, GameScr.exps[me.clevel])) {
            NSOT_MOB.stopAllAuto();
            Session_ME.getInstance().close();
        }
    }

    // ------------------------------------------------------------------
    // Auto jump (Nhảy Vip)
    // ------------------------------------------------------------------

    /**
     * Auto-jumps after standing still for {@link NSOT_MOB#jumpIdleMs}, and resets the
     * still-since sample whenever a jump fires or the character moves.
     */
    private void tickAutoJump(Char me, long now, boolean dead) {
        if (!AutoNhayPanel.nhaynhay()) {
            // Turning the feature off clears the sample, so turning it on again starts a fresh
            // still-time.
            jumpLastX = Integer.MIN_VALUE;
            return;
        }
        /** While the jump key is held down, take no new reading and arm no new press. */
        if (jumpKey.isDown()) return;
        if (jumpLastX == Integer.MIN_VALUE || !UpkeepPolicies.samePosition(me.cx, me.cy, jumpLastX, jumpLastY)) {
            jumpLastX = me.cx;
            jumpLastY = me.cy;
            jumpStillSince = now;
            return;
        }
        boolean idleTimeoutReached = UpkeepPolicies.idleTimeoutReached(jumpStillSince, now, NSOT_MOB.jumpIdleMs);
        if (!UpkeepPolicies.shouldAutoJump(true, idleTimeoutReached, dead)) return;
        // The timer restarts before the press, so the next jump needs another full jumpIdleMs.
        jumpStillSince = now;
        GameCanvas.closeMenus();
        ItemFocus.resetButton(GameScr.gI());
        jumpKey.press(JUMP_KEY_SINK, now);
    }

    // ------------------------------------------------------------------
    // HSXA -- remote buff / revive of the party leader
    // ------------------------------------------------------------------

    /**
     * Toggles HSXA for the given mode; the same mode again switches it off. Runs in the
     * scheduler's standalone mode and refuses to start while another standalone mode is on.
     * Returns the message to show.
     */
    public String toggleHsxa(boolean buff, boolean revive, long now) {
        LIVE_WORLD.beginTick();
        // Asking for the mode that is already on switches HSXA off and hands control back to the
        // scheduler.
        if (hsxaEnabled && hsxaBuff == buff && hsxaRevive == revive) {
            hsxaEnabled = false;
            AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
            return "Đã tắt " + hsxaLabel(buff, revive) + ".";
        }
        // Refuses only when standalone mode is held by something else. If HSXA already owns it, it
        // may switch modes.
        if (AutoScheduler.isStandalone() && !hsxaEnabled) {
            return "Đang lật hình, tắt lật hình trước.";
        }
        // Preempts only when first enabling, so a mode switch while on does not preempt twice.
        if (!hsxaEnabled) AutoScheduler.preemptForStandaloneMode(LIVE_WORLD, now);
        hsxaEnabled = true;
        hsxaBuff = buff;
        hsxaRevive = revive;
        // The current map and zone become the place HSXA keeps returning to.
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
        if (!hsxaEnabled) return false;
        hsxaEnabled = false;
        LIVE_WORLD.beginTick();
        AutoScheduler.resumeFromStandaloneMode(LIVE_WORLD, now);
        return true;
    }

    /** Host-requested village trip; only starts from a farm map. */
    public boolean requestVillageTrip(long now) {
        // An already-pending trip counts as success, but it is not marked host-requested.
        if (villageChangeMapPending) return true;
        if (!TileMap.isFarmMap(TileMap.mapID)) return false;
        beginVillageChangeMap(now);
        // Stays false when no waypoint existed, since no change-map was scheduled, and the call
        // then returns false.
        hostTripPending = villageChangeMapPending;
        return villageChangeMapPending;
    }

    public boolean isVillageChoreActive() {
        return villageChangeMapPending || combineActive;
    }

    /**
     * Clears HSXA, the logout countdown and the gather. Village, combine, jump and invite state
     * are kept, and the scheduler is not resumed.
     */
    public void resetAccountState() {
        hsxaEnabled = false;
        hsxaBuff = false;
        hsxaRevive = false;
        hsxaAtHeadMap = false;
        hsxaSnapBackAt = 0;
        hsxaTravelHops = 0;
        logoutTickAt = 0;
        gatherActive = false;
        NSOT_MOB.logoutRemaining = 0;
    }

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

    /**
     * HSXA tick: returns to the saved map/zone when away; there, a class-6 party member
     * revives a dead leader and/or refreshes the leader's expiring buffs, then snaps back
     * after {@link #HSXA_CAST_SETTLE_MS}.
     */
    private void tickHsxa(Char me, long now, boolean dead, boolean captchaOrLoading) {
        if (!hsxaEnabled) return;
        // If the scheduler left standalone mode, HSXA turns off here without calling resume.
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
        // The hop count resets on every tick spent at the target.
        hsxaTravelHops = 0;
        tickHsxaIdleNudge(me, now, dead);
        // A pending snap-back blocks new casts until it has fired.
        if (hsxaSnapBackAt > 0) {
            if (now < hsxaSnapBackAt) return;
            hsxaSnapBackAt = 0;
            if (hsxaSnapBackToHead) snapToHeadMap(me);
            else Char.moveTo(hsxaSavedX, hsxaSavedY);
            return;
        }
        if (GameScr.vParty.size() == 0 || me.nClass == null || me.nClass.classId != 6) return;
        // In revive mode the character moves to the head waypoint once per arrival; hsxaAtHeadMap
        // is cleared when it leaves the map.
        if (hsxaRevive && !hsxaAtHeadMap) snapToHeadMap(me);
        if (hsxaRevive && tickHsxaRevive(me, now)) return;
        // Buffs are cast only when this character is not the party leader.
        if ((hsxaBuff || hsxaRevive) && ((Party) GameScr.vParty.firstElement()).charId != me.charID) {
            tickHsxaBuff(me, now);
        }
    }

    private void tickHsxaIdleNudge(Char me, long now, boolean dead) {
        if (hsxaIdleLastX == Integer.MIN_VALUE
                || !UpkeepPolicies.samePosition(me.cx, me.cy, hsxaIdleLastX, hsxaIdleLastY)) {
            hsxaIdleLastX = me.cx;
            hsxaIdleLastY = me.cy;
            hsxaIdleSince = now;
            return;
        }
        // Same nudge as keep-connected, but after HSXA_IDLE_SAMPLE_MS, and only while at the HSXA
        // map.
        if (!dead && UpkeepPolicies.idleTimeoutReached(hsxaIdleSince, now, HSXA_IDLE_SAMPLE_MS)) {
            Auto.clearMove();
            Char.resendPosition(hsxaIdleLastX, hsxaIdleLastY);
            hsxaIdleSince = now;
        }
    }

    /** Requests travel back to the HSXA map every 2 s; gives up and switches HSXA off after 10 hops. */
    private void travelToHsxaTarget(long now) {
        // No travel request is sent while navigation is loading, and such ticks do not count as
        // hops.
        if (LIVE_NAV.isLoading()) return;
        if (now - hsxaLastTravelRequestAt < 2_000L) return;
        hsxaLastTravelRequestAt = now;
        // About 10 requests, spaced 2 s apart, before HSXA gives up. hsxaTravelHops is reset on
        // arrival.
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

    /**
     * Revives a dead party leader: walks to the leader, sends the revive request and schedules
     * the snap-back.
     */
    private boolean tickHsxaRevive(Char me, long now) {
        if (me.nClass.classId != 6) return false;
        Skill reviveSkill = findBuffSkill(me);
        if (reviveSkill == null || reviveSkill.isCooldown()) return false;
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        // No revive when the leader entry is this character, the leader is unknown or alive, or
        // has no position.
        if (leaderParty.charId == me.charID || leader == null || leader.cHp > 0
                || leader.cx <= 0 || leader.cy <= 0) return false;
        hsxaSavedX = me.cx;
        hsxaSavedY = me.cy;
        Char.moveTo(leader.cx, leader.cy);
        CombatRequests.buffLive(Session_ME.getInstance(), leaderParty.charId);
        reviveSkill.lastTimeUseThisSkill = now;
        reviveSkill.justCast = true;
        me.setSkillPaint(GameAssets.skillPaints[reviveSkill.template.id], 0);
        // The snap-back goes to the head waypoint when the map has one, and otherwise to the saved
        // position.
        hsxaSnapBackToHead = TileMap.vGo != null && TileMap.vGo.size() > 0;
        hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
        return true;
    }

    /**
     * Refreshes the first of the leader's buffs that is about to expire (type-2 skills except
     * ids 67..72), then reselects the attack skill.
     */
    private void tickHsxaBuff(Char me, long now) {
        Party leaderParty = (Party) GameScr.vParty.firstElement();
        Char leader = leaderParty.character;
        if (leader == null || leader.cHp <= 0) return;
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            if (skill == null || skill.isCooldown() || skill.template.type != 2
                    || (skill.template.id >= 67 && skill.template.id <= 72)) continue;
            int remain = Auto.remainSec(leader, skill.template.iconId);
            if (!UpkeepPolicies.hsxaBuffRefreshEligible(remain, BUFF_REFRESH_SEC)) continue;
            hsxaSavedX = me.cx;
            hsxaSavedY = me.cy;
            Char.moveTo(leader.cx, leader.cy);
            CombatRequests.selectSkill(Session_ME.getInstance(), skill.template.id);
            CombatRequests.sendUseSkillMyBuff(Session_ME.getInstance());
            skill.lastTimeUseThisSkill = now;
            skill.justCast = true;
            me.setSkillPaint(GameAssets.skillPaints[skill.template.id], 0);
            /** Reselect the attack skill after the buff cast. */
            Skill attackSkill = (me.myskill != null && me.myskill.template.type == 1)
                    ? me.myskill : me.firstAttackSkill;
            if (attackSkill != null && attackSkill.template.type == 1) {
                CombatRequests.selectSkill(Session_ME.getInstance(), attackSkill.template.id);
                me.myskill = attackSkill;
            }
            // After a buff, the snap-back goes to the head waypoint only in revive mode.
            hsxaSnapBackToHead = hsxaRevive;
            hsxaSnapBackAt = now + HSXA_CAST_SETTLE_MS;
            return;
        }
    }

    private Skill findBuffSkill(Char me) {
        for (int i = 0; i < me.vSkillFight.size(); i++) {
            Skill skill = (Skill) me.vSkillFight.elementAt(i);
            // The first type-4 skill is the one used for revive.
            if (skill != null && skill.template.type == 4) return skill;
        }
        return null;
    }

    /** Moves to the corner of the map's first waypoint. */
    private void snapToHeadMap(Char me) {
        if (TileMap.vGo == null || TileMap.vGo.size() == 0) return;
        Waypoint wp = (Waypoint) TileMap.vGo.firstElement();
        int[] corner = UpkeepPolicies.headMapCorner(wp.minX, wp.minY, wp.maxX, wp.maxY,
                TileMap.pixelWidth, TileMap.pixelHeight);
        if (TileMap.mapID == 114 || TileMap.mapID == 115 || TileMap.mapID == 116) {
            Char.teleportTo(corner[0], corner[1]);
        } else {
            Char.moveTo(corner[0], corner[1]);
        }
        hsxaAtHeadMap = true;
    }
}
