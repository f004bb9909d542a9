package s1;

import java.util.Hashtable;

import s1.javax.microedition.lcdui.Image;

/**
 * The entry point the host app uses to control the game: config read/patch, telemetry,
 * commands, avatar capture and inventory reads.
 *
 * All error paths swallow-and-record: a host-driven code path must never take the game down.
 */
public final class HostControlHooks {

    private static final HostAutoConfigBackend BACKEND = LiveHostAutoConfigBackend.INSTANCE;
    private static final HostTanSat TAN_SAT = LiveHostTanSat.INSTANCE;

    private static final CharAutoSettingsBlob SCRATCH = new CharAutoSettingsBlob();
    /** Scratch world for the live scheduler actuator. */
    private static final LiveAutoWorld WORLD = new LiveAutoWorld();

    // Rolling counters and tick latency window.
    private static final RollingHourCounter YEN = new RollingHourCounter();
    private static final RollingHourCounter EXP = new RollingHourCounter();
    private static final TickLatency TICKS = new TickLatency();
    /**
     * countersCharName and blockedSince are touched only by fillTelemetry, which keeps them in
     * step with the counters.
     */
    private static String countersCharName;
    private static long blockedSince;

    /** Whether the host currently manages this client. */
    private static volatile boolean hostManaged;

    private HostControlHooks() {
    }

    public static boolean isHostManaged() {
        return hostManaged;
    }

    public static void setHostManaged(boolean managed) {
        hostManaged = managed;
    }

    public static String characterKey() {
        return BACKEND.characterKey();
    }

    /** The config snapshot; null on any failure. */
    public static Hashtable readConfig() {
        try {
            // Re-seed any pending reconnect intent once the character is in a map.
            Char me = Char.peekMyChar();
            // Rearming needs a named character that is in a map, meaning mapID is at least 0.
            if (me != null && me.cName != null && me.cName.length() > 0 && TileMap.mapID >= 0) {
                AutoReconnectSnapshot.rearmIfPending(me);
            }
            // SCRATCH is reused across reads rather than allocated per call.
            return HostAutoConfig.read(BACKEND, SCRATCH);
        } catch (Throwable t) {
            SessionTrace.record("HOST CONFIG READ CRASH", t);
            // Reading the config never throws to the host. A crash is recorded and null is
            // returned.
            return null;
        }
    }

    /** Cheap signature of the config snapshot; 0 on failure. */
    public static int configFingerprint() {
        try {
            return HostAutoConfig.fingerprint(BACKEND, SCRATCH);
        } catch (Throwable t) {
            // After a failure the fingerprint is 0, the same value a caller would see for any
            // failed read.
            return 0;
        }
    }

    /** @return null on a full apply, else the Vietnamese rejection reason. */
    public static String applyPatch(Hashtable patch) {
        try {
            return HostAutoConfig.validateAndApply(patch, BACKEND);
        } catch (Throwable t) {
            SessionTrace.record("HOST PATCH CRASH", t);
            // A crash is still reported as a rejection, never as null, which would mean "fully
            // applied".
            return "Không áp được cấu hình";
        }
    }

    /**
     * Fill @p out with the heartbeat telemetry. Also advances the rolling counters
     * (yen and exp) and dialog-wait tracking.
     */
    public static boolean readTelemetry(HostTelemetry out) {
        try {
            return fillTelemetry(out);
        } catch (Throwable t) {
            SessionTrace.record("HOST TELEMETRY READ CRASH", t);
            // The output is reset so a crash never hands the host a half-filled record.
            out.reset();
            return false;
        }
    }

    private static boolean fillTelemetry(HostTelemetry out) {
        Char me = Char.peekMyChar();
        // With no character, the remembered name is cleared. Whichever character appears next then
        // resets the counters, even if it has the same name as before.
        if (me == null || me.cName == null || me.cName.length() == 0) {
            out.reset();
            countersCharName = null;
            blockedSince = 0L;
            return false;
        }
        if (TileMap.mapID >= 0) {
            // Re-seed any pending reconnect intent the moment the character is in-world.
            AutoReconnectSnapshot.rearmIfPending(me);
        }
        long now = System.currentTimeMillis();
        // Counters belong to one character name. Switching characters resets the yen and exp
        // windows and the dialog timer, so the previous character's earnings are not reported as
        // this one's.
        if (!me.cName.equals(countersCharName)) {
            countersCharName = me.cName;
            YEN.reset();
            EXP.reset();
            blockedSince = 0L;
        }
        // A character without a class reports classId 0.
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
        // A missing bag reports capacity 0 and 0 free slots.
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
        out.autoActivity = HostAutoActivity.of(AutoScheduler.isHostHeld(), AutoScheduler.isReturning(),
                AutoScheduler.currentJobId(), AutoTaskMain.getInstance().isActive(),
                UpkeepBehavior.INSTANCE.isVillageChoreActive(), AutoScheduler.baseJobId());
        out.manualOverride = ManualOverrideMode.nameOf(AutoScheduler.manualOverride());
        // Dialog-wait: how long the captcha/dialog gate has been blocking; a reconnect's own
        // dialogs (the lost connection, the login's wait) are not stuck ones.
        boolean blocked = me.isCaptcha || GameCanvas.currentDialog != null && !Reconnector.isPending();
        if (!blocked) {
            blockedSince = 0L;
        } else if (blockedSince == 0L) {
            blockedSince = now;
        }
        // blockedSince uses 0 to mean "not blocked". The wait is whole seconds, truncated: blocked
        // since 12000 ms and now 15500 ms gives 3. When nothing blocks, the timer clears so the
        // next block starts from zero.
        out.openDialogWaitSeconds = blocked ? (int) ((now - blockedSince) / 1000L) : 0;
        out.partyLeaderName = partyLeaderName(); // "" when solo
        // Without an inventory, yen is reported as 0 and the yen counter is not advanced.
        out.yenEarnedThisHour = me.inv == null ? 0L : YEN.update(now, me.inv.yen);
        // Exp is counted from a cumulative total built from level, in-level exp and GameScr.exps.
        out.expEarnedThisHour = EXP.update(now, RollingHourCounter.cumulativeExp(
                me.clevel, me.cExp, GameScr.exps));
        out.tickP99Ms = TICKS.p99Ms(now);
        return true;
    }

    /** Records one measured game tick duration. */
    public static void recordTick(long nowMs, long durationMs) {
        TICKS.record(nowMs, durationMs);
    }

    private static String mapName(int mapId) {
        String[] names = TileMap.mapNames;
        // Unknown or out-of-range maps report "".
        if (names != null && mapId >= 0 && mapId < names.length && names[mapId] != null) {
            return names[mapId];
        }
        return "";
    }

    private static int freeCells(Item[] bag) {
        int free = 0;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] == null) {
                free++;
            }
        }
        return free;
    }

    private static boolean hasFoodEffect(Char me) {
        if (me.vEff == null) {
            return false;
        }
        for (int i = 0; i < me.vEff.size(); i++) {
            Effect effect = (Effect) me.vEff.elementAt(i);
            // A food buff is an effect whose template type is 0 and whose id is a food effect id.
            if (effect != null && effect.template != null && effect.template.type == 0
                    && FoodRestockPolicy.isFoodEffectId(effect.template.id)) {
                return true;
            }
        }
        return false;
    }

    /** Party leader name; "" when solo. */
    private static String partyLeaderName() {
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            return "";
        }
        // Party slot 0 is taken as the leader. A null name becomes "".
        String name = ((Party) GameScr.vParty.firstElement()).name;
        return name == null ? "" : name;
    }

    /** True when this character leads its party (party slot 0 is the leader). */
    private static boolean isPartyLeader(Char me) {
        return GameScr.vParty != null && GameScr.vParty.size() > 0
                && ((Party) GameScr.vParty.firstElement()).charId == me.charID;
    }

    // ---- commands -----------------------------------------------------------------------

    public static String setManualOverride(String modeName) {
        int mode = ManualOverrideMode.fromName(modeName);
        if (mode < 0) {
            return "Chế độ cầm lái không hợp lệ";
        }
        // A null character key means no character is logged in.
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // OFF releases a hold and re-anchors at the current position.
        if (mode == 0) {
            AutoScheduler.clearHostStop(); // clear only the host gate
            return AutoScheduler.isHostHeld() ? release(true, false) : null;
        }
        return hold(mode, false);
    }

    /** Release host pause and adopt the character's current position as the new anchor. */
    public static String resumeAtCurrentPos() {
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // With no hold there is nothing to release. Re-anchoring happens only if the anchor hunt
        // is already active.
        if (!AutoScheduler.isHostHeld()) {
            // Not held: re-anchor an active anchor hunt here, then (re)start the configured work.
            if (AnchorHuntJob.INSTANCE.isActive()) {
                WORLD.beginTick();
                AnchorHuntJob.INSTANCE.reanchorHere(WORLD);
            }
            return execute("RESUME_AUTO", null);
        }
        return release(true, false);
    }

    /** Release host pause and return to the saved resume point. */
    public static String resumeAtSavedPoint() {
        if (BACKEND.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        // Returning to the saved point needs both a hold and a saved point. Otherwise this behaves
        // like a plain RESUME_AUTO.
        if (AutoScheduler.isHostHeld() && AutoScheduler.resumePoint() != null) {
            return release(false, true);
        }
        return execute("RESUME_AUTO", null);
    }

    private static String hold(int mode, boolean pause) {
        WORLD.beginTick();
        // hostHold refuses while a flip or far revive is running. That refusal is reported as the
        // reason.
        if (!AutoScheduler.hostHold(mode, pause, WORLD, System.currentTimeMillis())) {
            return "Đang lật hình hoặc hồi sinh xa, hãy tắt trước";
        }
        return null;
    }

    private static String release(boolean reanchorHere, boolean atSavedPoint) {
        WORLD.beginTick();
        ResumePoint saved = AutoScheduler.resumePoint();
        // Base job 7 is the anchor hunt.
        if (reanchorHere && saved != null && saved.baseJobId == 7) {
            AnchorHuntJob.INSTANCE.reanchorHere(WORLD);
        }
        HostResume.release(WORLD, System.currentTimeMillis(), atSavedPoint, TAN_SAT);
        return null;
    }

    /**
     * Execute a host command. null = handled; otherwise the Vietnamese failure reason.
     * Any throwable is recorded and reported as a failure.
     */
    public static String execute(String type, Hashtable args) {
        if (type == null) {
            return "Lệnh không hợp lệ";
        }
        Char me = Char.peekMyChar();
        // Every command needs both a live character and a character key.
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
                if (me.cHp <= 0 || me.statusMe == 14) {
                    // Dead: return to town before holding.
                    ResourceRequests.returnTownFromDead(Session_ME.getInstance());
                }
                // Pause keeps the current manual override mode and only adds the pause flag.
                return hold(AutoScheduler.manualOverride(), true);
            }
            if ("RESUME_AUTO".equals(type)) {
                AutoScheduler.clearHostStop(); // only the host gate
                if (AutoScheduler.isHostHeld()) {
                    return release(false, false);
                }
                if (AutoTaskMain.getInstance().isActive() || AutoScheduler.baseJobId() != 0) {
                    return null; // another job is already driving the character
                }
                if (AnchorHuntJob.INSTANCE.isActive()) {
                    return null; // already farming: resume is a no-op
                }
                // A saved anchor: re-enter anchor farming.
                if (AnchorHuntJob.INSTANCE.anchorMapId() >= 0) {
                    WORLD.beginTick();
                    AnchorHuntJob.INSTANCE.enter(WORLD, System.currentTimeMillis());
                    return null;
                }
                // Otherwise resume the auto-hunt by re-driving tansat.
                if (NSOT_MOB.huntSpot != null || TileMap.mapID < 0) {
                    return null;
                }
                int template = TAN_SAT.huntTemplateId();
                if (template == -2) {
                    // No saved template id: fall back to the current target pick.
                    template = NSOT_MOB.targetMobTemplateId();
                }
                // When zones are ignored, -1 is passed as the zone.
                TAN_SAT.start(template, TileMap.mapID, Char.ignoreZone ? -1 : TileMap.zoneID);
                return null;
            }
            if ("GO_VILLAGE".equals(type)) {
                return UpkeepBehavior.INSTANCE
                        .requestVillageTrip(System.currentTimeMillis()) ? null
                        : "Không về làng được: đã ở làng hoặc map không có cổng";
            }
            if ("CHANGE_ZONE".equals(type)) {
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
            // Unrecognised command types are rejected, not ignored.
            return "Lệnh không được hỗ trợ";
        } catch (Throwable t) {
            SessionTrace.record("HOST COMMAND CRASH", t);
            return "Lệnh bị lỗi";
        }
    }

    /**
     * Start the main quest 1-20: a first run takes the picks from the args (class, potential
     * split, buy flags); a resume uses the saved PotentialAllocationSettings and the
     * reconnect class id.
     */
    private static String startMainQuest(Char me, Hashtable args) {
        int currentClassId = me.nClass == null ? 0 : me.nClass.classId;
        boolean resumeSaved = HostCommands.parseBoolParam(args, "resumeSaved");
        int effectiveClassId;
        if (resumeSaved) {
            PotentialAllocationSettings saved =
                    PotentialAllocationSettings.loadForCurrentCharacter();
            effectiveClassId = HostCommands.effectiveMainQuestClassId(
                    currentClassId, args);
            // The class id is tried from the args, then the saved settings, then the reconnect
            // snapshot. Only 1..6 is accepted at each step.
            if (effectiveClassId < 1 || effectiveClassId > 6) {
                effectiveClassId = saved.chosenClassId;
            }
            if (effectiveClassId < 1 || effectiveClassId > 6) {
                effectiveClassId = AutoReconnectSnapshot.savedMainQuestClassId();
            }
            if (effectiveClassId < 1 || effectiveClassId > 6) {
                return "Bật Auto NV 1-20 cần chọn môn phái (classId 1..6)";
            }
            // Settings are written only when the chosen class actually changed.
            if (saved.chosenClassId != effectiveClassId) {
                saved.chosenClassId = effectiveClassId;
                saved.persistAsCurrentCharacter();
            }
        } else {
            String reason = HostCommands.checkStartMainQuest(currentClassId, args);
            if (reason != null) {
                return reason;
            }
            effectiveClassId = HostCommands.effectiveMainQuestClassId(
                    currentClassId, args);
            int allocMode = HostCommands.parseAllocMode(args);
            int[] split = HostCommands.parseCustomSplit(args);
            PotentialAllocationSettings settings = new PotentialAllocationSettings();
            settings.preset = allocMode;
            settings.customPercent = split;
            settings.buyWoodenSword = HostCommands.parseBoolParam(args, "buyWoodenSword");
            settings.buyMask = HostCommands.parseBoolParam(args, "buyMask");
            settings.buyExpBoost = HostCommands.parseBoolParam(args, "buyExpBoost");
            settings.chosenClassId = effectiveClassId;
            settings.persistAsCurrentCharacter();
        }
        // Release a host pause/stop gate so the quest can run.
        AutoScheduler.clearHostStop();
        if (AutoScheduler.isHostHeld()) {
            release(false, false);
        }
        // Leave anchor farming so the quest can run.
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.leave();
        }
        // Remember the class for reconnect recovery.
        AutoReconnectSnapshot.recordMainQuestClassId(effectiveClassId);
        // Resuming leaves a running quest untouched. A fresh start always stops and restarts, so
        // new picks take effect.
        if (resumeSaved && AutoTaskMain.getInstance().isActive()) {
            return null; // already running, untouched
        }
        // (Re)start the quest.
        if (AutoTaskMain.getInstance().isActive()) {
            AutoTaskMain.getInstance().stop();
        }
        AutoTaskMain.getInstance().start(effectiveClassId);
        // start may decline, for example at level 20. Success is judged by whether the quest is
        // active afterwards.
        return AutoTaskMain.getInstance().isActive() ? null
                : "Không bắt đầu được Tự làm NV 1-20 (nhân vật đã đạt cấp 20 hoặc không đủ điều kiện).";
    }

    private static String startHunt(Char me, Hashtable args) {
        String mode = HostCommands.arg(args, "mode");
        String target = HostCommands.arg(args, "targetMobId");
        String reason = HostCommands.checkHunt(mode, target);
        if (reason != null) {
            return reason;
        }
        // No new hunt starts while the host holds control. The host must resume first.
        if (AutoScheduler.isHostHeld()) {
            return "Đang cầm lái hoặc tạm dừng, hãy tiếp tục Auto trước";
        }
        // tsn is refused unless this character is the party leader.
        if ("tsn".equals(mode) && !isPartyLeader(me)) {
            return "Cần là trưởng nhóm để dùng tsn";
        }
        if ("tsx".equals(mode)) {
            int id = HostCommands.parseNumber(target);
            // For tsx, the id must index a loaded mob template.
            if (Mob.arrMobTemplate == null || id >= Mob.arrMobTemplate.length
                    || Mob.arrMobTemplate[id] == null) {
                return "Không có quái mã " + id;
            }
        }
        // 'ak' while the anchor hunt is already farming: report success without restarting.
        if ("ak".equals(mode) && AnchorHuntJob.INSTANCE.isActive()) {
            return null;
        }
        AutoScheduler.clearHostStop();
        AutoMenu.run(HostCommands.huntCommand(mode, target));
        return null;
    }

    /** OFF: stop every running automation. */
    private static String stopAuto() {
        // One timestamp is shared by every stop call below that takes a time.
        long now = System.currentTimeMillis();
        NSOT_MOB.stopAllAuto();
        AutoScheduler.stopAll();
        if (AnchorHuntJob.INSTANCE.isActive()) {
            AnchorHuntJob.INSTANCE.leave();
        }
        PvpBehavior.INSTANCE.stop();
        AutoTaskMain.getInstance().stop();
        TaThuFollowJob.getInstance().stop();
        LuckySpinController.getInstance().stop(now);
        // Cancel party-HSXA and the gather-to-leader leg.
        UpkeepBehavior.INSTANCE.stopHsxa(now);
        UpkeepBehavior.INSTANCE.cancelGatherToLeader();
        return null;
    }

    private static String changeZone(int zoneId) {
        if (zoneId < 0) {
            return "zoneId không hợp lệ";
        }
        // Asking for the current zone is reported as a reason rather than treated as success.
        if (zoneId == TileMap.zoneID) {
            return "Đang ở khu này";
        }
        return LiveAutoZone.getInstance().requestZone(zoneId) ? null
                : "Không đổi khu được: không có NPC khu hoặc vé đổi khu";
    }

    /**
     * Host "follow leader zone": with a target map from the host, gather to the leader's
     * position (unless this character is the leader); without one, switch to the leader's
     * zone known from the beacon or the hunt spot.
     */
    private static String followLeaderZone(Char me, Hashtable args) {
        int targetMapId = HostCommands.parseNumber(HostCommands.arg(args, "mapId"));
        int targetZoneId = HostCommands.parseNumber(HostCommands.arg(args, "zoneId"));
        int targetX = HostCommands.parseNumber(HostCommands.arg(args, "x"));
        int targetY = HostCommands.parseNumber(HostCommands.arg(args, "y"));
        // A target map from the host switches to gathering at the given position. Zone and
        // coordinates are passed through unchecked.
        if (targetMapId >= 0) {
            if (NSOT_MOB.leaderName != null && NSOT_MOB.leaderName.equals(me.cName)) {
                return null; // the leader never follows itself
            }
            UpkeepBehavior.INSTANCE.startGatherToLeader(targetMapId, targetZoneId,
                    targetX, targetY, System.currentTimeMillis());
            return null;
        }
        // Zone following needs a party led by someone else.
        if (GameScr.vParty.size() == 0 || isPartyLeader(me)) {
            return "Cần ở trong nhóm và không phải trưởng nhóm";
        }
        int mapId = TileMap.mapID;
        // The beacon's zone wins. The hunt spot's zone is used only when the hunt spot is on the
        // current map.
        int zoneId = TaThuFollowJob.getInstance().beaconZoneOnMap(mapId);
        if (zoneId < 0 && NSOT_MOB.huntSpot != null && NSOT_MOB.huntSpot.mapId == mapId) {
            zoneId = NSOT_MOB.huntSpot.zoneId;
        }
        if (zoneId < 0) {
            return "Chưa biết khu của trưởng nhóm";
        }
        // Being in the leader's zone already counts as success. That avoids the "already in this
        // zone" reason from changeZone.
        return zoneId == TileMap.zoneID ? null : changeZone(zoneId);
    }

    /** Host chat send. A PRIVATE send is also shown in the client's chat history. */
    private static String sendChat(Char me, Hashtable args) {
        String channel = HostCommands.arg(args, "channel");
        String target = HostCommands.arg(args, "target");
        String text = HostCommands.arg(args, "text");
        boolean inParty = GameScr.vParty.size() > 0;
        boolean inClan = me.cClanName != null && me.cClanName.length() > 0;
        String reason = HostChat.send(Session_ME.getInstance(), channel, target, text,
                inParty, inClan);
        // Echo outbound PRIVATE into the client's chat history.
        if (reason == null && "PRIVATE".equals(channel)) {
            ChatManager.gI().addChat(target, me.cName, text);
        }
        return reason;
    }

    /**
     * Party sync: one command carries the whole desired roster (leader + members +
     * auto-invite flag). A character in a party led by someone else than the roster's leader
     * leaves it, unless that leader is a group member, an accepted leader, or (in a party of
     * several) this character itself.
     */
    private static String syncPartyRoster(Char me, Hashtable args) {
        String leader = HostCommands.arg(args, "leader");
        String membersCsv = HostCommands.arg(args, "members");
        String autoInviteArg = HostCommands.arg(args, "autoInvite");
        // A missing autoInvite argument counts as true. Only the exact strings "0" or "false" turn
        // it off.
        boolean autoInvite = !"0".equals(autoInviteArg) && !"false".equals(autoInviteArg);
        String[] members = HostCommands.splitCsv(membersCsv);
        NSOT_MOB.applyHostPartyRoster(leader, members, autoInvite);
        if (GameScr.vParty.size() > 0 && leader != null && leader.length() > 0) {
            String curLead = ((Party) GameScr.vParty.firstElement()).name;
            // The party is kept in four cases: its leader is the roster leader, it is a group
            // member, this character leads a party of several, or the leader was accepted.
            // consumeAcceptedPartyLeader comes last in the check, so it is called only when every
            // other keep-reason has failed.
            if (!leader.equals(curLead)
                    && !NSOT_MOB.isGroupMember(curLead)
                    && (GameScr.vParty.size() == 1 || !curLead.equals(me.cName))
                    && !SocialRequests.consumeAcceptedPartyLeader(curLead)) {
                // Stranger party: leave it.
                SocialRequests.outParty(Session_ME.getInstance());
            }
        }
        return null;
    }

    /**
     * Pool party formation: adopts the roster, leaves a wrong party, creates a party when
     * solo and invites every group member not yet in it.
     */
    private static String formPoolParty(Char me, Hashtable args) {
        String leaderArg = HostCommands.arg(args, "leader");
        boolean leaderSynced = leaderArg != null && leaderArg.length() > 0;
        // The roster is re-synced only when the host sent a leader or members. Otherwise the
        // retained roster stays as it was.
        if (leaderArg != null || HostCommands.arg(args, "members") != null) {
            syncPartyRoster(me, args);
        }
        if (GameScr.vParty != null && GameScr.vParty.size() > 0 && !isPartyLeader(me)) {
            // A non-empty leader argument means syncPartyRoster already decided whether to stay in
            // this party. Here the invite cooldown is reset and nothing further is done: no leave,
            // no invites.
            if (leaderSynced) {
                UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
                return null;
            }
            String curLead = ((Party) GameScr.vParty.firstElement()).name;
            if ((NSOT_MOB.leaderName != null && curLead.equals(NSOT_MOB.leaderName))
                    || NSOT_MOB.isGroupMember(curLead)) {
                UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
                return null;
            }
            // Leave the wrong party unless its leader was accepted.
            if (!SocialRequests.consumeAcceptedPartyLeader(curLead)) {
                SocialRequests.outParty(Session_ME.getInstance());
            }
        }
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            SocialRequests.createParty(Session_ME.getInstance());
        }
        UpkeepBehavior.INSTANCE.resetGroupInviteCooldown();
        // Invites go to each group member except empty names, this character and anyone already in
        // the party. Resetting the cooldown first lets them go out at once.
        for (int i = 0; i < NSOT_MOB.groupMemberCount(); i++) {
            String name = NSOT_MOB.groupMemberAt(i);
            if (name == null || name.length() == 0 || name.equals(me.cName)
                    || partyContains(name)) {
                continue;
            }
            SocialRequests.addParty(Session_ME.getInstance(), name);
        }
        return null;
    }

    /** The current leader hands leadership to the named member's slot. */
    private static String changePartyLeader(Char me, Hashtable args) {
        String targetName = HostCommands.arg(args, "targetName");
        if (targetName == null || targetName.trim().length() == 0) {
            return "Thiếu tên trưởng nhóm mới";
        }
        targetName = targetName.trim();
        // The roster leader follows the host's choice even when no transfer is possible: when
        // there is no party, when this character is not leader, or when the name is not in the
        // party.
        NSOT_MOB.leaderName = targetName;
        if (GameScr.vParty == null || GameScr.vParty.size() == 0) {
            return null;
        }
        // Only the current leader can transfer.
        if (!isPartyLeader(me)) {
            return null;
        }
        if (targetName.equals(me.cName)) {
            return null;
        }
        // The search starts at 1 because slot 0 is the leader, here this character. The slot index
        // found is what changeTeamLeader receives.
        for (int i = 1; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            if (p != null && targetName.equals(p.name)) {
                ResourceRequests.changeTeamLeader(Session_ME.getInstance(), i);
                return null;
            }
        }
        return null;
    }

    /**
     * Pool recall: with a kick name the leader moves that member's slot out; otherwise the
     * roster is cleared and the character leaves its party.
     */
    private static String leavePoolParty(Char me, Hashtable args) {
        String kickName = HostCommands.arg(args, "kickName");
        if (kickName != null && kickName.length() > 0) {
            if (GameScr.vParty.size() <= 0 || !isPartyLeader(me)) {
                return null;
            }
            // Slot 0 is skipped for the same reason. A leader is never kicked by this loop.
            for (int i = 1; i < GameScr.vParty.size(); i++) {
                Party p = (Party) GameScr.vParty.elementAt(i);
                if (p != null && kickName.equals(p.name)) {
                    WorldRequests.moveMember(Session_ME.getInstance(), i);
                    return null;
                }
            }
            return null;
        }
        UpkeepBehavior.INSTANCE.cancelGatherToLeader(); // no stale gather to leader
        // Clear the retained roster so the party is not rebuilt right away.
        NSOT_MOB.applyHostPartyRoster(null, null, false);
        if (GameScr.vParty.size() > 0) {
            SocialRequests.outParty(Session_ME.getInstance());
        }
        return null;
    }

    private static boolean partyContains(String name) {
        for (int i = 0; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            if (p != null && name.equals(p.name)) {
                return true;
            }
        }
        return false;
    }

    private static String sellTrashNow() {
        if (CustomFilterStore.getCount() == 0) {
            return "Danh sách bán/vứt đang trống";
        }
        DisposalCoordinator.getInstance().requestSweepNow();
        return null;
    }

    /**
     * Renders the character's avatar. Layout: [width, height, head, body, leg, weapon,
     * ARGB pixels...]; null when unavailable.
     */
    public static int[] captureAvatar() {
        try {
            Char me = Char.peekMyChar();
            // A zoom level below 1 would give an empty or negative size, so no capture is made.
            if (!hasAvatarCharacter(me) || mGraphics.zoomLevel < 1) {
                return null;
            }
            int scale = mGraphics.zoomLevel;
            int width = 48 * scale;
            int height = 48 * scale;
            // The six leading ints are the header: width, height, head, body, leg, weapon. At zoom
            // 2 that is 96 × 96 = 9216 pixels plus 6, so 9222 ints.
            int[] pixels = new int[width * height + 6];
            Image image = Image.createImage(width, height);
            mGraphics graphics = new mGraphics(image.getGraphics());
            int head = avatarHead(me);
            if (!drawAvatar(me, head, graphics)) {
                return null;
            }
            // Pixels are written from offset 6 with a scan length of width, so they never overlap
            // the header slots filled below.
            image.getRGB(pixels, 6, width, 0, 0, width, height);
            // The header is written after the pixels. It records the head actually drawn, which
            // may differ from me.head.
            pixels[0] = width;
            pixels[1] = height;
            pixels[2] = head;
            pixels[3] = me.body;
            pixels[4] = me.leg;
            pixels[5] = me.wp;
            return pixels;
        } catch (Throwable t) {
            SessionTrace.record("HOST AVATAR READ CRASH", t);
            return null;
        }
    }

    static boolean hasAvatarCharacter(Char me) {
        return me != null && me.cName != null && me.cName.length() > 0;
    }

    /** The head part, taken from body slot 11 when an item there sets it. */
    private static int avatarHead(Char me) {
        // An item in body slot 11 replaces the character's own head part.
        if (me.arrItemBody != null && me.arrItemBody.length > 11 && me.arrItemBody[11] != null
                && me.arrItemBody[11].template != null) {
            return me.arrItemBody[11].template.part;
        }
        return me.head;
    }

    private static boolean drawAvatar(Char me, int head, mGraphics graphics) {
        // Every part and frame index is bounds- and null-checked. Missing asset data gives false
        // (and so a null capture) instead of an exception.
        if (GameAssets.parts != null && head >= 0 && me.leg >= 0 && me.body >= 0 && head < GameAssets.parts.length
                && me.leg < GameAssets.parts.length && me.body < GameAssets.parts.length
                && GameAssets.parts[head] != null && GameAssets.parts[me.leg] != null
                && GameAssets.parts[me.body] != null && me.cf >= 0 && me.cf < Char.CharInfo.length) {
            Part headPart = GameAssets.parts[head];
            Part legPart = GameAssets.parts[me.leg];
            Part bodyPart = GameAssets.parts[me.body];
            int headFrame = Char.CharInfo[me.cf][0][0];
            int legFrame = Char.CharInfo[me.cf][1][0];
            int bodyFrame = Char.CharInfo[me.cf][2][0];
            if (headPart.images != null && legPart.images != null && bodyPart.images != null && headFrame >= 0
                    && legFrame >= 0 && bodyFrame >= 0 && headFrame < headPart.images.length
                    && legFrame < legPart.images.length && bodyFrame < bodyPart.images.length
                    && headPart.images[headFrame] != null && legPart.images[legFrame] != null
                    && bodyPart.images[bodyFrame] != null) {
                // The parts are anchored at (24, 38) inside the 48-wide avatar box.
                int x = 24;
                int y = 38;
                // Facing direction 1 draws untransformed. Any other direction draws with transform
                // 2 and negates every horizontal offset, so the parts stay lined up when flipped.
                int transform = me.cdir == 1 ? 0 : 2;
                int direction = me.cdir == 1 ? 1 : -1;
                int headImage = headPart.images[headFrame].id;
                int legImage = legPart.images[legFrame].id;
                int bodyImage = bodyPart.images[bodyFrame].id;
                // Each of the three images must pass the single-argument check before any is
                // drawn. If one fails, false is returned and captureAvatar yields null rather than
                // a partly drawn avatar.
                if (SmallImage.drawSmallImageNew(headImage) && SmallImage.drawSmallImageNew(legImage)
                        && SmallImage.drawSmallImageNew(bodyImage)) {
                    SmallImage.drawSmallImageNew(graphics, headImage,
                            x + direction * Char.CharInfo[me.cf][0][1] + direction * headPart.images[headFrame].dx,
                            y - Char.CharInfo[me.cf][0][2] + headPart.images[headFrame].dy, transform, 0);
                    SmallImage.drawSmallImageNew(graphics, legImage,
                            x + direction * Char.CharInfo[me.cf][1][1] + direction * legPart.images[legFrame].dx,
                            y - Char.CharInfo[me.cf][1][2] + legPart.images[legFrame].dy, transform, 0);
                    SmallImage.drawSmallImageNew(graphics, bodyImage,
                            x + direction * Char.CharInfo[me.cf][2][1] + direction * bodyPart.images[bodyFrame].dx,
                            y - Char.CharInfo[me.cf][2][2] + bodyPart.images[bodyFrame].dy, transform, 0);
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /** Bag, box and currencies; null when no character or inventory. */
    public static HostInventory readInventory() {
        Char me = Char.peekMyChar();
        if (me != null && me.inv != null) {
            HostInventory out = new HostInventory();
            // Bag and box are flattened the same way: four ints per used cell.
            out.bag = rows(me.inv.arrItemBag);
            out.box = rows(me.inv.arrItemBox);
            out.yen = me.inv.yen;
            out.xu = me.inv.xu;
            out.luong = me.inv.luong;
            return out;
        }
        return null;
    }

    /** Flattens the used cells into rows of [templateId, quantity, upgrade, locked]. */
    private static int[] rows(Item[] cells) {
        // The first pass counts cells that are filled and have a template, so the result is sized
        // exactly. Three such items give 12 ints. A null or empty array gives an empty array,
        // never null.
        int used = 0;
        for (int i = 0; cells != null && i < cells.length; i++) {
            if (cells[i] != null && cells[i].template != null) {
                used++;
            }
        }
        int[] out = new int[used * 4];
        int at = 0;
        // The second pass must use the same filter as the count above, or writes would overrun or
        // leave trailing zeros.
        for (int i = 0; cells != null && i < cells.length; i++) {
            Item item = cells[i];
            if (item != null && item.template != null) {
                out[at++] = item.template.id;
                out[at++] = item.quantity;
                out[at++] = item.upgrade;
                out[at++] = item.isLock ? 1 : 0;
            }
        }
        return out;
    }
}
