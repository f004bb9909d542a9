/*
 * Maps the string keys of the host auto-config to live settings spread across the cave menu, job
 * singletons, NSOT_MOB fields and the anchor hunt job. Each getter and setter compares the key
 * against its names in turn and stops at the first match. checkFlag validates turning a flag on
 * and returns a user message or null. setFlag applies the change and repeats the standalone-busy
 * check for hsxa and luckyFlip. The character key and settings blobs pass straight through to
 * HostAutoConfig and Char.
 */
package s2;

/** Live binding: routes each auto-config key to its live owner. Unknown keys read as
 *  false, 0 or -1 and are ignored on write. */
public final class LiveHostAutoConfigBackend implements HostAutoConfigBackend {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final LiveHostAutoConfigBackend INSTANCE = new LiveHostAutoConfigBackend();

    /** Identity inputs come from AutoCharIdentity. */
    private final AutoCharIdentity identity = new LiveAutoCharIdentity();

    private LiveHostAutoConfigBackend() {
    }

    public String characterKey() {
        // The key combines the server login with the key from the character identity.
        return HostAutoConfig.characterKey(GameMidlet.serverLogin, identity.key());
    }

    public void captureBlob(CharAutoSettingsBlob out) {
        Char.captureAutoSettingsBlob(out);
    }

    public void applyBlob(CharAutoSettingsBlob blob) {
        Char.applyAutoSettingsBlob(blob);
        // With highFps, the saved tick follows the applied blob.
        if (GameCanvas.highFps) {
            GameCanvas.savedTick = blob.tickSpGame;
            NSOT_MOB.skillPaintDebounce = 40;
        }
        // Runs after the blob has been applied and the tick has been restored, so the stored
        // settings match what is live.
        blob.persistAsCurrentCharacter();
    }

    public boolean getFlag(String key) {
        if ("cave.enabled".equals(key)) return MenuHangDong.autohd();
        if ("cave.useToken.enabled".equals(key)) return MenuHangDong.autohdLbhd();
        if ("cave.dan.enabled".equals(key)) return MenuHangDong.autodan();
        if ("job.dailyQuest".equals(key)) return DailyQuestJob.getInstance().isEnabled();
        if ("job.taThu".equals(key)) return TaThuJob.getInstance().isEnabled();
        if ("job.attendance".equals(key)) return AttendanceJob.getInstance().isEnabled();
        // This key reports whether the follow job is active, not whether it is enabled.
        if ("volatile.taThuFollow".equals(key)) {
            return TaThuFollowJob.getInstance().isActive();
        }
        if ("volatile.hsxa".equals(key)) return UpkeepBehavior.INSTANCE.isHsxaActive();
        if ("pvp.autoPkAm".equals(key)) return NSOT_MOB.nstglv();
        if ("volatile.keepLevel".equals(key)) return NSOT_MOB.keepLevel;
        if ("volatile.mainQuest".equals(key)) return AutoTaskMain.getInstance().isActive();
        if ("volatile.luckyFlip".equals(key)) return LuckySpinController.getInstance().isActive();
        if ("filter.autoSell.enabled".equals(key)) return DisposalCoordinator.getInstance().isAutoFilterEnabled();
        if ("loot.vacuum".equals(key)) return NSOT_MOB.isVacuum();
        return false;
    }

    public String checkFlag(String key, boolean value, boolean standaloneFreed) {
        // Turning hsxa on needs the right class, a party that the character does not lead,
        // and no busy standalone action.
        if ("volatile.hsxa".equals(key) && value) {
            Char me = Char.getMyChar();
            // A character with no class is checked as class id 0.
            int classId = me.nClass == null ? 0 : me.nClass.classId;
            if (!ClassCommandPolicy.isQuatAllowed(classId)) {
                return "Chỉ phái Quạt dùng được hồi sinh xa";
            }
            if (GameScr.vParty.size() == 0
                    || ((Party) GameScr.vParty.firstElement()).charId == me.charID) {
                return "Cần ở trong nhóm và không phải trưởng nhóm";
            }
            if (standaloneBusy(standaloneFreed)) {
                return "Đang lật hình hoặc cầm lái, hãy tắt trước";
            }
        }
        if ("volatile.mainQuest".equals(key) && value) {
            // Turning mainQuest on is always refused here; setFlag only acts on turning it off.
            return "Bật Auto NV 1-20 cần chọn môn phái trong game";
        }
        if ("volatile.luckyFlip".equals(key) && value && standaloneBusy(standaloneFreed)) {
            return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
        }
        // Null means the change is accepted.
        return null;
    }

    /**
     * In standalone mode an action is busy unless it was freed and the host does not
     * hold the bar.
     */
    private static boolean standaloneBusy(boolean standaloneFreed) {
        // Standalone and not freed is busy; standalone, freed and host-held is busy; outside
        // standalone mode this is never busy.
        return AutoScheduler.isStandalone() && (!standaloneFreed || AutoScheduler.isHostHeld());
    }

    public String setFlag(String key, boolean value) {
        long now = System.currentTimeMillis();
        if ("cave.enabled".equals(key)) {
            MenuHangDong.setAutohd(value);
            if (value) {
                // Without a scheduled cave hour, an attempt is requested right away.
                CaveJob.getInstance().clearRetryCooldown();
                if (MenuHangDong.gioHd() == -1) {
                    CaveJob.getInstance().requestManualAttempt();
                }
            } else {
                // Disabling cancels the cave job only if the scheduler is running it now; the same
                // pattern follows for the other jobs.
                AutoScheduler.cancelIfCurrent(CaveJob.getInstance());
            }
        } else if ("cave.useToken.enabled".equals(key)) {
            MenuHangDong.setAutohdLbhd(value);
        } else if ("cave.dan.enabled".equals(key)) {
            MenuHangDong.setAutodan(value);
        } else if ("job.dailyQuest".equals(key)) {
            DailyQuestJob job = DailyQuestJob.getInstance();
            job.setEnabled(value);
            if (!value) AutoScheduler.cancelIfCurrent(job);
        } else if ("job.taThu".equals(key)) {
            TaThuJob job = TaThuJob.getInstance();
            job.setEnabled(value);
            if (!value) AutoScheduler.cancelIfCurrent(job);
        } else if ("job.attendance".equals(key)) {
            AttendanceJob job = AttendanceJob.getInstance();
            job.setEnabled(value);
            if (!value) AutoScheduler.cancelIfCurrent(job);
        } else if ("volatile.taThuFollow".equals(key)) {
            // The value is not read; each call flips the follow job's state.
            TaThuFollowJob.getInstance().toggle(now);
        } else if ("volatile.hsxa".equals(key)) {
            if (value) {
                // Passing false makes this true whenever the scheduler is standalone, so hsxa
                // cannot be switched on here in that mode.
                if (standaloneBusy(false)) return "Đang lật hình hoặc cầm lái, hãy tắt trước";
                UpkeepBehavior.INSTANCE.toggleHsxa(true, true, now);
            } else {
                UpkeepBehavior.INSTANCE.stopHsxa(now);
            }
        } else if ("pvp.autoPkAm".equals(key)) {
            NSOT_MOB.setNstglv(value);
        } else if ("volatile.keepLevel".equals(key)) {
            NSOT_MOB.keepLevel = value;
        } else if ("volatile.mainQuest".equals(key)) {
            // Only turning off is applied; turning on is refused by checkFlag.
            if (!value) {
                AutoTaskMain.getInstance().stop();
            }
        } else if ("volatile.luckyFlip".equals(key)) {
            if (value) {
                // As with hsxa, turning this on in standalone mode always returns the message.
                if (standaloneBusy(false)) return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
                LuckySpinController.getInstance().start(now);
            } else {
                LuckySpinController.getInstance().stop(now);
            }
        } else if ("filter.autoSell.enabled".equals(key)) {
            DisposalCoordinator.getInstance().setAutoFilterEnabled(value);
        } else if ("loot.vacuum".equals(key)) {
            NSOT_MOB.setVacuum(value);
        }
        // Null is also returned for keys that match nothing.
        return null;
    }

    public int getInt(String key) {
        if ("volatile.huntRadius".equals(key)) return NSOT_MOB.huntRadius;
        if ("loot.pickupRange".equals(key)) return NSOT_MOB.pickupRange();
        if ("hunt.targetTemplateId".equals(key)) return NSOT_MOB.targetMobTemplateId();
        return 0;
    }

    public void setInt(String key, int value) {
        if ("volatile.huntRadius".equals(key)) {
            // Setting the radius recentres it on the character's current position.
            Char me = Char.getMyChar();
            NSOT_MOB.huntCenterX = me.cx;
            NSOT_MOB.huntCenterY = me.cy;
            // The centre is written before the radius, from the character's position at the time
            // of the call.
            NSOT_MOB.huntRadius = value;
        } else if ("loot.pickupRange".equals(key)) {
            NSOT_MOB.setPickupRange(value);
        } else if ("hunt.targetTemplateId".equals(key)) {
            NSOT_MOB.setTargetMobTemplateId(value);
        }
    }

    public int listSize(String key) {
        if ("filter.sellDrop".equals(key)) return CustomFilterStore.getCount();
        if ("volatile.positions".equals(key)) {
            if (NSOT_MOB.positionXs == null || NSOT_MOB.positionYs == null) return 0;
            // The pair count is taken from the shorter list, so 3 x values and 2 y values give a
            // size of 4.
            int pairs = NSOT_MOB.positionXs.size() < NSOT_MOB.positionYs.size()
                    ? NSOT_MOB.positionXs.size() : NSOT_MOB.positionYs.size();
            return pairs * 2;
        }
        return 0;
    }

    public int listAt(String key, int index) {
        if ("filter.sellDrop".equals(key)) return CustomFilterStore.itemAt(index);
        if ("volatile.positions".equals(key)) {
            // Positions are flattened as x, y pairs.
            MyVector axis = index % 2 == 0 ? NSOT_MOB.positionXs : NSOT_MOB.positionYs;
            // Index 4 reads x of pair 2 and index 5 reads y of pair 2.
            return ((Integer) axis.elementAt(index / 2)).intValue();
        }
        return -1;
    }

    public void setList(String key, int[] values) {
        if ("filter.sellDrop".equals(key)) {
            CustomFilterStore.replaceAll(values);
        } else if ("volatile.positions".equals(key)
                && NSOT_MOB.positionXs != null && NSOT_MOB.positionYs != null) {
            // Both lists are cleared and refilled together; a trailing odd value is dropped, so 5
            // values give 2 pairs.
            NSOT_MOB.positionXs.removeAllElements();
            NSOT_MOB.positionYs.removeAllElements();
            for (int i = 0; i + 1 < values.length; i += 2) {
                NSOT_MOB.positionXs.addElement(new Integer(values[i]));
                NSOT_MOB.positionYs.addElement(new Integer(values[i + 1]));
            }
        }
    }

    public int getTime(String key) {
        int h, m;
        if ("cave.at".equals(key)) {
            h = MenuHangDong.gioHd();
            m = MenuHangDong.phutHd();
        } else if ("cave.useToken.at".equals(key)) {
            h = MenuHangDong.gioHdLbhd();
            m = MenuHangDong.phutHdLbhd();
        } else {
            return -1;
        }
        // -1 means no valid schedule is set.
        return h < 0 || h > 23 || m < 0 || m > 59 ? -1 : h * 60 + m;
    }

    public void setTime(String key, int hour, int minute) {
        if ("cave.at".equals(key)) {
            MenuHangDong.setSchedule(hour, minute);
        } else if ("cave.useToken.at".equals(key)) {
            MenuHangDong.setTokenSchedule(hour, minute);
        }
    }

    public int anchorPart(int part) {
        AnchorHuntJob job = AnchorHuntJob.INSTANCE;
        switch (part) {
            case 0: return job.anchorMapId();
            case 1: return job.anchorZoneId();
            case 2: return job.anchorX();
            // Part 3, and any other value outside 0 to 2, returns the anchor's y.
            default: return job.anchorY();
        }
    }

    public void setAnchor(int mapId, int zoneId, int x, int y) {
        AnchorHuntJob.INSTANCE.setAnchor(mapId, zoneId, x, y);
        // Mirror map and zone into NSOT_MOB's anchor; negative values leave it unchanged.
        if (NSOT_MOB.anchor != null && mapId >= 0) {
            NSOT_MOB.anchor.mapId = mapId;
            if (zoneId >= 0) NSOT_MOB.anchor.zoneId = zoneId;
        }
    }
}
