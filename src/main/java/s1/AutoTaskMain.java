package s1;

/**
 * Runs the main quests 1–20 ("NV 1-20") for a chosen class, then hands over to quest farming.
 *
 * <p>Each tick reads the task and step the server reports and runs what the step asks for, as
 * {@link TaskTransitionTable} describes it: hunt the step's monsters (or the items they drop),
 * wear, take off or upgrade an item, buy or use an item, add points, grind to a level, visit a
 * map, enrol in the chosen school; any other step, and taking or handing in a task, is a talk
 * with the step's NPC. Beside it run the potions, the potential points, the Goosho boosters and
 * the potion restock. Without a task, or past task 10 on a step the NPC does not take, it farms
 * through {@link QuestFarmJob} until the task moves on; it stops at level 20. It waits while the
 * scheduler runs another job, the host holds the character or a standalone mode runs.
 */
public final class AutoTaskMain {
    private static final long REPLY_TIMEOUT_MS = 6_000L;
    private static final long TRAVEL_TIMEOUT_MS = 300_000L;
    private static final long TRAVEL_RETRY_MS = 2_000L;
    private static final long WALK_INTERVAL_MS = 600L;
    private static final long RESTOCK_GAP_MS = 60_000L;
    /** Within this many pixels on both axes the character stands by an NPC. */
    private static final int NPC_RANGE = 48;
    /** The last task the quest itself runs; later steps it cannot do are farmed. */
    private static final int LAST_QUEST_TASK = 10;
    /** The potion seller in the village, and her HP and MP potion lists. */
    private static final int NPC_POTION_SHOP = 4;
    private static final int SHOP_HP = 6;
    private static final int SHOP_MP = 7;

    private static final int MODE_NONE = 0;
    private static final int MODE_TALK = 1;
    private static final int MODE_TALK_WAIT = 2;
    private static final int MODE_KILL = 3;
    private static final int MODE_ITEM = 4;
    private static final int MODE_MISC = 5;
    private static final int MODE_GRIND = 6;
    private static final int MODE_EXPLORE = 7;
    private static final int MODE_ENROLL = 8;
    private static final int MODE_ENROLL_WAIT = 9;
    private static final int MODE_FARM = 10;
    private static final int MODE_GOOSHO = 11;
    private static final int MODE_RESTOCK = 12;

    private static AutoTaskMain instance;

    private final LiveAutoWorld world = new LiveAutoWorld();
    private final AutoNav nav = new LiveAutoNav();
    private final AutoShop shop = new LiveAutoShop();
    private final AutoTaskNpc schoolNpc = new LiveAutoTaskNpc();
    private final DeathLoopGuard deathGuard = new DeathLoopGuard(DeathLoopGuard.UNLIMITED_DEATHS);
    private final KillQuotaStep kill = new KillQuotaStep();
    private final QuestItemStep itemStep = new QuestItemStep();
    private final QuestMiscStep miscStep = new QuestMiscStep(shop);
    private final QuestLevelGrindStep grind = new QuestLevelGrindStep();
    private final QuestGooshoBoosterStep goosho = new QuestGooshoBoosterStep(shop);
    private final QuestPotentialAllocator potential = new QuestPotentialAllocator();
    private final QuestPotionPolicy potions = new QuestPotionPolicy();
    private final QuestFarmJob farm = new QuestFarmJob();
    /** The main task's progress, read as the kill step reads a task order's count. */
    private final AutoQuest taskCount = new AutoQuest() {
        // The kind is ignored: the main task keeps a single count.
        @Override
        public int count(int kind) {
            Char me = Char.peekMyChar();
            return me == null || me.taskMaint == null ? 0 : me.taskMaint.count;
        }
    };

    private boolean active;
    /** The class picked for the run (1..6). */
    private int classId;
    private PotentialAllocationSettings settings;
    private int mode;
    /** The task and step the current mode works on. */
    private int keyTask;
    private int keyIndex;
    private int targetMap;
    private int targetNpc;
    private int killRow;
    private int grindLevel;
    private long modeDeadline;
    private long travelSince;
    private long lastTravelAt;
    private long lastRestockAt;
    private boolean begun;
    private AutoSession session;
    /** The misc step adds potential points, so the allocator may spend them. */
    private boolean miscPotential;
    /** The item step re-wears a weapon after the enrolment; it may find none. */
    private boolean schoolEquip;
    private boolean schoolEquipDone;
    /** The quest-item pickup switch as it was before a drop step turned it on. */
    private boolean pickQuestBefore;
    private boolean pickQuestSet;
    /** Past task 10, the step (task, index) that is farmed until the server moves on. */
    private int farmTask = -2;
    private int farmIndex = -2;
    private boolean paused;

    private AutoTaskMain() {}

    public static synchronized AutoTaskMain getInstance() {
        if (instance == null) instance = new AutoTaskMain();
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void start(int classId) {
        Char me = Char.peekMyChar();
        // A second start while running is ignored, so the class cannot change mid-run.
        if (me == null || active) return;
        if (me.clevel >= QuestFarmJob.TARGET_LEVEL) {
            ChatActions.addChatPopup("[NV 1-20] Nhân vật đã đạt cấp " + QuestFarmJob.TARGET_LEVEL + ".");
            return;
        }
        String conflict = QuestClassChoice.conflictText(me.nClass == null ? 0 : me.nClass.classId, classId);
        if (conflict != null) {
            ChatActions.addChatPopup(conflict);
            return;
        }
        this.classId = classId;
        settings = PotentialAllocationSettings.loadForCurrentCharacter();
        active = true;
        paused = false;
        mode = MODE_NONE;
        schoolEquipDone = false;
        farmTask = farmIndex = -2;
        deathGuard.reset();
        itemStep.resetRun();
        goosho.resetRun();
        potential.resetRun();
        potions.resetRun();
        // The quest drives the character now, not a hunt that ran before.
        AutoScheduler.preemptBaseForManualOwner();
        // Recorded so a reconnect can restart the quest with this class.
        AutoReconnectSnapshot.recordMainQuestClassId(classId);
        SessionTrace.record("NV START class=" + classId + " task=" + me.ctaskId);
        ChatActions.addChatPopup("[NV 1-20] Bắt đầu tự làm nhiệm vụ (" + QuestClassChoice.childCaption(classId) + ").");
    }

    public void stop() {
        stop("[NV 1-20] Đã dừng.");
    }

    /** Chat {@code nv}: stops when active, otherwise opens the class choice. */
    public void toggle() {
        if (active) stop();
        else QuestClassChoice.openMenu();
    }

    private void stop(String text) {
        if (!active) return;
        active = false;
        leaveMode();
        if (farm.isActive()) farm.leave();
        itemStep.resetRun();
        goosho.resetRun();
        potential.resetRun();
        potions.resetRun();
        SessionTrace.record("NV STOP " + text);
        world.notifyPlayer(text);
    }

    /** One game tick of the quest (from {@link Auto#tick}). */
    public void tick(long now) {
        if (!active) return;
        Char me = Char.peekMyChar();
        if (me == null) return;
        // Another job, the host or a standalone mode moves the character meanwhile; the step in
        // hand is dropped and read again afterwards.
        if (AutoScheduler.isBusy() || AutoScheduler.isHostHeld() || AutoScheduler.isStandalone()) {
            // leaveMode runs once when the pause begins, not on every paused tick.
            if (!paused) {
                paused = true;
                leaveMode();
            }
            return;
        }
        paused = false;
        world.beginTick();
        // 3 means reviving failed and ends the run; 0 means the death guard still needs the tick.
        int death = deathGuard.step(world, nav, now);
        if (death == 3) {
            stop("[NV 1-20] Tạm dừng: không hồi sinh được nhân vật.");
            return;
        }
        if (death == 0) return;
        // After a revive, the step in hand is dropped and routed again from where the character
        // stands.
        if (deathGuard.consumeJustResumed()) leaveMode();
        if (!world.ready()) return;
        if (me.clevel >= QuestFarmJob.TARGET_LEVEL) {
            stop("[NV 1-20] Đã đạt cấp " + QuestFarmJob.TARGET_LEVEL + ", hoàn thành.");
            return;
        }
        int realClass = me.nClass == null ? 0 : me.nClass.classId;
        int taskId = me.ctaskId;
        int index = me.taskMaint == null ? -1 : me.taskMaint.index;
        // Potions running low break off a hunt for the trip to the potion seller.
        boolean restock = (mode == MODE_KILL || mode == MODE_GRIND || mode == MODE_FARM)
                && needsRestock(now, me, taskId, index);
        int drink = potions.tick(now, me);
        // A blocked potion supply only stops the run when no restock trip is due to fix it.
        if (drink == QuestPotionPolicy.BLOCKED && !restock) {
            stop(potions.reasonText(me));
            return;
        }
        if (drink == QuestPotionPolicy.DRANK) world.notifyPlayer(potions.drankText(me));
        // The mode is cleared, so route below starts the trip in this same tick.
        if (restock) leaveMode();
        potential.tick(now, me, realClass, classId, mode == MODE_MISC && miscPotential);
        // The item and misc steps see the task move on themselves (an item may still go back on).
        if (mode != MODE_NONE && mode != MODE_ITEM && mode != MODE_MISC && mode != MODE_GOOSHO
                && mode != MODE_RESTOCK && (taskId != keyTask || index != keyIndex)) {
            leaveMode();
        }
        // Routing and stepping never happen in the same tick; a new mode first acts on the next
        // one.
        if (mode == MODE_NONE) route(now, me, realClass, taskId, index);
        else stepMode(now, me, realClass, taskId, index);
    }

    /** Chooses the mode for the task step the server reports. */
    private void route(long now, Char me, int realClass, int taskId, int index) {
        // The farm may still be active from a step that the server has since moved on.
        if (farm.isActive()) farm.leave();
        keyTask = taskId;
        keyIndex = index;
        travelSince = 0L;
        begun = false;
        if (settings != null && goosho.shouldDetour(now, me, realClass, settings)) {
            goosho.enter(now);
            mode = MODE_GOOSHO;
            return;
        }
        if (needsRestock(now, me, taskId, index)) {
            enter(MODE_RESTOCK, NavigationRouter.MAP_TONE_VILLAGE, NPC_POTION_SHOP, now);
            return;
        }
        Task task = me.taskMaint;
        // No task at all, or the step recorded by blocked, is farmed; this runs before the
        // null-task check.
        if (taskId < 0 || (taskId == farmTask && index == farmIndex)) {
            mode = MODE_FARM;
            return;
        }
        if (task == null) {
            // The task has not arrived yet.
            return;
        }
        // Retried on every route until schoolEquipDone is set or a weapon is worn.
        if (taskId == QuestClassChoice.ENROLL_TASK_ID && realClass == classId && !schoolEquipDone
                && !QuestClassChoice.isWeaponWorn(me)) {
            // Enrolled: the weapon taken off for it goes back on, when there is one to wear.
            enterItem(now, taskId, index, TaskTransitionTable.schoolEquipRow(), true);
            return;
        }
        // Index -1 takes the task and the last sub-step hands it in: both are talks to the giver.
        if (index >= 0 && index < task.subNames.length - 1 && routeStep(now, me, realClass, taskId, index)) {
            return;
        }
        // With 4 sub-names, indices 0 to 2 go through the tables, while -1 and 3 are talks.
        targetMap = TaskTransitionTable.resolveTargetMap(GameScr.taskGotoMap, taskId, index, realClass);
        targetNpc = TaskTransitionTable.resolveTargetNpc(GameScr.taskGotoNpc, taskId, index, realClass);
        // A step that asks for the class choice goes to the school of the picked class.
        if (targetNpc == TaskTransitionTable.STATUS_CHOOSE_CLASS) {
            targetNpc = QuestClassChoice.schoolNpc(classId);
            targetMap = TaskTransitionTable.schoolMap(classId);
        }
        if (targetMap < 0 || targetNpc < 0) {
            // The task's goto tables have not arrived yet.
            return;
        }
        enter(MODE_TALK, targetMap, targetNpc, now);
    }

    /** A sub-step the tables describe; false when it is a talk. */
    private boolean routeStep(long now, Char me, int realClass, int taskId, int index) {
        // The tables are tried in a fixed order: item, shop, misc, level gate, explore, kill. The
        // first match wins.
        int row = TaskTransitionTable.resolveItemRow(taskId, index);
        if (TaskTransitionTable.isItemRowEnabled(row)) {
            enterItem(now, taskId, index, row, false);
            return true;
        }
        row = TaskTransitionTable.resolveShopRow(taskId, index);
        if (row != TaskTransitionTable.SHOP_NO_ROW) {
            world.notifyPlayer(QuestMiscStep.enteredShopText(taskId, index));
            enterMisc(miscStep.enterShop(now, taskId, index, row), false);
            return true;
        }
        row = TaskTransitionTable.resolveMiscRow(taskId, index);
        if (row != TaskTransitionTable.MISC_NO_ROW) {
            int action = TaskTransitionTable.miscAction(row);
            world.notifyPlayer(QuestMiscStep.enteredMiscText(taskId, index, action));
            enterMisc(miscStep.enterMisc(now, taskId, index, row, 1), action == TaskTransitionTable.MISC_ADD_POTENTIAL);
            return true;
        }
        int level = TaskTransitionTable.resolveLevelGateRow(taskId, index);
        if (level != TaskTransitionTable.LEVEL_GATE_NO_ROW) {
            // The level gate takes precedence over enrolment: below the level, it grinds first.
            if (me.clevel < level) {
                enterGrind(level);
            } else if (taskId == QuestClassChoice.ENROLL_TASK_ID && realClass == 0) {
                enroll(now, me, taskId, index);
            } else {
                // Reached: the server moves the step on by itself.
                enter(MODE_TALK_WAIT, -1, -1, now);
            }
            return true;
        }
        int map = TaskTransitionTable.resolveExploreRow(taskId, index);
        if (map != TaskTransitionTable.EXPLORE_NO_ROW) {
            enter(MODE_EXPLORE, map, -1, now);
            return true;
        }
        row = TaskTransitionTable.resolveKillRow(taskId, index);
        if (TaskTransitionTable.isKillRowEnabled(row)) {
            int goTo = TaskTransitionTable.resolveTargetMap(GameScr.taskGotoMap, taskId, index, realClass);
            killRow = row;
            // The task's goto map is used only when it is valid for the kill row; otherwise the
            // row's default map.
            enter(MODE_KILL, TaskTransitionTable.isKillMapValid(row, goTo) ? goTo : TaskTransitionTable.defaultKillMap(row),
                    -1, now);
            if (TaskTransitionTable.isDropStep(taskId, index) && !pickQuestSet) {
                // The step's items fall from the monsters and must be picked up.
                pickQuestBefore = Char.isAPickQuest;
                // The original switch is remembered only once per mode, so a repeated route cannot
                // save the forced value.
                pickQuestSet = true;
                Char.isAPickQuest = true;
            }
            return true;
        }
        return false;
    }

    /** Task 9 before the class is set: the weapon comes off, then the school enrols the pick. */
    private void enroll(long now, Char me, int taskId, int index) {
        if (QuestClassChoice.isWeaponWorn(me)) {
            enterItem(now, taskId, index, TaskTransitionTable.schoolUnequipRow(), false);
            return;
        }
        String refused = QuestClassChoice.enrollPreconditionText(me, Char.freeBagSlots());
        if (refused != null) {
            stop(refused);
            return;
        }
        enter(MODE_ENROLL, TaskTransitionTable.schoolMap(classId), QuestClassChoice.schoolNpc(classId), now);
    }

    private void enter(int mode, int map, int npc, long now) {
        this.mode = mode;
        targetMap = map;
        targetNpc = npc;
        // Modes without a reply to wait for do not read this deadline.
        modeDeadline = now + REPLY_TIMEOUT_MS;
    }

    private void enterItem(long now, int taskId, int index, int row, boolean afterEnrolment) {
        schoolEquip = afterEnrolment;
        if (itemStep.enter(now, taskId, index, row) != QuestItemStep.RUNNING) {
            blocked(itemStep.reasonText());
            return;
        }
        world.notifyPlayer(QuestItemStep.enteredText(taskId, index, row));
        mode = MODE_ITEM;
    }

    private void enterMisc(int status, boolean addsPotential) {
        if (status != QuestMiscStep.RUNNING) {
            blocked(miscStep.reasonText());
            return;
        }
        miscPotential = addsPotential;
        mode = MODE_MISC;
    }

    private void enterGrind(int level) {
        grindLevel = level;
        mode = MODE_GRIND;
    }

    private void stepMode(long now, Char me, int realClass, int taskId, int index) {
        switch (mode) {
            case MODE_TALK:
                if (reach(targetMap, targetNpc, now)) {
                    // The talk only sends the request; the task moving on is what ends
                    // MODE_TALK_WAIT.
                    QuestRequests.getTask(Session_ME.getInstance(), targetNpc, 0);
                    mode = MODE_TALK_WAIT;
                    modeDeadline = now + REPLY_TIMEOUT_MS;
                }
                return;
            case MODE_EXPLORE:
                if (!reach(targetMap, -1, now)) return;
                // Arrived: from here on the task has to move on as after a talk.
                mode = MODE_TALK_WAIT;
                // A fresh deadline from arrival, not from the start of travel.
                modeDeadline = now + REPLY_TIMEOUT_MS;
                return;
            case MODE_TALK_WAIT:
                // The task moving on ends this (the check in tick); else the step is not ours to do.
                if (now >= modeDeadline) {
                    // Past task 10 this turns into farming the step instead of stopping.
                    blocked("Tạm dừng: nhiệm vụ không chuyển bước (NV " + taskId + ", bước " + index + ").");
                }
                return;
            case MODE_KILL:
                stepKill(now, me);
                return;
            case MODE_ITEM: {
                int r = itemStep.tick(now, me, me.taskMaint, taskId, index);
                // A blocked re-wear after enrolment, for example with no weapon to wear, counts as
                // done so it is not retried.
                if (r == QuestItemStep.BLOCKED && !schoolEquip) {
                    blocked(itemStep.reasonText());
                } else if (r != QuestItemStep.RUNNING) {
                    if (schoolEquip) schoolEquipDone = true;
                    world.notifyPlayer(QuestItemStep.finishedText(taskId, index));
                    leaveMode();
                }
                return;
            }
            case MODE_MISC: {
                int r = miscStep.tick(now, me, taskId, index);
                if (r == QuestMiscStep.NEED_LEVEL_GRIND) {
                    // The level is read before leaveMode, which may reset the misc step.
                    int level = miscStep.requiredTargetLevel();
                    leaveMode();
                    enterGrind(level);
                } else if (r == QuestMiscStep.BLOCKED) {
                    blocked(miscStep.reasonText());
                } else if (r != QuestMiscStep.RUNNING) {
                    world.notifyPlayer(QuestMiscStep.finishedText(taskId, index));
                    leaveMode();
                }
                return;
            }
            case MODE_GRIND:
                stepGrind(now, me, realClass, taskId);
                return;
            case MODE_ENROLL:
                stepEnroll(now);
                return;
            case MODE_ENROLL_WAIT:
                if (QuestClassChoice.isEnrolled(realClass, classId)) {
                    world.notifyPlayer(QuestClassChoice.enrolledText(classId));
                    leaveMode();
                } else if (now >= modeDeadline) {
                    stop("[NV 1-20] Tạm dừng: trường chưa nhận nhập học (môn phái " + classId + ").");
                }
                return;
            case MODE_FARM:
                stepFarm(now, me, realClass, taskId);
                return;
            case MODE_GOOSHO:
                if (goosho.tick(now, me, realClass, settings) != QuestGooshoBoosterStep.RUNNING) leaveMode();
                return;
            case MODE_RESTOCK:
                stepRestock(now, me);
                return;
            default:
                leaveMode();
        }
    }

    private void stepKill(long now, Char me) {
        if (!reach(targetMap, -1, now)) return;
        if (!begun) {
            // Without counts for this step the hunt aims at one kill.
            int required = me.taskMaint.counts == null || keyIndex >= me.taskMaint.counts.length
                    ? 1 : me.taskMaint.counts[keyIndex];
            kill.begin(new HuntSpec(TaskTransitionTable.killMobTemplate(killRow),
                    TaskTransitionTable.killBossMask(killRow), false, false), taskCount, 0, required, now);
            begun = true;
        }
        if (session == null || session.mapId != world.mapId() || session.zoneId != world.zoneId()) {
            session = new AutoSession(world.mapId(), world.zoneId(), 0);
        }
        // A session is kept per map and zone, like the scheduler's overlay sessions.
        kill.step(world, session, now);
        // Stalled or met without the task moving on: start the hunt again.
        if (kill.status() != 0) begun = false;
    }

    private void stepGrind(long now, Char me, int realClass, int taskId) {
        if (!begun) {
            // The grind map is chosen once per entry, so level-ups on the way do not change the
            // destination.
            targetMap = LevelGrindMapPool.resolve(taskId, me.clevel, realClass, world.mapId());
            begun = true;
        }
        if (!reach(targetMap, -1, now)) return;
        // Entered on arrival, so the grind only starts on the target map.
        if (!grind.isRunning()) grind.enter(now, grindLevel);
        grind.tick(now);
        if (grind.reachedTarget(me.clevel)) leaveMode();
    }

    private void stepEnroll(long now) {
        if (!reach(targetMap, targetNpc, now)) return;
        Npc npc = EntityRegistry.findNpc(targetNpc);
        // reach returns true only with the NPC found, so npc is not null here.
        String[][] menu = npc.template == null ? null : npc.template.menu;
        String mismatch = QuestClassChoice.verifyEnrollmentMenu(classId, npc, menu == null ? 0 : menu.length);
        if (mismatch != null) {
            stop(mismatch);
            return;
        }
        schoolNpc.sendMenu(targetNpc, QuestClassChoice.parentIndex(classId), QuestClassChoice.childIndex(classId));
        // An unanswered enrolment stops the run after 6 s, without the farm fallback.
        mode = MODE_ENROLL_WAIT;
        modeDeadline = now + REPLY_TIMEOUT_MS;
    }

    private void stepFarm(long now, Char me, int realClass, int taskId) {
        // Without a task the quests are over: the farm policy reads it as past task 10.
        int post = taskId < 0 ? Integer.MAX_VALUE : taskId;
        // MAX_VALUE makes every "past task N" check true for a character without a task.
        int farmMap = QuestFarmJob.resolveFarmMap(post, me.clevel, realClass, world.mapId());
        switch (PostQuestFarmPolicy.decide(post, me.clevel, world.mapId(), farmMap, QuestFarmJob.TARGET_LEVEL)) {
            case PostQuestFarmPolicy.TRAVEL_TO_FARM:
                if (farm.isActive()) farm.leave();
                reach(farmMap, -1, now);
                return;
            case PostQuestFarmPolicy.START_FARMING: {
                if (!farm.isActive()) farm.enter(world, now);
                String warning = farm.tick(now, me.clevel, me.cExp);
                if (warning != null) world.notifyPlayer(warning);
                return;
            }
            default:
                leaveMode();
        }
    }

    /** Potions run low and the potion shop is open to the quest: a trip to buy them is due. */
    private boolean needsRestock(long now, Char me, int taskId, int index) {
        // The 60 s gap counts from the last trip, even one that bought nothing.
        if (now - lastRestockAt < RESTOCK_GAP_MS || me.inv == null
                || !PotionShopPolicy.isPotionShopUnlocked(taskId, index)) {
            return false;
        }
        Item[] bag = me.inv.arrItemBag;
        return PotionShopPolicy.shouldDetour(PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_HP, me.clevel),
                PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_MP, me.clevel), me.clevel, me.inv.yen);
    }

    private void stepRestock(long now, Char me) {
        if (!reach(targetMap, targetNpc, now)) return;
        int level = me.clevel;
        int hpIndex = shop.indexOf(SHOP_HP, PotionShopPolicy.itemId(true, level));
        int mpIndex = shop.indexOf(SHOP_MP, PotionShopPolicy.itemId(false, level));
        if (hpIndex < 0 || mpIndex < 0) {
            // The lists are asked for once a trip; without them by the deadline the trip ends.
            if (!begun) {
                // begun marks that the lists were requested on this trip.
                begun = true;
                modeDeadline = now + REPLY_TIMEOUT_MS;
                if (hpIndex < 0) shop.requestShopList(SHOP_HP);
                if (mpIndex < 0) shop.requestShopList(SHOP_MP);
            }
            // Without both lists the trip ends empty, and the gap keeps it from retrying for a
            // minute.
            if (now >= modeDeadline) finishRestock(now);
            return;
        }
        Item[] bag = me.inv.arrItemBag;
        // plan[0] is the number of HP potions to buy, plan[1] the number of MP potions.
        int[] plan = PotionShopPolicy.planPurchase(PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_HP, level),
                PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_MP, level), PotionShopPolicy.priceYen(level),
                me.inv.yen);
        // Both buys go out in the same tick; the trip ends without waiting for the shop's reply.
        if (plan[0] > 0) shop.buyItem(SHOP_HP, hpIndex, plan[0]);
        if (plan[1] > 0) shop.buyItem(SHOP_MP, mpIndex, plan[1]);
        SessionTrace.record("NV POTION RESTOCK hp=" + plan[0] + " mp=" + plan[1]);
        finishRestock(now);
    }

    private void finishRestock(long now) {
        lastRestockAt = now;
        leaveMode();
    }

    /**
     * Walks to NPC {@code npcId} on map {@code mapId} (to the map alone for a negative npc);
     * true once there. Past the travel budget the quest stops.
     */
    private boolean reach(int mapId, int npcId, long now) {
        // With NPC_RANGE 48, standing 40 px left and 50 px above the NPC is not yet by it.
        boolean onMap = world.mapId() == mapId;
        Npc npc = onMap && npcId >= 0 ? EntityRegistry.findNpc(npcId) : null;
        if (onMap && (npcId < 0 || (npc != null && Math.abs(world.myX() - npc.cx) <= NPC_RANGE
                && Math.abs(world.myY() - npc.cy) <= NPC_RANGE))) {
            travelSince = 0L;
            return true;
        }
        // 0 marks no trip under way; arrival and leaveMode reset it. The 300 s budget counts
        // across maps.
        if (travelSince == 0L) travelSince = now;
        if (now - travelSince > TRAVEL_TIMEOUT_MS) {
            stop("[NV 1-20] Tạm dừng: không đến được " + (onMap ? "NPC " + npcId + " ở " : "") + "bản đồ " + mapId + ".");
            return false;
        }
        if (!onMap) {
            // Travel is re-requested at most every 2 s, and never while a map loads.
            if (!nav.isLoading() && now - lastTravelAt >= TRAVEL_RETRY_MS) {
                lastTravelAt = now;
                nav.requestTravel(mapId);
            }
        } else if (npc != null && now - lastTravelAt >= WALK_INTERVAL_MS) {
            lastTravelAt = now;
            world.walkTo(npc.cx, npc.cy);
        }
        return false;
    }

    /**
     * A step that cannot go on: up to task 10 the quest stops with the reason; later steps are
     * farmed until the server moves the task on.
     */
    private void blocked(String reason) {
        // Later steps are remembered, so route farms them until the server reports another step.
        if (keyTask > LAST_QUEST_TASK) {
            SessionTrace.record("NV FARM STEP task=" + keyTask + " step=" + keyIndex);
            leaveMode();
            farmTask = keyTask;
            farmIndex = keyIndex;
            return;
        }
        stop(reason);
    }

    private void leaveMode() {
        switch (mode) {
            case MODE_KILL:
                kill.leave();
                break;
            case MODE_ITEM:
                itemStep.leave();
                break;
            case MODE_MISC:
                miscStep.leave();
                break;
            case MODE_GRIND:
                grind.leave();
                break;
            case MODE_GOOSHO:
                goosho.leave();
                break;
            case MODE_FARM:
                // A farm the scheduler suspended is its to take up again.
                if (farm.isActive()) farm.leave();
                break;
            case MODE_TALK_WAIT:
            case MODE_ENROLL_WAIT:
                // The NPC's menu and words that the step's talk opened go with it.
                GameCanvas.closeDialogs();
                break;
            default:
                break;
        }
        if (pickQuestSet) {
            // Restores the pickup switch that a drop step changed, whichever mode is left.
            Char.isAPickQuest = pickQuestBefore;
            pickQuestSet = false;
        }
        mode = MODE_NONE;
        begun = false;
        travelSince = 0L;
        // A fresh session and a fresh travel budget for the next mode.
        session = null;
    }
}
