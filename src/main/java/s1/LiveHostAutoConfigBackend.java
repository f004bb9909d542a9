/*
 * Maps string setting ids onto live toggles, numbers, lists, schedules and the hunt anchor held in
 * game-side singletons and static fields. This lets a host config layer read and write
 * per-character auto settings through one interface. Unknown ids read as false, 0 or -1, and
 * writes to them do nothing. checkFlag checks a requested flag value and returns a user-facing
 * refusal message or null. setFlag applies the value and can also refuse the volatile toggles that
 * clash with standalone scheduling.
 */
package s1;

public final class LiveHostAutoConfigBackend implements HostAutoConfigBackend {
    public static final LiveHostAutoConfigBackend INSTANCE = new LiveHostAutoConfigBackend();

    private final s1.AutoCharIdentity identity = new LiveAutoCharIdentity();
    private LiveHostAutoConfigBackend() {}
    /**
     * The key combines the server login with the character identity's key.
     */
    @Override
    public String characterKey() { return HostAutoConfig.characterKey(GameMidlet.serverLogin, identity.key()); }
    @Override
    public void captureBlob(CharAutoSettingsBlob out) { Char.captureAutoSettingsBlob(out); }

    @Override
    public void applyBlob(CharAutoSettingsBlob blob) {
        Char.applyAutoSettingsBlob(blob);
        // Under high FPS the saved tick is restored from the blob and the mob tick delay is forced
        // to 40.
        if (GameCanvas.highFps) {
            GameCanvas.savedTick = blob.tickSpGame;
            NSOT_MOB.tickDelay = 40;
        }
        // Runs after the values are applied, marking this blob as the current character's.
        blob.persistAsCurrentCharacter();
    }

    /**
     * Each id reads one live flag; unlisted ids read false.
     */
    @Override
    public boolean getFlag(String id) {
        if ("cave.enabled".equals(id)) return MenuHangDong.autohd();
        if ("cave.useToken.enabled".equals(id)) return MenuHangDong.autohdLbhd();
        if ("cave.dan.enabled".equals(id)) return MenuHangDong.autodan();
        if ("job.dailyQuest".equals(id)) return DailyQuestJob.getInstance().isEnabled();
        if ("job.taThu".equals(id)) return TaThuJob.getInstance().isEnabled();
        if ("job.attendance".equals(id)) return AttendanceJob.getInstance().isEnabled();
        if ("volatile.taThuFollow".equals(id)) return TaThuFollowJob.getInstance().isActive();
        if ("volatile.hsxa".equals(id)) return UpkeepBehavior.INSTANCE.isHsxaActive();
        if ("pvp.autoPkAm".equals(id)) return NSOT_MOB.nstglv();
        if ("volatile.keepLevel".equals(id)) return NSOT_MOB.keepLevel;
        if ("volatile.mainQuest".equals(id)) return AutoTaskMain.getInstance().isActive();
        if ("volatile.luckyFlip".equals(id)) return LuckySpinController.getInstance().isActive();
        if ("filter.autoSell.enabled".equals(id)) return DisposalCoordinator.getInstance().isAutoFilterEnabled();
        if ("loot.vacuum".equals(id)) return NSOT_MOB.isVacuum();
        return false;
    }

    @Override
    public String checkFlag(String id, boolean value, boolean standalone) {
        if ("volatile.hsxa".equals(id) && value) {
            Char me = Char.getMyChar();
            // A character without class info counts as class 0.
            int classId = me.nClass == null ? 0 : me.nClass.classId;
            if (!ClassCommandPolicy.isQuatAllowed(classId)) return "Chỉ phái Quạt dùng được hồi sinh xa";
            // The first party entry is compared with this character: an empty party, or this
            // character being that entry, is refused.
            if (GameScr.vParty.size() == 0 || ((Party) GameScr.vParty.firstElement()).charId == me.charID) return "Cần ở trong nhóm và không phải trưởng nhóm";
            if (standaloneBusy(standalone)) return "Đang lật hình hoặc cầm lái, hãy tắt trước";
        }
        // Enabling the main-quest toggle is always refused here; setFlag can only stop it.
        if ("volatile.mainQuest".equals(id) && value)
            return "Bật Auto NV 1-20 cần chọn môn phái trong game";
        if ("volatile.luckyFlip".equals(id) && value && standaloneBusy(standalone))
            return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
        return null;
    }

    private static boolean standaloneBusy(boolean standalone) {
        // Busy when the scheduler is standalone and either the request is not standalone or the
        // host holds it; setFlag passes false, so any standalone state blocks there.
        return AutoScheduler.isStandalone() && (!standalone || AutoScheduler.isHostHeld());
    }

    @Override
    public String setFlag(String id, boolean value) {
        long now = System.currentTimeMillis();
        if ("cave.enabled".equals(id)) {
            MenuHangDong.setAutohd(value);
            // Enabling clears the retry cooldown and, when no cave hour is set (-1), asks for an
            // immediate manual attempt; disabling cancels the cave job only if it is the one
            // running.
            if (value) {
                CaveJob.getInstance().clearRetryCooldown();
                if (MenuHangDong.gioHd() == -1) CaveJob.getInstance().requestManualAttempt();
            } else AutoScheduler.cancelIfCurrent(CaveJob.getInstance());
        } else if ("cave.useToken.enabled".equals(id)) MenuHangDong.setAutohdLbhd(value);
        else if ("cave.dan.enabled".equals(id)) MenuHangDong.setAutodan(value);
        else if ("job.dailyQuest".equals(id)) { DailyQuestJob j = DailyQuestJob.getInstance(); j.setEnabled(value); if (!value) AutoScheduler.cancelIfCurrent(j); }
        else if ("job.taThu".equals(id)) { TaThuJob j = TaThuJob.getInstance(); j.setEnabled(value); if (!value) AutoScheduler.cancelIfCurrent(j); }
        else if ("job.attendance".equals(id)) { AttendanceJob j = AttendanceJob.getInstance(); j.setEnabled(value); if (!value) AutoScheduler.cancelIfCurrent(j); }
        else if ("volatile.taThuFollow".equals(id)) TaThuFollowJob.getInstance().toggle(now);
        else if ("volatile.hsxa".equals(id)) {
            // The conflict check runs before starting, and a refusal leaves the toggle unchanged.
            if (value) {
                if (standaloneBusy(false)) return "Đang lật hình hoặc cầm lái, hãy tắt trước";
                UpkeepBehavior.INSTANCE.toggleHsxa(true, true, now);
            } else
                UpkeepBehavior.INSTANCE.stopHsxa(now);
        }
        else if ("pvp.autoPkAm".equals(id)) NSOT_MOB.setNstglv(value);
        else if ("volatile.keepLevel".equals(id)) NSOT_MOB.keepLevel = value;
        else if ("volatile.mainQuest".equals(id)) { if (!value) AutoTaskMain.getInstance().stop(); }
        else if ("volatile.luckyFlip".equals(id)) {
            if (value) {
                if (standaloneBusy(false)) return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
                LuckySpinController.getInstance().start(now);
            } else
                LuckySpinController.getInstance().stop(now);
        } else if ("filter.autoSell.enabled".equals(id)) DisposalCoordinator.getInstance().setAutoFilterEnabled(value);
        else if ("loot.vacuum".equals(id)) NSOT_MOB.setVacuum(value);
        // Null means the value was applied without refusal.
        return null;
    }

    @Override
    public int getInt(String id) {
        if ("volatile.huntRadius".equals(id)) return NSOT_MOB.huntRadius;
        if ("loot.pickupRange".equals(id)) return NSOT_MOB.pickupRange();
        if ("hunt.targetTemplateId".equals(id)) return NSOT_MOB.targetMobTemplateId();
        return 0;
    }

    @Override
    public void setInt(String id, int value) {
        // Setting the radius also recenters the hunt on the character's current position.
        if ("volatile.huntRadius".equals(id)) { Char me = Char.getMyChar(); NSOT_MOB.huntCenterX = me.cx; NSOT_MOB.huntCenterY = me.cy; NSOT_MOB.huntRadius = value; }
        else if ("loot.pickupRange".equals(id)) NSOT_MOB.setPickupRange(value);
        else if ("hunt.targetTemplateId".equals(id)) NSOT_MOB.setTargetMobTemplateId(value);
    }

    @Override
    public int listSize(String id) {
        if ("filter.sellDrop".equals(id)) return CustomFilterStore.getCount();
        // Positions are flattened into x,y pairs, so the size is twice the shorter vector: 3 xs
        // and 2 ys give 4.
        if ("volatile.positions".equals(id)) return NSOT_MOB.positionXs == null || NSOT_MOB.positionYs == null ? 0 : Math.min(NSOT_MOB.positionXs.size(), NSOT_MOB.positionYs.size()) * 2;
        return 0;
    }

    @Override
    public int listAt(String id, int idx) {
        if ("filter.sellDrop".equals(id)) return CustomFilterStore.itemAt(idx);
        // Even indexes read x, odd indexes read y.
        if ("volatile.positions".equals(id)) return ((Integer) (idx % 2 == 0 ? NSOT_MOB.positionXs : NSOT_MOB.positionYs).elementAt(idx / 2)).intValue();
        return -1;
    }

    @Override
    public void setList(String id, int[] values) {
        if ("filter.sellDrop".equals(id)) CustomFilterStore.replaceAll(values);
        else if ("volatile.positions".equals(id) && NSOT_MOB.positionXs != null && NSOT_MOB.positionYs != null) {
            NSOT_MOB.positionXs.removeAllElements(); NSOT_MOB.positionYs.removeAllElements();
            // Values are read in pairs and a trailing odd value is dropped, so [10,20,30] stores
            // the single point (10,20).
            for (int j = 0; j + 1 < values.length; j += 2) { NSOT_MOB.positionXs.addElement(new Integer(values[j])); NSOT_MOB.positionYs.addElement(new Integer(values[j + 1])); }
        }
    }

    @Override
    public int getTime(String id) {
        int h, m;
        if ("cave.at".equals(id)) { h = MenuHangDong.gioHd(); m = MenuHangDong.phutHd(); }
        else if ("cave.useToken.at".equals(id)) { h = MenuHangDong.gioHdLbhd(); m = MenuHangDong.phutHdLbhd(); }
        else return -1;
        // Returned as minutes after midnight, so 14:30 gives 870; an out-of-range hour or minute
        // gives -1.
        return (h < 0 || h > 23 || m < 0 || m > 59) ? -1 : h * 60 + m;
    }

    @Override
    public void setTime(String id, int h, int m) {
        if ("cave.at".equals(id)) MenuHangDong.setSchedule(h, m);
        else if ("cave.useToken.at".equals(id)) MenuHangDong.setTokenSchedule(h, m);
    }

    @Override
    public int anchorPart(int part) {
        AnchorHuntJob a = AnchorHuntJob.INSTANCE;
        // Parts 0 to 2 are map, zone and x; any other part returns y.
        switch (part) {
            case 0: return a.anchorMapId();
            case 1: return a.anchorZoneId();
            case 2: return a.anchorX();
            default: return a.anchorY();
        }
    }

    @Override
    public void setAnchor(int mapId, int zoneId, int x, int y) {
        AnchorHuntJob.INSTANCE.setAnchor(mapId, zoneId, x, y);
        // The hunt place follows the new map only for a non-negative map id, and the new zone only
        // for a non-negative zone id.
        if (NSOT_MOB.huntPlace != null && mapId >= 0) { NSOT_MOB.huntPlace.mapId = mapId; if (zoneId >= 0) NSOT_MOB.huntPlace.zoneId = zoneId; }
    }
}
