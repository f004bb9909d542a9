/*
 * Connects an external host controller to the running game client. The host can read
 * configuration, a telemetry snapshot, the inventory and an avatar bitmap, and can send
 * string-typed commands. Those commands go to the automation jobs, the scheduler's host hold and
 * the party and chat requests. Command handlers return null on success or a Vietnamese message for
 * the user, and execute turns any Throwable into a generic error. All state is static and shared
 * by every caller: the world view that is refreshed before each hold, release or anchor call, the
 * per-hour counters tied to one character name, and the timestamp marking when the character
 * became blocked.
 */
package s3;

import java.util.Hashtable;

import s3.javax.microedition.lcdui.Image;

/**
 * Holds only static members. The private constructor below keeps it from being instantiated.
 */
public final class HostControlHooks {

    /**
     * Backend used for the logged-in character key and for every config read, fingerprint and
     * patch.
     */
    private static final HostAutoConfigBackend BACKEND = LiveHostAutoConfigBackend.INSTANCE;

    /**
     * Passed to HostResume on release. Also starts the plain hunt on a RESUME_AUTO when nothing
     * else is running.
     */
    private static final HostTanSat TAN_SAT = LiveHostTanSat.INSTANCE;

    /**
     * A single scratch blob shared by readConfig and configFingerprint, reused on every call
     * rather than allocated fresh.
     */
    private static final CharAutoSettingsBlob SCRATCH = new CharAutoSettingsBlob();

    // Live-world view, refreshed before every hold, release and anchor call.
    private static final LiveAutoWorld WORLD = new LiveAutoWorld();
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads. Nothing else
     * in this class reads it.
     */
    private static volatile boolean hostManaged;

    // Rolling per-hour counters, reset on character switch (detected by name).
    private static final RollingHourCounter YEN = new RollingHourCounter();
    private static final RollingHourCounter EXP = new RollingHourCounter();
    // Tick durations behind the reported p99.
    private static final TickLatency TICKS = new TickLatency();
    /**
     * Name of the character the YEN and EXP counters currently belong to. A null value makes the
     * next logged-in character look new, so its counters start from a reset.
     */
    private static String countersCharName;
    /**
     * Wall-clock millisecond time at which the current blocked spell began. Zero means not
     * blocked, or not yet seen blocked.
     */
    private static long blockedSince;

    private HostControlHooks() {
    }

    public static boolean isHostManaged() {
        return hostManaged;
    }

    public static void setHostManaged(boolean v) {
        hostManaged = v;
    }

    /**
     * Key of the logged-in character; null while no character is logged in.
     */
    public static String characterKey() {
        return BACKEND.characterKey();
    }

    /**
     * Returns null after recording the crash if anything throws. The reconnect re-arm uses the
     * same guard as fillTelemetry: a named character on a map with a non-negative id.
     */
    public static Hashtable readConfig() {
        try {
            // Re-arm a pending reconnect snapshot once a character is on a map.
            Char me = Char.peekMyChar();
            if (me != null && me.cName != null && me.cName.length() > 0
                    && TileMap.mapID >= 0) {
                AutoReconnectSnapshot.rearmIfPending(me);
            }
            return HostAutoConfig.read(BACKEND, SCRATCH);
        } catch (Throwable t) {
            SessionTrace.record("HOST CONFIG READ CRASH", t);
            return null;
        }
    }

    /**
     * Any failure comes back as 0 and nothing is recorded, so a caller sees the same value as a
     * real zero fingerprint.
     */
    public static int configFingerprint() {
        try {
            return HostAutoConfig.fingerprint(BACKEND, SCRATCH);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * On a crash the fixed message is returned in place of whatever validateAndApply would have
     * reported.
     */
    public static String applyPatch(Hashtable patch) {
        try {
            return HostAutoConfig.validateAndApply(patch, BACKEND);
        } catch (Throwable t) {
            SessionTrace.record("HOST PATCH CRASH", t);
            return "Không áp được cấu hình";
        }
    }

    /** Fill {@code out} with a fresh snapshot; resets it and returns false when no character is loaded. */
    public static boolean readTelemetry(HostTelemetry out) {
        try {
            return fillTelemetry(out);
        } catch (Throwable t) {
            SessionTrace.record("HOST TELEMETRY READ CRASH", t);
            out.reset();
            return false;
        }
    }

    /**
     * Fills every telemetry field from live game state in one pass. It also keeps the
     * per-character counters and the blocked timer in step with who is logged in. Returns true
     * only when a named character exists.
     */
    private static boolean fillTelemetry(HostTelemetry out) {
        Char me = Char.peekMyChar();
        // With no character, the counter owner and blocked timer are cleared as well, so the next
        // login starts fresh counters and a fresh wait time.
        if (me == null || me.cName == null || me.cName.length() == 0) {
            out.reset();
            countersCharName = null;
            blockedSince = 0L;
            return false;
        }
        if (TileMap.mapID >= 0) {
            AutoReconnectSnapshot.rearmIfPending(me);
        }
        long now = System.currentTimeMillis();
        // On the first call countersCharName is null and equals returns false, so the counters are
        // reset before their first update.
        if (!me.cName.equals(countersCharName)) {
            countersCharName = me.cName;
            YEN.reset();
            EXP.reset();
            // Blocked time belongs to the previous character.
            blockedSince = 0L;
        }
        // A character without a class reports class id 0.
        out.classId = me.nClass == null ? 0 : me.nClass.classId;
        out.level = me.clevel;
        out.hp = me.cHp;
        out.maxHp = me.cMaxHp;
        out.mp = me.cMP;
        out.maxMp = me.cMaxMP;
        out.mapId = TileMap.mapID;
        out.zoneId = TileMap.zoneID;
        out.x = me.cx;
        out.y = me.cy;
        out.mapName = mapName(TileMap.mapID);
        // A missing inventory or bag gives capacity 0 and 0 free slots, because freeCells also
        // returns 0 for null.
        Item[] bag = me.inv == null ? null : me.inv.arrItemBag;
        out.bagCapacity = bag == null ? 0 : bag.length;
        out.bagFreeSlots = freeCells(bag);
        out.hasActiveFoodBuff = hasFoodEffect(me);
        LiveAutoDailyState daily = LiveAutoDailyState.getInstance();
        out.dailyQuestDone = daily.dailyQuestCount();
        out.dailyQuestMax = daily.dailyQuestMax();
        out.taThuRemaining = daily.taThuRemaining();
        out.caveDone = daily.caveCount();
        out.caveMax = daily.caveMax();
        out.attendanceDone = daily.isDiemDanhDone();
        out.autoActivity = HostAutoActivity.of(
                AutoScheduler.isHostHeld(),
                AutoScheduler.isReturning(),
                AutoScheduler.currentJobId(),
                AutoTaskMain.getInstance().isActive(),
                UpkeepBehavior.INSTANCE.isVillageChoreActive(),
                AutoScheduler.baseJobId());
        out.manualOverride = ManualOverrideMode.nameOf(AutoScheduler.manualOverride());
        // Time spent behind a captcha or an open dialog.
        boolean blocked = me.isCaptcha || GameCanvas.currentDialog != null;
        // The timer starts on the first blocked read and clears on the first unblocked one.
        // Example: first blocked read at 10 000 ms sets blockedSince to 10 000. A read at 12 500
        // ms then reports (12 500 − 10 000) / 1000 = 2 seconds, since integer division truncates.
        if (!blocked) {
            blockedSince = 0L;
        } else if (blockedSince == 0L) {
            blockedSince = now;
        }
        out.openDialogWaitSeconds = blocked ? (int) ((now - blockedSince) / 1000L) : 0;
        out.partyLeaderName = partyLeaderName();
        // With no inventory the yen counter is not updated at all and 0 is reported.
        out.yenEarnedThisHour = me.inv == null ? 0L : YEN.update(now, me.inv.yen);
        // The counter is fed the value cumulativeExp builds from level, in-level experience and
        // the GameScr.exps table, not the raw cEXP field.
        out.expEarnedThisHour = EXP.update(now, RollingHourCounter.cumulativeExp(
                me.clevel, me.cEXP, GameScr.exps));
        out.tickP99Ms = TICKS.p99Ms(now);
        return true;
    }

    /** Records one tick's duration. */
    public static void recordTick(long nowMs, long durationMs) {
        TICKS.record(nowMs, durationMs);
    }

    // Local map name, or empty when unknown.
    private static String mapName(int mapId) {
        // An out-of-range id, a null table or a null slot all give "", so negative map ids while
        // loading are handled.
        String[] names = TileMap.mapNames;
        if (names == null || mapId < 0 || mapId >= names.length || names[mapId] == null) {
            return "";
        }
        return names[mapId];
    }

    /** Empty bag cells are null. */
    private static int freeCells(Item[] bag) {
        int free = 0;
        // The null check sits in the loop condition, so a null bag counts 0 free cells without a
        // separate branch.
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] == null) {
                free++;
            }
        }
        return free;
    }

    /** Food buff is detected from the character's active effects. */
    private static boolean hasFoodEffect(Char me) {
        if (me.vEff == null) {
            return false;
        }
        // Null entries and effects without a template are skipped. Only type-0 effects whose id
        // FoodRestockPolicy recognises count.
        for (int i = 0; i < me.vEff.size(); i++) {
            Effect e = (Effect) me.vEff.elementAt(i);
            if (e != null && e.template != null && e.template.type == 0
                    && FoodRestockPolicy.isFoodEffectId(e.template.id)) {
                return true;
            }
        }
        return false;
    }

    // Party leader is the first entry of vParty.
    private static String partyLeaderName() {
        // Returns "" both when there is no party and when the first entry has no name.
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            return "";
        }
        String name = ((Party) GameScr.vParty.firstElement()).name;
        return name == null ? "" : name;
    }

    /**
     * Matches by character id, not by name. It is false whenever there is no party list or it is
     * empty.
     */
    private static boolean isPartyLeader(Char me) {
        return GameScr.vParty != null && GameScr.vParty.size() > 0
                && ((Party) GameScr.vParty.firstElement()).charId == me.charID;
    }

    /**
     * Sets or clears the manual override. Mode 0 clears it and releases a
     * host hold, re-anchored on the current position; any other mode holds
     * with that mode.
     */
    public static String setManualOverride(String modeName) {
        // fromName returns a negative value for names it does not know, and those are rejected
        // before the login check.
        int mode = ManualOverrideMode.fromName(modeName);
        if (mode < 0) {
            return "Chế độ cầm lái không hợp lệ";
        }
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // Mode 0 always clears the host stop. It releases with re-anchoring only if a hold exists,
        // and otherwise returns null with nothing else changed.
        if (mode == 0) {
            AutoScheduler.clearHostStop();
            return AutoScheduler.isHostHeld() ? release(true, false) : null;
        }
        // toggling is false here, unlike PAUSE_AUTO, which passes true.
        return hold(mode, false);
    }

    /**
     * Resumes auto using the current position: an active anchor hunt is
     * re-anchored here, a held auto is released with a fresh anchor.
     */
    public static String resumeAtCurrentPos() {
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // Without a hold, an active anchor hunt is re-anchored on a fresh world view. RESUME_AUTO
        // then clears the host stop and returns early, because the anchor hunt counts as something
        // running.
        if (!AutoScheduler.isHostHeld()) {
            if (AnchorHuntJob.INSTANCE.isActive()) {
                WORLD.beginTick();
                AnchorHuntJob.INSTANCE.reanchorHere(WORLD);
            }
            return execute("RESUME_AUTO", null);
        }
        return release(true, false);
    }

    /**
     * Releases the hold back at the saved resume point when one exists;
     * otherwise behaves like RESUME_AUTO.
     */
    public static String resumeAtSavedPoint() {
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // Falls back to RESUME_AUTO when there is no hold or no saved point, since release at a
        // saved point needs both.
        if (!AutoScheduler.isHostHeld() || AutoScheduler.resumePoint() == null) {
            return execute("RESUME_AUTO", null);
        }
        // No re-anchoring here: the release is told to return to the saved point instead.
        return release(false, true);
    }

    // Starts or refreshes the host hold; refused while a flip or far revive is running.
    private static String hold(int mode, boolean toggling) {
        // The world view is refreshed first so hostHold decides from current positions. A false
        // result from hostHold is reported as a refusal.
        WORLD.beginTick();
        if (!AutoScheduler.hostHold(mode, toggling, WORLD, System.currentTimeMillis())) {
            return "Đang lật hình hoặc hồi sinh xa, hãy tắt trước";
        }
        return null;
    }

    /**
     * Always returns null. Failures inside HostResume are not turned into a message here and reach
     * the caller's catch, if it has one.
     */
    private static String release(boolean reanchorHere, boolean atSavedPoint) {
        WORLD.beginTick();
        // The resume point is read before release, because the base job it records decides whether
        // to re-anchor.
        ResumePoint saved = AutoScheduler.resumePoint();
        // A held anchor hunt (base job 7) takes the current position as its anchor before release.
        if (reanchorHere && saved != null && saved.baseJobId == 7) {
            AnchorHuntJob.INSTANCE.reanchorHere(WORLD);
        }
        // Called only after the optional re-anchor, so the release sees the updated anchor.
        HostResume.release(WORLD, System.currentTimeMillis(), atSavedPoint, TAN_SAT);
        return null;
    }

    /**
     * Dispatches on exact command strings. It requires both a live character and a backend key.
     * Unknown types return the unsupported message, and any Throwable from a handler is recorded
     * and reported as a generic error.
     */
    public static String execute(String type, Hashtable args) {
        if (type == null) {
            return "Lệnh không hợp lệ";
        }
        Char me = Char.peekMyChar();
        if (me == null || BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        try {
            if ("START_HUNT".equals(type)) {
                return startHunt(me, args);
            }
            if ("STOP_AUTO".equals(type)) {
                return stopAuto();
            }
            if ("PAUSE_AUTO".equals(type)) {
                // A dead character (no HP, or status 14) is sent back to town before the hold. The
                // hold keeps the current manual override mode and is marked as a toggle.
                if (me.cHp <= 0 || me.statusMe == 14) {
                    ResourceRequests.returnTownFromDead(Session_ME.getInstance());
                }
                return hold(AutoScheduler.manualOverride(), true);
            }
            if ("RESUME_AUTO".equals(type)) {
                // Clearing the host stop happens before either branch, so it applies even when
                // nothing else is started.
                AutoScheduler.clearHostStop();
                // While held, resume releases the hold; otherwise something is
                // started only when nothing is running.
                if (AutoScheduler.isHostHeld()) {
                    return release(false, false);
                }
                // Any running quest run, base job or anchor hunt makes this a no-op apart from the
                // cleared stop.
                if (AutoTaskMain.getInstance().isActive()
                        || AutoScheduler.baseJobId() != 0
                        || AnchorHuntJob.INSTANCE.isActive()) {
                    return null;
                }
                // A saved anchor resumes the anchor hunt before any plain hunt.
                if (AnchorHuntJob.INSTANCE.anchorMapId() >= 0) {
                    WORLD.beginTick();
                    AnchorHuntJob.INSTANCE.enter(WORLD, System.currentTimeMillis());
                    return null;
                }
                // The plain hunt starts only with no follow target and on a valid map. A template
                // id of -2 falls back to the current target mob's template. With anyZone set the
                // zone is passed as -1, otherwise the current zone.
                if (NSOT_MOB.followTarget == null && TileMap.mapID >= 0) {
                    int tmpl = TAN_SAT.huntTemplateId();
                    if (tmpl == -2) {
                        tmpl = NSOT_MOB.targetMobTemplateId();
                    }
                    TAN_SAT.start(tmpl, TileMap.mapID,
                            Char.anyZone ? -1 : TileMap.zoneID);
                }
                return null;
            }
            if ("GO_VILLAGE".equals(type)) {
                // A false result from the village trip request becomes the failure message.
                return UpkeepBehavior.INSTANCE.requestVillageTrip(System.currentTimeMillis())
                        ? null : "Không về làng được: đã ở làng hoặc map không có cổng";
            }
            if ("CHANGE_ZONE".equals(type)) {
                // The parsed number is passed through unchecked. changeZone rejects negatives.
                return changeZone(HostCommands.parseNumber(HostCommands.arg(args, "zoneId")));
            }
            if ("FOLLOW_LEADER_ZONE".equals(type)) {
                return followLeaderZone(me, args);
            }
            if ("SELL_TRASH_NOW".equals(type)) {
                return sellTrashNow();
            }
            if ("SET_MANUAL_OVERRIDE".equals(type)) {
                return setManualOverride(HostCommands.arg(args, "mode"));
            }
            if ("RESUME_AUTO_AT_CURRENT_POS".equals(type)) {
                return resumeAtCurrentPos();
            }
            if ("RESUME_AUTO_AT_SAVED_POINT".equals(type)) {
                return resumeAtSavedPoint();
            }
            if ("SEND_CHAT".equals(type)) {
                return sendChat(me, args);
            }
            if ("SYNC_PARTY_ROSTER".equals(type)) {
                return syncPartyRoster(me, args);
            }
            if ("FORM_POOL_PARTY".equals(type)) {
                return formPoolParty(me, args);
            }
            if ("CHANGE_PARTY_LEADER".equals(type)) {
                return changePartyLeader(me, args);
            }
            if ("LEAVE_POOL_PARTY".equals(type)) {
                return leavePoolParty(me, args);
            }
            if ("START_MAIN_QUEST".equals(type)) {
                return startMainQuest(me, args);
            }
            return "Lệnh không được hỗ trợ";
        } catch (Throwable t) {
            SessionTrace.record("HOST COMMAND CRASH", t);
            return "Lệnh bị lỗi";
        }
    }

    /**
     * Starts the level 1-20 main quest run. With resumeSaved the class comes
     * from the arguments, then the saved allocation, then the reconnect
     * snapshot; otherwise fresh allocation settings are saved first.
     */
    private static String startMainQuest(Char me, Hashtable args) {
        // Decides the class, stores allocation settings, clears anything that would compete, then
        // starts the quest run. A resumed run that is already active is left running, while a
        // fresh start restarts it.
        int currentClassId = me.nClass == null ? 0 : me.nClass.classId;
        boolean resumeSaved = HostCommands.parseBoolParam(args, "resumeSaved");
        int classId;
        if (resumeSaved) {
            PotentialAllocationSettings saved = PotentialAllocationSettings.loadForCurrentCharacter();
            // The class is tried in order from the arguments, the saved settings and the reconnect
            // snapshot, each accepted only in 1..6. Example: args give 0 and the saved class is 3,
            // so the class is 3. Because it equals the saved value, nothing is persisted again.
            classId = HostCommands.effectiveMainQuestClassId(currentClassId, args);
            if (classId < 1 || classId > 6) {
                classId = saved.chosenClassId;
            }
            if (classId < 1 || classId > 6) {
                classId = AutoReconnectSnapshot.savedMainQuestClassId();
            }
            if (classId < 1 || classId > 6) {
                return "Bật Auto NV 1-20 cần chọn môn phái (classId 1..6)";
            }
            if (saved.chosenClassId != classId) {
                saved.chosenClassId = classId;
                saved.persistAsCurrentCharacter();
            }
        } else {
            // The fresh path is validated up front. A refusal reason returns before any settings
            // are written.
            String reason = HostCommands.checkStartMainQuest(currentClassId, args);
            if (reason != null) {
                return reason;
            }
            classId = HostCommands.effectiveMainQuestClassId(currentClassId, args);
            int allocMode = HostCommands.parseAllocMode(args);
            int[] split = HostCommands.parseCustomSplit(args);
            // A new settings object replaces the character's saved allocation entirely. No field
            // is carried over from the old one.
            PotentialAllocationSettings settings = new PotentialAllocationSettings();
            settings.preset = allocMode;
            settings.customPercent = split;
            settings.buyWoodenSword = HostCommands.parseBoolParam(args, "buyWoodenSword");
            settings.buyMask = HostCommands.parseBoolParam(args, "buyMask");
            settings.buyExpBoost = HostCommands.parseBoolParam(args, "buyExpBoost");
            settings.chosenClassId = classId;
            settings.persistAsCurrentCharacter();
        }
        // The stop flag, any host hold (released without re-anchoring) and any anchor hunt are all
        // cleared before the run starts or is kept.
        AutoScheduler.clearHostStop();
        if (AutoScheduler.isHostHeld()) {
            release(false, false);
        }
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.leave();
        }
        // Stored in the reconnect snapshot, which is the last fallback source for a later
        // resumeSaved start.
        AutoReconnectSnapshot.recordMainQuestClassId(classId);
        // A resumed run that is already active keeps going.
        if (resumeSaved && AutoTaskMain.getInstance().isActive()) {
            return null;
        }
        // A fresh start restarts an active run with the new class rather than keeping the old one.
        if (AutoTaskMain.getInstance().isActive()) {
            AutoTaskMain.getInstance().stop();
        }
        AutoTaskMain.getInstance().start(classId);
        // start can leave the run inactive. That case is reported with the level-20 or eligibility
        // message.
        return AutoTaskMain.getInstance().isActive() ? null
                : "Không bắt đầu được Tự làm NV 1-20 (nhân vật đã đạt cấp 20 hoặc không đủ điều kiện).";
    }

    private static String startHunt(Char me, Hashtable args) {
        String mode = HostCommands.arg(args, "mode");
        String target = HostCommands.arg(args, "targetMobId");
        // The checks run in order: argument validation, then no active hold, then party leadership
        // for tsn, then the template for tsx. The first failure returns its message.
        String reason = HostCommands.checkHunt(mode, target);
        if (reason != null) {
            return reason;
        }
        if (AutoScheduler.isHostHeld()) {
            return "Đang cầm lái hoặc tạm dừng, hãy tiếp tục Auto trước";
        }
        if ("tsn".equals(mode) && !isPartyLeader(me)) {
            return "Cần là trưởng nhóm để dùng tsn";
        }
        if ("tsx".equals(mode)) {
            // Only the upper bound and a null slot are checked here against the loaded template
            // table.
            int id = HostCommands.parseNumber(target);
            if (Mob.arrMobTemplate == null || id >= Mob.arrMobTemplate.length
                    || Mob.arrMobTemplate[id] == null) {
                return "Không có quái mã " + id;
            }
        }
        // An anchor hunt already running is left as it is.
        if ("ak".equals(mode) && AnchorHuntJob.INSTANCE.isActive()) {
            return null;
        }
        // The stop flag is cleared right before the menu command runs, so a previous STOP_AUTO
        // does not block the new hunt.
        AutoScheduler.clearHostStop();
        AutoMenu.run(HostCommands.huntCommand(mode, target));
        return null;
    }

    private static String stopAuto() {
        long now = System.currentTimeMillis();
        // Every automation system is stopped in turn, including gather-to-leader, and null is
        // always returned. The anchor hunt is left through its own leave call only if it is
        // active.
        NSOT_MOB.stopAllAuto();
        AutoScheduler.stopAll();
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.leave();
        }
        PvpBehavior.INSTANCE.stop();
        AutoTaskMain.getInstance().stop();
        TaThuFollowJob.getInstance().stop();
        LuckySpinController.getInstance().stop(now);
        UpkeepBehavior.INSTANCE.stopHsxa(now);
        UpkeepBehavior.INSTANCE.cancelGatherToLeader();
        return null;
    }

    private static String changeZone(int zoneId) {
        // Rejects a negative id and the zone the character is already in. A false result from
        // requestZone means no zone NPC or ticket was available.
        if (zoneId < 0) {
            return "zoneId không hợp lệ";
        }
        if (zoneId == TileMap.zoneID) {
            return "Đang ở khu này";
        }
        return LiveAutoZone.getInstance().requestZone(zoneId) ? null
                : "Không đổi khu được: không có NPC khu hoặc vé đổi khu";
    }

    /**
     * With a target map, gathers toward the leader; without one, a follower
     * changes to the leader's known zone.
     */
    private static String followLeaderZone(Char me, Hashtable args) {
        // A non-negative map id selects the gather branch. The zone and coordinates are passed on
        // as parsed, without checks.
        int targetMapId = HostCommands.parseNumber(HostCommands.arg(args, "mapId"));
        int targetZoneId = HostCommands.parseNumber(HostCommands.arg(args, "zoneId"));
        int targetX = HostCommands.parseNumber(HostCommands.arg(args, "x"));
        int targetY = HostCommands.parseNumber(HostCommands.arg(args, "y"));
        if (targetMapId >= 0) {
            // The leader itself does not gather.
            if (NSOT_MOB.hostLeaderName != null && NSOT_MOB.hostLeaderName.equals(me.cName)) {
                return null;
            }
            UpkeepBehavior.INSTANCE.startGatherToLeader(targetMapId, targetZoneId,
                    targetX, targetY, System.currentTimeMillis());
            return null;
        }
        // This needs a party that this character does not lead. The leader's zone comes from a
        // beacon on the current map, else from a follow target on the same map, else it is
        // unknown.
        if (GameScr.vParty.size() != 0 && !isPartyLeader(me)) {
            int mapId = TileMap.mapID;
            // Leader zone from the beacon on this map, else from the follow target.
            int zone = TaThuFollowJob.getInstance().beaconZoneOnMap(mapId);
            if (zone < 0 && NSOT_MOB.followTarget != null && NSOT_MOB.followTarget.mapId == mapId) {
                zone = NSOT_MOB.followTarget.zoneId;
            }
            if (zone < 0) {
                return "Chưa biết khu của trưởng nhóm";
            }
            // Already being in that zone counts as success without a request.
            return zone == TileMap.zoneID ? null : changeZone(zone);
        }
        return "Cần ở trong nhóm và không phải trưởng nhóm";
    }

    /** Stores the host roster and leaves a party led by someone the roster does not accept. */
    private static String syncPartyRoster(Char me, Hashtable args) {
        String leader = HostCommands.arg(args, "leader");
        String membersCsv = HostCommands.arg(args, "members");
        String autoInviteArg = HostCommands.arg(args, "autoInvite");
        // Auto-invite is on unless the argument is exactly "0" or "false". A missing argument
        // enables it.
        boolean autoInvite = !"0".equals(autoInviteArg) && !"false".equals(autoInviteArg);
        String[] members = HostCommands.splitCsv(membersCsv);
        NSOT_MOB.applyHostPartyRoster(leader, members, autoInvite);
        if (GameScr.vParty.size() > 0 && leader != null && leader.length() > 0) {
            String curLead = ((Party) GameScr.vParty.firstElement()).name;
            // The character leaves only if all four hold. Example: the roster leader is A and the
            // current leader B is not accepted. In a 3-member party led by B, with no pending
            // acceptance for B, this character leaves. If this character leads a multi-member
            // party it stays, but a one-member party it leads is left.
            if (!leader.equals(curLead)
                    && !NSOT_MOB.isAcceptedLeader(curLead)
                    && (GameScr.vParty.size() == 1 || !curLead.equals(me.cName))
                    && !SocialRequests.consumeAcceptedPartyLeader(curLead)) {
                SocialRequests.outParty(Session_ME.getInstance());
            }
        }
        return null;
    }

    /**
     * Forms the pool party: applies a roster carried with the command, stays
     * in a party led by an accepted leader, otherwise creates a party and
     * invites every roster member not yet in it.
     */
    private static String formPoolParty(Char me, Hashtable args) {
        String leaderArg = HostCommands.arg(args, "leader");
        // A non-empty leader argument means the roster was just synced. A follower then stays in
        // its current party without checking who leads it.
        boolean leaderSynced = leaderArg != null && leaderArg.length() > 0;
        // The roster is applied when either leader or members is present, even if the other is
        // missing.
        if (leaderArg != null || HostCommands.arg(args, "members") != null) {
            syncPartyRoster(me, args);
        }
        if (GameScr.vParty != null && GameScr.vParty.size() > 0) {
            // A follower under the host leader or an accepted leader stays and only resets the
            // invite cooldown. Otherwise it leaves unless consumeAcceptedPartyLeader reports that
            // leader as accepted.
            if (!isPartyLeader(me)) {
                if (leaderSynced) {
                    UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
                    return null;
                }
                String curLead = ((Party) GameScr.vParty.firstElement()).name;
                if ((NSOT_MOB.hostLeaderName != null && curLead.equals(NSOT_MOB.hostLeaderName))
                        || NSOT_MOB.isAcceptedLeader(curLead)) {
                    UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
                    return null;
                }
                if (!SocialRequests.consumeAcceptedPartyLeader(curLead)) {
                    SocialRequests.outParty(Session_ME.getInstance());
                }
            }
        }
        // Creates a party when there is none. The invite loop then runs in every case where the
        // method has not already returned.
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            SocialRequests.createParty(Session_ME.getInstance());
        }
        UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
        // Invite every roster member not already in the party.
        for (int i = 0; i < NSOT_MOB.groupMemberCount(); i++) {
            String name = NSOT_MOB.groupMemberAt(i);
            if (name == null || name.length() == 0) {
                continue;
            }
            if (name.equals(me.cName)) {
                continue;
            }
            if (partyContains(name)) {
                continue;
            }
            SocialRequests.addParty(Session_ME.getInstance(), name);
        }
        return null;
    }

    /**
     * Records the host's new leader, and hands leadership over when we lead
     * and the target is a party member.
     */
    private static String changePartyLeader(Char me, Hashtable args) {
        String targetName = HostCommands.arg(args, "targetName");
        if (targetName == null || targetName.trim().length() == 0) {
            return "Thiếu tên trưởng nhóm mới";
        }
        targetName = targetName.trim();
        // The new leader name is recorded before any party check, so it is kept even when no
        // handover follows.
        NSOT_MOB.hostLeaderName = targetName;
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            return null;
        }
        if (!isPartyLeader(me)) {
            return null;
        }
        if (targetName.equals(me.cName)) {
            return null;
        }
        int memberIndex = -1;
        // The search starts at index 1 because index 0 is the current leader, which is this
        // character on this path. The found index is what changeTeamLeader receives.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            if (p != null && targetName.equals(p.name)) {
                memberIndex = i;
                break;
            }
        }
        // A target that is not a member is ignored without an error message.
        if (memberIndex <= 0) {
            return null;
        }
        ResourceRequests.changeTeamLeader(Session_ME.getInstance(), memberIndex);
        return null;
    }

    /**
     * With a kickName the leader removes that member; without one this side
     * drops the roster and leaves its party.
     */
    private static String leavePoolParty(Char me, Hashtable args) {
        String kickName = HostCommands.arg(args, "kickName");
        // Without a kick name, gathering is cancelled, the roster is cleared with auto-invite off,
        // and any party is left.
        if (kickName == null || kickName.length() == 0) {
            UpkeepBehavior.INSTANCE.cancelGatherToLeader();
            NSOT_MOB.applyHostPartyRoster(null, null, false);
            if (GameScr.vParty.size() > 0) {
                SocialRequests.outParty(Session_ME.getInstance());
            }
            return null;
        }
        // Only a party leader can kick. Otherwise null is returned and nothing happens.
        if (GameScr.vParty.size() <= 0 || !isPartyLeader(me)) {
            return null;
        }
        // The scan starts after the leader's entry. The first member with a matching name is moved
        // by its index, and only that one.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            if (p != null && kickName.equals(p.name)) {
                WorldRequests.moveMember(Session_ME.getInstance(), i);
                return null;
            }
        }
        return null;
    }

    private static boolean partyContains(String name) {
        // Compares names exactly, and includes the leader at index 0.
        for (int i = 0; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            if (p != null && name.equals(p.name)) {
                return true;
            }
        }
        return false;
    }

    /** Sweeps the sell/discard list now; an empty list is reported as an error. */
    private static String sellTrashNow() {
        // The sweep is only requested here; the selling itself runs in DisposalCoordinator.
        if (CustomFilterStore.getCount() == 0) {
            return "Danh sách bán/vứt đang trống";
        }
        DisposalCoordinator.getInstance().requestSweepNow();
        return null;
    }

    private static String sendChat(Char me, Hashtable args) {
        String channel = HostCommands.arg(args, "channel");
        String target = HostCommands.arg(args, "target");
        String text = HostCommands.arg(args, "text");
        // Party and clan membership are read here and passed on, so HostChat can refuse channels
        // this character cannot use.
        boolean inParty = GameScr.vParty.size() > 0;
        boolean inClan = me.cClanName != null && me.cClanName.length() > 0;
        String reason = HostChat.send(Session_ME.getInstance(),
                channel, target, text, inParty, inClan);
        // A sent private line is mirrored into our own chat store.
        if (reason == null && "PRIVATE".equals(channel)) {
            ChatManager.gI().addChat(target, me.cName, text);
        }
        return reason;
    }

    // Avatar packet: [0]=width [1]=height [2]=head [3]=body [4]=leg [5]=wp,
    // ARGB pixels from index 6. null when no avatar can be drawn.
    public static int[] captureAvatar() {
        try {
            Char me = Char.peekMyChar();
            if (!hasAvatarCharacter(me)) {
                return null;
            }
            // A zoom below 1 would give a zero or negative size, so it returns null.
            int zoom = mGraphics.zoomLevel;
            if (zoom < 1) {
                return null;
            }
            int size = 48 * zoom;
            int[] px = new int[size * size + 6];
            Image img = Image.createImage(size, size);
            mGraphics g = new mGraphics(img.getGraphics());
            int head = avatarHead(me);
            if (!drawAvatar(me, head, g)) {
                return null;
            }
            // The offset of 6 and scanline of size place row r, column c at index 6 + r × size +
            // c, after the header.
            img.getRGB(px, 6, size, 0, 0, size, size);
            px[0] = size;
            px[1] = size;
            px[2] = head;
            px[3] = me.body;
            px[4] = me.leg;
            px[5] = me.wp;
            return px;
        } catch (Throwable t) {
            SessionTrace.record("HOST AVATAR READ CRASH", t);
            return null;
        }
    }

    /**
     * Package-visible test for a named character, the same test fillTelemetry uses.
     */
    static boolean hasAvatarCharacter(Char me) {
        return me != null && me.cName != null && me.cName.length() > 0;
    }

    private static int avatarHead(Char me) {
        // A skin in body slot 11 replaces the head part.
        if (me.arrItemBody != null && me.arrItemBody.length > 11
                && me.arrItemBody[11] != null && me.arrItemBody[11].template != null) {
            return me.arrItemBody[11].template.part;
        }
        return me.head;
    }

    /** Draws head, leg and body around (24, 38); false when a part or image is not available. */
    private static boolean drawAvatar(Char me, int head, mGraphics g) {
        if (GameAssets.parts == null || head < 0 || me.leg < 0 || me.body < 0
                || head >= GameAssets.parts.length || me.leg >= GameAssets.parts.length
                || me.body >= GameAssets.parts.length || GameAssets.parts[head] == null
                || GameAssets.parts[me.leg] == null || GameAssets.parts[me.body] == null
                || me.cf < 0 || me.cf >= Char.CharInfo.length) {
            return false;
        }
        Part hp = GameAssets.parts[head];
        Part lp = GameAssets.parts[me.leg];
        Part bp = GameAssets.parts[me.body];
        int hfi = Char.CharInfo[me.cf][0][0];
        int lfi = Char.CharInfo[me.cf][1][0];
        int bfi = Char.CharInfo[me.cf][2][0];
        if (hp.frames == null || lp.frames == null || bp.frames == null
                || hfi < 0 || lfi < 0 || bfi < 0
                || hfi >= hp.frames.length || lfi >= lp.frames.length || bfi >= bp.frames.length
                || hp.frames[hfi] == null || lp.frames[lfi] == null || bp.frames[bfi] == null) {
            return false;
        }
        int cx = 24;
        int cy = 38;
        // Facing 1 draws unflipped with positive x offsets; any other facing uses transform 2 and
        // negates them. Example: an x offset of 5 and frame dx of 3 give x = 32 facing 1 and 16
        // otherwise. Y is 38 minus the offset plus dy.
        int trans = me.cdir == 1 ? 0 : 2;
        int dir = me.cdir == 1 ? 1 : -1;
        int hid = hp.frames[hfi].id;
        int lid = lp.frames[lfi].id;
        int bid = bp.frames[bfi].id;
        // The one-argument calls are used as an availability check for all three images before any
        // of them is drawn.
        if (!SmallImage.drawSmallImageNew(hid) || !SmallImage.drawSmallImageNew(lid)
                || !SmallImage.drawSmallImageNew(bid)) {
            return false;
        }
        // Head, leg and body are drawn in that order, so later parts cover earlier ones where they
        // overlap.
        SmallImage.drawSmallImageNew(g, hid,
                cx + dir * Char.CharInfo[me.cf][0][1] + dir * hp.frames[hfi].dx,
                cy - Char.CharInfo[me.cf][0][2] + hp.frames[hfi].dy, trans, 0);
        SmallImage.drawSmallImageNew(g, lid,
                cx + dir * Char.CharInfo[me.cf][1][1] + dir * lp.frames[lfi].dx,
                cy - Char.CharInfo[me.cf][1][2] + lp.frames[lfi].dy, trans, 0);
        SmallImage.drawSmallImageNew(g, bid,
                cx + dir * Char.CharInfo[me.cf][2][1] + dir * bp.frames[bfi].dx,
                cy - Char.CharInfo[me.cf][2][2] + bp.frames[bfi].dy, trans, 0);
        return true;
    }

    /**
     * Bag and box items plus currency; null when no character or inventory
     * is loaded.
     */
    public static HostInventory readInventory() {
        Char me = Char.peekMyChar();
        if (me == null || me.inv == null) {
            return null;
        }
        // Returns a new object on each call, with bag and box flattened by rows and the three
        // currencies copied over.
        HostInventory out = new HostInventory();
        out.bag = rows(me.inv.arrItemBag);
        out.box = rows(me.inv.arrItemBox);
        out.yen = me.inv.yen;
        out.xu = me.inv.xu;
        out.luong = me.inv.luong;
        return out;
    }

    // Four ints per item: template id, quantity, upgrade, locked flag.
    private static int[] rows(Item[] cells) {
        // Two passes over the cells: the first sizes the array, the second fills it. Cells without
        // an item or template are skipped in both, so counts match. Example: 3 valid items give 12
        // ints.
        int n = 0;
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (cells[i] != null && cells[i].template != null) {
                n++;
            }
        }
        int[] rows = new int[n * 4];
        int k = 0;
        for (int i = 0; cells != null && i < cells.length; i++) {
            Item it = cells[i];
            if (it == null || it.template == null) {
                continue;
            }
            rows[k++] = it.template.id;
            rows[k++] = it.quantity;
            rows[k++] = it.upgrade;
            rows[k++] = it.isLock ? 1 : 0;
        }
        return rows;
    }
}
